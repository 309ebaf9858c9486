/*
 * Records a run's progress on its calculation log, which is reloaded by log id on each call.
 * hasBeginning sets status B; hasComplete sets C, or D when the run was stopped, and stamps the
 * end time.
 */
package kd.pmc.pmps.business.task.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmps.business.task.model.TaskRunTimeInfo;

/**
 * 相似项目计算日志的状态：B 进行中，C 完成，D 已停止
 */
public class SimilarTaskHelper {

    public static void hasBeginning(TaskRunTimeInfo ctx) {
        DynamicObject log = loadLog(ctx);
        log.set("calstatus", "B");
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    public static void hasComplete(TaskRunTimeInfo ctx) {
        DynamicObject log = loadLog(ctx);
        // The stop flag must be final before this call, since it decides between D and C.
        log.set("calstatus", ctx.isStop() ? "D" : "C");
        log.set("endtime", System.currentTimeMillis());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    private static DynamicObject loadLog(TaskRunTimeInfo ctx) {
        return BusinessDataServiceHelper.loadSingle(ctx.getCallogid(), "pmpd_calcsimilar_log");
    }
}
