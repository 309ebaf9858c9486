/*
 * Holds one estimate pass's start date, stage day ranges, shift count and date-ordered daily
 * summaries, one instance per thread through a ThreadLocal. reset replaces the first three but
 * leaves the summaries, which only the two init methods clear. remove discards the thread's
 * instance, so the next get builds a fresh one.
 */
package kd.pmc.pmpd.common.model;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 工时评估上下文，每个线程一个
 */
public class EstimateContext {

    private static final ThreadLocal<EstimateContext> CONTEXT = ThreadLocal.withInitial(EstimateContext::new);

    /** 开始日 */
    private Date startTime;
    /** 各阶段的起止天（相对开始日） */
    private List<int[]> stageDays;
    /** 班制：1、2或3班 */
    private int shiftCount;
    /** 当前计算的日汇总，按日期排序 */
    private final Map<Date, DailySummaryResult> dailySummaries = new TreeMap<>();

    public static EstimateContext get() {
        return CONTEXT.get();
    }

    public static void remove() {
        CONTEXT.remove();
    }

    public void reset(Date startTime, List<int[]> stageDays, int shiftCount) {
        this.startTime = startTime;
        this.stageDays = stageDays;
        this.shiftCount = shiftCount;
    }

    /**
     * 预估工时计算前清空日汇总
     */
    public void initEstimateContext() {
        dailySummaries.clear();
    }

    /**
     * 标准工时计算前清空日汇总
     */
    public void initStandardContext() {
        dailySummaries.clear();
    }

    /**
     * 开始日之后第day天的日期
     */
    public Date getDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        // Day 0 is the start time itself with its time of day kept, so every date derived from one
        // start shares that time and lines up as a map key.
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    public List<int[]> getStageDays() {
        return stageDays;
    }

    public int getShiftCount() {
        return shiftCount;
    }

    public Map<Date, DailySummaryResult> getDailySummaries() {
        return dailySummaries;
    }
}
