/*
 * Turns a template's stage percentages into day ranges of the TRT, and stores them in the estimate
 * context together with the start date and the bill's shift system.
 */
package kd.pmc.pmpd.business.workhour;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmc.pmpd.common.model.EstimateContext;

/**
 * 阶段工时模板
 */
public class WorkHourTemplateHelper {

    static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * 按开始时间、TRT、模板的阶段及评估单的班制重置上下文，并把TRT写入评估单
     */
    public static void resetContext(EstimateContext context, Date startTime, BigDecimal trt,
                                    DynamicObject template, DynamicObject bill) {
        List<int[]> stageDays = new ArrayList<>(8);
        for (DynamicObject stage : sortBySeq(template.getDynamicObjectCollection("entryentity"))) {
            // 阶段第一天：TRT * 开始百分比 向下取整；最后一天：TRT * 结束百分比 向上取整 - 1，至少一天
            int firstDay = getDay(trt, stage.getBigDecimal("startpercent"), RoundingMode.FLOOR);
            int lastDay = getDay(trt, stage.getBigDecimal("endpercent"), RoundingMode.CEILING) - 1;
            // Example with TRT 10: 0%-30% gives days 0 to ceil(3)-1 = 2, and 30%-55% gives days 3
            // to ceil(5.5)-1 = 5. A 50%-50% stage gives days 5 to 4, which is raised to the single
            // day [5, 5].
            stageDays.add(new int[]{firstDay, Math.max(firstDay, lastDay)});
        }
        // shiftsystem must hold numeric text, or parseInt throws.
        context.reset(startTime, stageDays, Integer.parseInt(bill.getString("shiftsystem")));
        bill.set("trt", trt);
    }

    private static int getDay(BigDecimal trt, BigDecimal percent, RoundingMode roundingMode) {
        return trt.multiply(percent).divide(HUNDRED, 0, roundingMode).intValue();
    }

    /**
     * 分录行按seq排序
     */
    public static List<DynamicObject> sortBySeq(List<DynamicObject> rows) {
        // Returns a new list; Stream.sorted is stable, so rows with equal seq keep their order.
        return rows.stream().sorted(Comparator.comparingLong(row -> row.getLong("seq"))).collect(Collectors.toList());
    }
}
