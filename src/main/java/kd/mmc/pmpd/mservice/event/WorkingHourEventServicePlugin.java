/*
 * Handles work order entity events by re-estimating standard working hours for the related
 * resource plans. The event's business keys are parsed as work order ids, and their tree entries
 * in pom_mroorder give a set of project ids. Those projects select resource plan numbers in
 * pmpd_resourceplan. The plan numbers and step flags are passed to the WorkingHourService
 * reestimate call, whose result is returned.
 */
package kd.mmc.pmpd.mservice.event;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pmpd.mservice.util.ResponseUtils;

/**
 * 
 * <p>作业工时更新类
 */
public class WorkingHourEventServicePlugin implements IEventServicePlugin {

	private static final Log LOG = LogFactory.getLog(WorkingHourEventServicePlugin.class);

	@Override
	public Object handleEvent(KDBizEvent evt) {
		// Events that are not entity events run no queries and return only their string form.
		if (evt instanceof EntityEvent) {
			EntityEvent entityEvent = (EntityEvent) evt;
			// 工单id集合
			List<Long> workOrderIds = entityEvent.getBusinesskeys().stream().map(Long::parseLong)
					.collect(Collectors.toList());

			// 工单所属项目id集合
			Set<Object> projectIds = getProjectFromWorkOrder(workOrderIds);

			// 执行状态不为3、4的资源计划
			List<String> resourcePlanNos = getResourcePlanFromProject(projectIds);
			// The list is empty when no work order matched, no project was found, or every
			// matching plan had status 3 or 4; the service is then not invoked and a failure
			// response is returned.
			if (resourcePlanNos.isEmpty()) {
				LOG.info("ResourcePlanNos is empty.");
				return ResponseUtils.fail("[WorkingHourEventServicePlugin]ResourcePlanNos is empty.");
			}

			// 处理步骤
			/*
			 * [标准工时]更新原值 -> [标准工时]更新物料重算 -> [标准工时]写回资源计划
			 * 
			 */
			Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(2);
			// All three step flags are true and travel with the plan numbers as the second service
			// argument.
			customParams.put("updateStandardWorkHour", Boolean.TRUE);
			customParams.put("calculateStandardWorkHour", Boolean.TRUE);
			customParams.put("writebackToResourcePlan", Boolean.TRUE);

			// 执行作业工时预估
			Object result = DispatchServiceHelper.invokeBizService("mmc", "pmpd", "WorkingHourService", "reestimate",
					new Object[] { resourcePlanNos, customParams });
			LOG.info("[WorkingHourEventServicePlugin] result: {}", result);
			return result;
		} else {
			return evt.toString();
		}
	}

	private List<String> getResourcePlanFromProject(Set<Object> projectIds) {
		// An empty project set returns at once, so no query is built with an empty "in" list.
		if (projectIds.isEmpty()) {
			return Collections.emptyList();
		}

		List<String> result = new ArrayList<>(10);

		String selectFields = "billno, executestatus";
		QFilter[] filters = new QFilter[] { new QFilter("entry_project.projcet", "in", projectIds) };
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), "pmpd_resourceplan",
				selectFields, filters, null)) {
			if (dataSet.isEmpty()) {
				return Collections.emptyList();
			}
			for (Row row : dataSet) {
				// Column indexes follow selectFields: 0 is billno and 1 is executestatus.
				String executeStatus = row.getString(1);
				// 跳过执行状态为3、4的资源计划
				if ("3".equals(executeStatus) || "4".equals(executeStatus)) {
					continue;
				}
				result.add(row.getString(0));
			}
		}
		return result;
	}

	private Set<Object> getProjectFromWorkOrder(List<Long> workOrderIds) {
		QFilter[] filters = new QFilter[] { new QFilter("id", "in", workOrderIds) };
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), "pom_mroorder",
				"treeentryentity.project", filters, null)) {
			if (dataSet.isEmpty()) {
				return Collections.emptySet();
			}
			// A set merges project ids repeated across work orders or entry rows, so each project
			// is used once in the plan filter.
			Set<Object> projectIds = new HashSet<>(16);
			for (Row row : dataSet) {
				projectIds.add(row.get(0));
			}
			return projectIds;

		}
	}

}
