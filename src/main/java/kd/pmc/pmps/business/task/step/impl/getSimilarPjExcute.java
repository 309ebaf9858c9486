/*
 * Compares the target row with each candidate, and appends every match as a similar-project row on
 * the result bill, which is saved once at the end.
 */
package kd.pmc.pmps.business.task.step.impl;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.helper.SimilarPrjCalcParams;
import kd.pmc.pmps.business.task.model.TaskRunTimeInfo;
import kd.pmc.pmps.business.task.step.AbstractRunnerStep;

/**
 * 找出相似项目，写入结果单
 */
public class getSimilarPjExcute extends AbstractRunnerStep {

    public getSimilarPjExcute(TaskRunTimeInfo ctx, SimilarPrjCalcParams param) {
        super(ctx, param);
    }

    @Override
    public void execute() {
        DynamicObject detailObject = ctx.getDetailObject();
        // Existing rows are kept, and matches are appended to them.
        DynamicObjectCollection smlarprojects = detailObject.getDynamicObjectCollection("smlarproject");
        for (DynamicObject candidateData : ctx.getCandidateDatas()) {
            if (isSimilar(ctx.getTargetData(), candidateData)) {
                smlarprojects.addNew().set("project", candidateData.getLong("id"));
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{detailObject});
    }

    /**
     * 主要素的值相同（空值不匹配），阈值要素的差不超过阈值
     */
    private boolean isSimilar(DynamicObject targetData, DynamicObject candidateData) {
        // The first field that fails ends the check.
        for (String field : param.getMainFields()) {
            String value = targetData.getString(field);
            // A blank target value matches nothing, and the comparison is exact string equality.
            if (StringUtils.isEmpty(value) || !value.equals(candidateData.getString(field))) {
                return false;
            }
        }
        for (Map.Entry<String, BigDecimal> holdField : param.getHoldFields().entrySet()) {
            BigDecimal targetValue = targetData.getBigDecimal(holdField.getKey());
            BigDecimal value = candidateData.getBigDecimal(holdField.getKey());
            if (targetValue == null || value == null
                    || value.subtract(targetValue).abs().compareTo(holdField.getValue()) > 0) {
                return false;
            }
        }
        // With no main fields and no threshold fields, every candidate passes.
        return true;
    }
}
