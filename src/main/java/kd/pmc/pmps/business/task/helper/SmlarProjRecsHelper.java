/*
 * Loads the result bills linked to the run's calculation log and returns the first, or null when
 * none exists; only the id, log link and similar project fields are loaded.
 */
package kd.pmc.pmps.business.task.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmc.pmps.business.task.model.TaskRunTimeInfo;

/**
 * 相似项目计算结果单
 */
public class SmlarProjRecsHelper {

    /**
     * 本次计算日志对应的结果单
     */
    public static DynamicObject getDetailObject(TaskRunTimeInfo ctx) {
        DynamicObject[] details = BusinessDataServiceHelper.load("pmpd_smlarprojrecs", "id, calclog, smlarproject.project",
                new QFilter("calclog", "=", ctx.getCallogid()).toArray());
        return details.length == 0 ? null : details[0];
    }
}
