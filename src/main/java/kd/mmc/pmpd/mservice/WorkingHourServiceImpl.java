/*
 * Re-estimates work hours for the estimate bills tied to a list of resource plan numbers and
 * reports how many were recalculated. reestimate validates the input, collects the ids of bills
 * whose effectivestatus is not "2", loads the matching resource plans, optionally runs the
 * standard-hour operation and the report-hour update, then loads the bills with only the fields
 * the chosen recalculations need. reestimateByResourcePlan walks the bills, resetting and filling
 * the shared EstimateContext for each one. When writeback is on, it passes callbacks that append
 * daily rows to the plans' entry collections. saveData then persists the bills, and also the plans
 * in one transaction when writeback is on; the context is removed in a finally block.
 */
package kd.mmc.pmpd.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pmpd.mservice.api.WorkingHourService;
import kd.mmc.pmpd.mservice.util.ResponseUtils;
import kd.pmc.pmpd.business.helper.TXServiceHelper;
import kd.pmc.pmpd.business.workhour.WorkHourEstimateHelper;
import kd.pmc.pmpd.business.workhour.WorkHourHelper;
import kd.pmc.pmpd.business.workhour.WorkHourTemplateHelper;
import kd.pmc.pmpd.common.helper.LocaleStringHelper;
import kd.pmc.pmpd.common.helper.ObjectConverterWrapper;
import kd.pmc.pmpd.common.model.DailySummaryResult;
import kd.pmc.pmpd.common.model.EstimateContext;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 包括：工时重算，工时信息提取接口
 */
@SuppressWarnings("unused")
public class WorkingHourServiceImpl implements WorkingHourService {

    /**
     * Logger for the incoming parameters and for bills whose start time is null or whose TRT is
     * zero.
     */
    private static final Log LOG = LogFactory.getLog(WorkingHourServiceImpl.class);

    /**
     * 工时重算
     * <p>
     * 更新参数说明：默认仅重算工时
     * updateStandardWorkHour            标准工时
     * updateReportWorkHour              保障预估单[计划工时]
     * calculateEstimateWorkHour         预估工时
     * calculateStandardWorkHour         标准工时-日汇总
     * writebackToResourcePlan           回写资源计划
     *
     * @param resourcePlanNos 资源计划编号
     * @param params          参数：updateStandardWorkHour=更新标准工时；updateReportWorkHour=更新报修工时
     */
    @SuppressWarnings("UnnecessaryExplicitNumericCast")
    @Override
    public Map<String, Object> reestimate(List<String> resourcePlanNos, Map<String, Object> params) {
        LOG.info("[WorkingHourServiceImpl]resourcePlanNos: {}. params: {}", resourcePlanNos, params);

        // 1. 参数校验
        if (CollectionUtils.isEmpty(resourcePlanNos)) {
            // A null or empty list ends the call before any query, with a fail response rather
            // than an exception.
            return ResponseUtils.fail("ResourcePlanNos is empty.");
        }
        // 工时评估单ID
        List<Object> workHourEstimateBillIds = getWorkHourEstimateBillIds(resourcePlanNos);
        // Numbers that match no bill, or only bills with effectivestatus "2", end here.
        if (CollectionUtils.isEmpty(workHourEstimateBillIds)) {
            return ResponseUtils.fail("WorkHourEstimateBillIds is empty.");
        }
        // totalCount is the number of eligible bill ids, so the fail count reported at the end
        // also includes bills later skipped for lacking a usable resource plan.
        int totalCount = workHourEstimateBillIds.size();

        // Writeback is opt-in: when the key is absent, plans are loaded without their entry
        // collections and only the estimate bills are saved.
        Boolean writebackToResourcePlan = ObjectConverterWrapper.getBoolean(
                params.getOrDefault("writebackToResourcePlan", Boolean.FALSE));

        // 资源计划
        DynamicObject[] resourcePlans = loadResourcePlan(resourcePlanNos, writebackToResourcePlan);
        // This check runs after the bill lookup, so numbers that have bills but no resource plan
        // with that billno still fail here.
        if (ArrayUtils.isEmpty(resourcePlans)) {
            return ResponseUtils.fail("ResourcePlans is empty.");
        }
        // 2. 更新标准工时
        Object[] ids = workHourEstimateBillIds.toArray();
        if (ObjectConverterWrapper.getBoolean(params.getOrDefault("updateStandardWorkHour", Boolean.FALSE))) {
            // This runs on the stored bills before they are loaded for recalculation, so the load
            // picks up its result. A failed operation stops the re-estimate with its message.
            OperationResult operationResult = OperationServiceHelper.executeOperate("getstandardworkhour", "pmpd_hour_estimate", ids, OperateOption.create());
            if (!operationResult.isSuccess()) {
                return ResponseUtils.fail(operationResult.getMessage());
            }
        }

        // 3. 更新报修工时
        if (ObjectConverterWrapper.getBoolean(params.getOrDefault("updateReportWorkHour", Boolean.FALSE))) {
            // This runs before the bills are loaded below, so that load sees whatever this helper
            // stores.
            WorkHourHelper.updateReportWorkHour(Lists.newArrayList(workHourEstimateBillIds));
        }

        // 4. 重算
        Boolean calculateEstimateWorkHour = ObjectConverterWrapper.getBoolean(
                params.getOrDefault("calculateEstimateWorkHour", Boolean.TRUE));
        // Both recalculation flags default to true, unlike the update and writeback flags. Passing
        // false for one also drops its fields from the bill load below.
        Boolean calculateStandardWorkHour = ObjectConverterWrapper.getBoolean(
                params.getOrDefault("calculateStandardWorkHour", Boolean.TRUE));

        // 5. 重新计算
        DynamicObject[] workHourEstimateBills = loadWorkHourEstimateBill(ids, calculateEstimateWorkHour, calculateStandardWorkHour);
        // 资源计划编号 -> 资源计划 集合
        Map<String, List<DynamicObject>> resourcePlanMap = Arrays.stream(resourcePlans)
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("billno")));
        // 成功数
        int successCount;
        // The finally block removes the estimate context even when a bill's recalculation throws a
        // KDBizException out of this method.
        try {

            successCount = reestimateByResourcePlan(workHourEstimateBills, resourcePlanMap, writebackToResourcePlan,
                    calculateEstimateWorkHour, calculateStandardWorkHour);

        } finally {
            // 清理上下文
            EstimateContext.remove();
        }

        // 返回提示
        String successMsg = String.format("totalCount：%1$d，successCount：%2$d，failCount：%3$d",
                totalCount, successCount, totalCount - successCount);
        // Example: five eligible ids where one bill's plans have no pulishstatus "0" gives
        // totalCount 5, successCount 4 and failCount 1.
        return ResponseUtils.success(successMsg);
    }

    /**
     * 通过资源计划重算，返回重算的评估单数
     */
    private int reestimateByResourcePlan(DynamicObject[] workHourEstimateBills,
                                         Map<String, List<DynamicObject>> resourcePlanMap,
                                         Boolean writebackToResourcePlan,
                                         Boolean calculateEstimateWorkHour,
                                         Boolean calculateStandardWorkHour) {
        // 上下文
        EstimateContext estimateContext = EstimateContext.get();
        // Only bills that reach the end of the loop body are counted. Bills skipped by a continue
        // still go to saveData but are not counted.
        int successCount = 0;

        // Bills are processed in load order. The first exception leaves the loop through the catch
        // below, so saveData is not reached for any bill.
        for (DynamicObject workHourEstimateBill : workHourEstimateBills) {
            try {
                // 资源计划编号
                String resourcePlanNo = workHourEstimateBill.getString("resourceplan");
                // 资源计划
                List<DynamicObject> resourcePlans = resourcePlanMap.get(resourcePlanNo);
                // The bill's resourceplan value is the plan number used as the map key. A bill
                // whose number has no loaded plan is skipped.
                if (CollectionUtils.isEmpty(resourcePlans)) {
                    continue;
                }
                // 开始时间、TRT
                Tuple<Date, BigDecimal> tuple = resourcePlans.stream()
                        .filter(dynamicObject -> "0".equals(dynamicObject.getString("pulishstatus")))
                        .map(dynamicObject -> new Tuple<Date, BigDecimal>(dynamicObject.getDate("preapproachtime"), dynamicObject.getBigDecimal("workrepaircycle")))
                        .findFirst().orElse(null);
                // Only the first plan with pulishstatus "0" supplies the start time and TRT. If no
                // plan under this number has that status, the bill is skipped.
                if (tuple == null) {
                    continue;
                }
                Date startTime = tuple.item1;
                // A null start time is only logged, and the bill is still recalculated with it.
                if (startTime == null) {
                    LOG.info("[WorkingHourServiceImpl.reestimateByResourcePlan]startTime is null. estimatedBillId: {}", workHourEstimateBill.getPkValue());
                }
                BigDecimal trt = tuple.item2;
                // A zero TRT is likewise only logged, and the bill is still recalculated.
                if (trt.compareTo(BigDecimal.ZERO) == 0) {
                    LOG.info("[WorkingHourServiceImpl.reestimateByResourcePlan]trt = 0. estimatedBillId: {}", workHourEstimateBill.getPkValue());
                }

                // 重新设置工时评估上下文
                DynamicObject stageWorkHourTemplate = workHourEstimateBill.getDynamicObject("stage_workhour");
                // The same context object serves every bill, so it is reset with this bill's start
                // time, TRT, stage template and the bill itself before either pass.
                WorkHourTemplateHelper.resetContext(estimateContext, startTime, trt, stageWorkHourTemplate, workHourEstimateBill);

                // 重算预估工时
                if (calculateEstimateWorkHour) {
                    // 初始化上下文数据
                    estimateContext.initEstimateContext();

                    // The callback stays null when writeback is off, so estimateWorkHour receives
                    // no consumer for the daily results.
                    BiConsumer<Date, DailySummaryResult> biConsumer = null;
                    if (writebackToResourcePlan) {
                        // There is one collection for each plan sharing this number, and all of
                        // them receive the same rows. Clearing happens per bill, so when several
                        // bills share a plan number, the rows left for saving come from the last
                        // of those bills.
                        List<DynamicObjectCollection> estimateAllEntryData = getAllEntryData(resourcePlans, "entry_workhour");
                        // 回写资源计划前清空数据
                        clearEntryData(estimateAllEntryData);
                        // For each date and result pair handed to it, the callback appends one
                        // summary row to every collected plan collection.
                        biConsumer = (date, dailySummaryResult)
                                -> writeBackEstimateWorkHourData(estimateAllEntryData, date, dailySummaryResult);
                    }

                    // The value true selects the estimate calculation; the standard pass below
                    // passes false and writes to the standard entries.
                    WorkHourEstimateHelper.estimateWorkHour(true, workHourEstimateBill, biConsumer);
                }
                // 重算标准工时
                if (calculateStandardWorkHour) {
                    // 初始化上下文数据
                    estimateContext.initStandardContext();

                    // This follows the same pattern as the estimate pass, but writes into
                    // entry_standard_workhour with the standard_ field names.
                    BiConsumer<Date, DailySummaryResult> biConsumer = null;
                    if (writebackToResourcePlan) {
                        List<DynamicObjectCollection> standardAllEntryData = getAllEntryData(resourcePlans, "entry_standard_workhour");
                        // 回写资源计划前清空数据
                        clearEntryData(standardAllEntryData);
                        biConsumer = (date, dailySummaryResult)
                                -> writeBackStandardWorkHourData(standardAllEntryData, date, dailySummaryResult);
                    }

                    WorkHourEstimateHelper.estimateWorkHour(false, workHourEstimateBill, biConsumer);
                }
                // This is reached only when the selected passes return normally for this bill.
                // With both flags false, every bill with a usable plan still counts.
                successCount++;
            } catch (Exception exception) {
                String workHourEsitmateBillNo = workHourEstimateBill.getString("billno");
                // Any failure, with its cause kept, becomes a business exception whose message
                // names the estimate entity and the failing bill number.
                throw new KDBizException(exception,
                        new ErrorCode("mmc.pmpd.workingHourServiceExecption",
                                String.format(ResManager.loadKDString("重算[%1$s->%2$s]失败，请检查数据后重试或联系系统管理员。", "WorkingHourServiceImpl_0", "mmc-pmpd-mservice", new Object[0]),
                                        LocaleStringHelper.getEntityDisplayName("pmpd_hour_estimate"), workHourEsitmateBillNo)),
                        new Object[0]);
            }
        }

        // 保存
        saveData(workHourEstimateBills, resourcePlanMap, writebackToResourcePlan);
        // The count is returned only after saveData has returned.
        return successCount;
    }

    /**
     * 清空数据
     */
    private void clearEntryData(List<DynamicObjectCollection> allEntryData) {
        // Each collection is cleared in place, so the old rows are gone before the callback
        // appends new ones.
        for (DynamicObjectCollection collection : allEntryData) {
            collection.clear();
        }
    }

    /**
     * 获取日汇总所有的数据
     */
    private List<DynamicObjectCollection> getAllEntryData(List<DynamicObject> resourcePlans, String entryKey) {
        // Gathers each plan's entry collection for the given key, in the order of the plans list.
        List<DynamicObjectCollection> allEntryData = Lists.newArrayListWithExpectedSize(resourcePlans.size());
        for (DynamicObject resourcePlan : resourcePlans) {
            allEntryData.add(resourcePlan.getDynamicObjectCollection(entryKey));
        }
        return allEntryData;
    }

    /**
     * 保存数据
     */
    private void saveData(DynamicObject[] workHourEstimateBills,
                          Map<String, List<DynamicObject>> resourcePlanMap,
                          Boolean writebackToResourcePlan) {
        // With writeback, every loaded plan is saved, including plans whose bills were skipped.
        // The plan save and the bill save both run inside a single executeWithTX call.
        if (writebackToResourcePlan) {
            // Flattens the grouped plans back into one list for a single save call.
            List<DynamicObject> resourcePlans = new ArrayList<>(10);
            for (Map.Entry<String, List<DynamicObject>> entry : resourcePlanMap.entrySet()) {
                resourcePlans.addAll(entry.getValue());
            }

            TXServiceHelper.executeWithTX("pmpd-reestimateWorkHour", () -> {
                // 1. 保存评估单
                SaveServiceHelper.save(workHourEstimateBills);
                // 2. 保存资源计划
                SaveServiceHelper.save(resourcePlans.toArray(new DynamicObject[0]));
            });
        } else {
            // Without writeback only the bills are saved; the plans, loaded just for start time
            // and TRT, are not saved.
            SaveServiceHelper.save(workHourEstimateBills);
        }
    }

    /**
     * 写日汇总数据
     */
    public void writeBackEstimateWorkHourData(List<DynamicObjectCollection> allEntryData,
                                              Date date, DailySummaryResult dailySummaryResult) {
        for (DynamicObjectCollection collection : allEntryData) {
            DynamicObject dynamicObject = collection.addNew();
            // seq is the row count after addNew, so on a cleared collection the rows are numbered
            // 1, 2, 3 in the order the callback is called.
            dynamicObject.set("seq", collection.size());
            dynamicObject.set("summary_date", date);
            dynamicObject.set("summary_workhour", dailySummaryResult.getWorkHour());
            dynamicObject.set("summary_earlyworkhour", dailySummaryResult.getEarlyWorkHour());
            dynamicObject.set("summary_midworkhour", dailySummaryResult.getMidWorkHour());
            dynamicObject.set("summary_lateworkhour", dailySummaryResult.getLateWorkHour());
        }
    }

    /**
     * 写标准工时数据
     */
    public void writeBackStandardWorkHourData(List<DynamicObjectCollection> allEntryData,
                                              Date date, DailySummaryResult dailySummaryResult) {
        // The row layout matches the estimate writeback, using the standard_ field names of
        // entry_standard_workhour.
        for (DynamicObjectCollection collection : allEntryData) {
            DynamicObject dynamicObject = collection.addNew();
            dynamicObject.set("seq", collection.size());
            dynamicObject.set("standard_date", date);
            dynamicObject.set("standard_workhour", dailySummaryResult.getWorkHour());
            dynamicObject.set("standard_earlyworkhour", dailySummaryResult.getEarlyWorkHour());
            dynamicObject.set("standard_midworkhour", dailySummaryResult.getMidWorkHour());
            dynamicObject.set("standard_lateworkhour", dailySummaryResult.getLateWorkHour());
        }
    }

    /**
     * 加载工时评估单
     */
    @SuppressWarnings("DuplicatedCode")
    private DynamicObject[] loadWorkHourEstimateBill(Object[] ids, Boolean calculateEstimateWorkHour,
                                                     Boolean calculateStandardWorkHour) {
        // The set starts with the fields both passes use; the size given is only a capacity hint.
        Set<String> selectFields = Sets.newHashSetWithExpectedSize(44);
        selectFields.add("billno");
        selectFields.add("resourceplan");
        selectFields.add("trt");
        selectFields.add("stage_workhour");
        selectFields.add("stage");
        selectFields.add("shiftsystem");

        // These are the estimate-pass fields: stage sub-entries with percentages, the daily
        // breakdown and the summary entries. They are loaded only when that pass runs.
        if (calculateEstimateWorkHour) {
            selectFields.add("industry_id");
            selectFields.add("industryone_id");
            selectFields.add("totalhours");
            selectFields.add("entryentity.subentryentity_stage.seq");
            selectFields.add("stage_percentage");

            selectFields.add("entryentity.subentryentity_daily.seq");
            selectFields.add("daily_industry_id");
            selectFields.add("daily_industryone_id");
            selectFields.add("daily_date");
            selectFields.add("daily_workhour");
            selectFields.add("daily_earlyworkhour");
            selectFields.add("daily_midworkhour");
            selectFields.add("daily_lateworkhour");

            selectFields.add("entryentity_summary.seq");
            selectFields.add("summary_date");
            selectFields.add("summary_workhour");
            selectFields.add("summary_earlyworkhour");
            selectFields.add("summary_midworkhour");
            selectFields.add("summary_lateworkhour");
        }
        // The standard pass reads the same structure under s_-prefixed names.
        if (calculateStandardWorkHour) {
            selectFields.add("s_industry_id");
            selectFields.add("s_industryone_id");
            selectFields.add("s_totalhours");
            selectFields.add("s_entryentity.s_subentryentity_stage.seq");
            selectFields.add("s_stage_percentage");

            selectFields.add("s_entryentity.s_subentryentity_daily.seq");
            selectFields.add("s_daily_industry_id");
            selectFields.add("s_daily_industryone_id");
            selectFields.add("s_daily_date");
            selectFields.add("s_daily_workhour");
            selectFields.add("s_daily_earlyworkhour");
            selectFields.add("s_daily_midworkhour");
            selectFields.add("s_daily_lateworkhour");

            selectFields.add("s_entryentity_summary.seq");
            selectFields.add("s_summary_date");
            selectFields.add("s_summary_workhour");
            selectFields.add("s_summary_earlyworkhour");
            selectFields.add("s_summary_midworkhour");
            selectFields.add("s_summary_lateworkhour");
        }

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("pmpd_hour_estimate");
        // Restricts the loaded bill to the selected fields, so with one flag false the other
        // pass's entries are not loaded.
        EntityType subEntityType = dataEntityType.getSubEntityType(selectFields);
        return BusinessDataServiceHelper.load(ids, subEntityType);
    }

    /**
     * 获取工时评估单ID，排除生效状态为2的单据
     */
    @SuppressWarnings("ConstantConditions")
    private List<Object> getWorkHourEstimateBillIds(List<String> resourcePlanNos) {
        // Matches bills whose resourceplan is any of the given numbers.
        QFilter[] filters = {
                new QFilter("resourceplan", "in", resourcePlanNos)
        };
        //识别生效状态，并排除状态为2的单据
        String selectFields = "id, effectivestatus";
        List<Object> ids = new ArrayList<>(10);
        // try-with-resources closes the DataSet after iteration, including when reading a row
        // throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(),
                "pmpd_hour_estimate", selectFields, filters, null)) {
            for (Row row : dataSet) {
                // Column 1 is effectivestatus and column 0 is id, following the order in
                // selectFields; reordering that string would change what these indexes read.
                if ("2".equals(row.getString(1))) {
                    continue;
                }
                ids.add(row.get(0));
            }
        }
        return ids;
    }

    /**
     * 资源计划
     */
    private DynamicObject[] loadResourcePlan(List<String> resourcePlanNos, Boolean writebackToResourcePlan) {
        // The base fields give the plan number used for grouping, the status compared with "0",
        // and the start time and TRT fed to the context.
        String selectFields = "billno, pulishstatus, preapproachtime, workrepaircycle";
        // Entry fields are loaded only for writeback, because clearing and appending rows needs
        // those collections on the loaded plans.
        if (writebackToResourcePlan) {
            selectFields += ", entry_workhour.seq, entry_workhour.summary_date, entry_workhour.summary_workhour, entry_workhour.summary_earlyworkhour, entry_workhour.summary_midworkhour, entry_workhour.summary_lateworkhour"
                    + ", entry_standard_workhour.seq, entry_standard_workhour.standard_date, entry_standard_workhour.standard_workhour, entry_standard_workhour.standard_earlyworkhour, entry_standard_workhour.standard_midworkhour, entry_standard_workhour.standard_lateworkhour";
        }
        QFilter[] filters = {
                new QFilter("billno", "in", resourcePlanNos)
        };
        // Several plans may share a billno; all are returned, and reestimate groups them under
        // that number.
        return BusinessDataServiceHelper.load("pmpd_resourceplan", selectFields, filters);
    }

}
