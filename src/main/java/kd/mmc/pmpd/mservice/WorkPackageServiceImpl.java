/*
 * Collects work cards, and optionally work orders, per project from up to three work-package
 * sources. Both public methods reject an empty project set, then query each enabled source through
 * getWorkPackInfo, whose consumer merges rows into one result map keyed by project id. The first
 * method stores a set of card ids per project. The second stores a list of maps holding card id,
 * order id and any extra aliased columns. Each select list must put the project column first and
 * the card column second, and the order column third in the second method, because the processors
 * read rows by position.
 */
package kd.mmc.pmpd.mservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.mmc.pmpd.mservice.api.WorkPackageService;
import kd.mmc.pmpd.mservice.util.ResponseUtils;
import kd.pmc.pmpd.common.helper.ObjectConverterWrapper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 工作包服务接口实现
 */
public class WorkPackageServiceImpl implements WorkPackageService {
	private static final Log LOG = LogFactory.getLog(WorkPackageServiceImpl.class);

	@Override
	public Map<String, Object> getWorkCardByProject(Set<Long> projectIds, Map<String, Object> customParams) {

		// A null or empty project set returns a failure response before any query is run.
		if (CollectionUtils.isEmpty(projectIds)) {
			return ResponseUtils.fail(ResManager.loadKDString("传入的项目号为空。", "WorkPackageServiceImpl_0", "mmc-pmpd-mservice", new Object[0]));
		}
		LOG.info("[WorkPackageService]Start to execute getWorkCardByProject. projectIds: {}, customParams: {}",
				projectIds, customParams);

		// 用户自定义参数处理
		if (null == customParams) {
			// A null parameter map is treated as empty, so execution work packages stay included
			// and the panel and internal sources are added only when their flags convert to true.
			customParams = new HashMap<>(16);
		}
		// Long类型的key为项目号
		Map<Long, Object> result = new HashMap<>(16);
		// 执行工作包
		if (ObjectConverterWrapper.getBoolean(customParams.getOrDefault("includeWorkPackWorkCard", true))) {
			// The execution, panel and internal queries all add into the same result map, so one
			// project can collect cards from several sources.
			String selectFields = "project, entryentity.jobcard";
			getWorkPackInfo("pmpd_exec_workpack", selectFields, getExecuteWorkPackFilters(projectIds),
					result, this::processWorkCardQueryResult);
		}
		// 大板工作包管理
		if (ObjectConverterWrapper.getBoolean(customParams.get("includePanelWorkCard"))) {
			String selectFields = "entry_panel_jobcard.panel_project, entry_panel_jobcard.panel_jobcard";
			getWorkPackInfo("pmpd_exec_workpack_manage", selectFields, getPanelWorkCardFilters(projectIds),
					result, this::processWorkCardQueryResult);
		}
		// 内板工作包管理
		if (ObjectConverterWrapper.getBoolean(customParams.get("includeInternalWorkCard"))) {
			String selectFields = "entry_internal_jobcard.internal_project, entry_internal_jobcard.internal_jobcard";
			getWorkPackInfo("pmpd_exec_workpack_manage", selectFields, getInternalWorkCardFilters(projectIds),
					result, this::processWorkCardQueryResult);
		}	
		return ResponseUtils.success(result);
	}
	
	@Override
	public Map<String, Object> getWorkCardAndWorkOrderByProject(Set<Long> projectIds, Map<String, Object> customParams) {
		if (CollectionUtils.isEmpty(projectIds)) {
			return ResponseUtils.fail(ResManager.loadKDString("传入的项目号为空。", "WorkPackageServiceImpl_0", "mmc-pmpd-mservice", new Object[0]));
		}
		LOG.info("[WorkPackageService]Start to execute getWorkCardAndWorkOrderByProject.  projectIds: {}, customParams: {}",
				projectIds, customParams);

		// 用户自定义参数处理
		if (null == customParams) {
			customParams = new HashMap<>(16);
		}
		// 是否返回工单号
		Boolean returnWorkOrderNo = ObjectConverterWrapper.getBoolean(customParams.get("returnWorkOrderNo"));
		// Long类型的key为项目号，value为工卡及工单信息列表
		Map<Long, Object> result = new HashMap<>(16);
		// 执行工作包
		if (ObjectConverterWrapper.getBoolean(customParams.getOrDefault("includeWorkPackWorkCard", true))) {
			// The aliases name the map keys: workCardId and workOrderId are read by position, and
			// any column after the third is stored under its alias.
			String selectFields = "project, entryentity.jobcard workCardId, entryentity.jobid workOrderId";
			if (returnWorkOrderNo) {
				selectFields += ", entryentity.jobno workOrderNo";
			}
			getWorkPackInfo("pmpd_exec_workpack", selectFields, getExecuteWorkPackFilters(projectIds),
					result, this::processWorkCardAndWorkOrderQueryResult);
		}
		// 大板工作包管理
		if (ObjectConverterWrapper.getBoolean(customParams.get("includePanelWorkCard"))) {
			String selectFields = "entry_panel_jobcard.panel_project, entry_panel_jobcard.panel_jobcard workCardId, entry_panel_jobcard.panel_jobid workOrderId";
			if (returnWorkOrderNo) {
				selectFields += ", entry_panel_jobcard.panel_jobno workOrderNo";
			}
			getWorkPackInfo("pmpd_exec_workpack_manage", selectFields, getPanelWorkCardFilters(projectIds),
					result, this::processWorkCardAndWorkOrderQueryResult);
		}
		// 内板工作包管理
		if (ObjectConverterWrapper.getBoolean(customParams.get("includeInternalWorkCard"))) {
			String selectFields = "entry_internal_jobcard.internal_project, entry_internal_jobcard.internal_jobcard workCardId, entry_internal_jobcard.internal_jobid workOrderId";
			if (returnWorkOrderNo) {
				selectFields += ", entry_internal_jobcard.internal_jobno workOrderNo";
			}
			getWorkPackInfo("pmpd_exec_workpack_manage", selectFields, getInternalWorkCardFilters(projectIds),
					result, this::processWorkCardAndWorkOrderQueryResult);
		}
		
		return ResponseUtils.success(result);
	}

	/**
	 * 生成执行工作包的查询过滤器
	 */
	private QFilter[] getExecuteWorkPackFilters(Set<Long> projectIds) {
		return new QFilter[]{new QFilter("project", "in", projectIds)};
	}

	/**
	 * 生成大板工作包的查询过滤器
	 */
	private QFilter[] getPanelWorkCardFilters(Set<Long> projectIds) {
		return new QFilter[]{new QFilter("entry_panel_jobcard.panel_project", "in", projectIds)};
	}

	/**
	 * 生成内板工作包的查询过滤器
	 */
	private QFilter[] getInternalWorkCardFilters(Set<Long> projectIds) {
		return new QFilter[]{new QFilter("entry_internal_jobcard.internal_project", "in", projectIds)};
	}

	/**
	 * 获取工作包信息
	 */
	private void getWorkPackInfo(String entityNumber, String selectFields, QFilter[] filters,
								 Map<Long, Object> result, BiConsumer<DataSet, Map<Long, Object>> consumer) {
		// The DataSet is closed once the consumer has read it. With a null consumer the query
		// still runs, but nothing is merged.
		try (DataSet dataSet = ORM.create().queryDataSet("WorkPackageServiceImpl.getWorkPackInfo", entityNumber,
				selectFields, filters)) {
			if (consumer != null) {
				consumer.accept(dataSet, result);
			}
		}
	}

	/**
	 * 处理工作包查询结果
	 */
	private void processWorkCardQueryResult(DataSet dataSet, Map<Long, Object> result) {
		for (Row row : dataSet) {
			Long workCardId = ObjectConverterWrapper.getLong(row.get(1));
			// 工卡ID为空，跳过
			if (workCardId == 0L) {
				continue;
			}
			// 在value中存储工卡ID
			Set<Long> wordCardIdSet = (Set<Long>) result.computeIfAbsent(row.getLong(0),
					k -> new HashSet<Long>(16));
			wordCardIdSet.add(workCardId);
		}
	}

	/**
	 * 处理工卡与工单查询结果
	 */
	private void processWorkCardAndWorkOrderQueryResult(DataSet dataSet, Map<Long, Object> result) {
		// Field names after the first three become extra keys. With work order numbers requested,
		// the fields project, workCardId, workOrderId and workOrderNo leave the single extra
		// [workOrderNo].
		List<String> extraFieldNames = Arrays.stream(dataSet.getRowMeta().getFieldNames()).skip(3)
				.collect(Collectors.toList());
		int extraFieldSize = extraFieldNames.size();
		for (Row row : dataSet) {
			Long workCardId = ObjectConverterWrapper.getLong(row.get(1));
			// 工卡ID为空，跳过
			if (workCardId == 0L) {
				continue;
			}
			Long workOrderId = ObjectConverterWrapper.getLong(row.get(2));

			// 在value中存储工卡及工单信息
			List<Map<String, Object>> returnDataList = (List<Map<String, Object>>) result
					.computeIfAbsent(row.getLong(0), k -> new ArrayList<>(10));

			Map<String, Object> returnDataMap = Maps.newHashMapWithExpectedSize(extraFieldSize);
			returnDataMap.put("workCardId", workCardId);
			returnDataMap.put("workOrderId", workOrderId);

			for (String extraFieldName : extraFieldNames) {
				returnDataMap.put(extraFieldName, row.get(extraFieldName));
			}

			returnDataList.add(returnDataMap);
		}
	}
}
