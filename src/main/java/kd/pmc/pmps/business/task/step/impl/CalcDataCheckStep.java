/*
 * Raises the stop flag when the scheme has neither usable main elements nor usable threshold
 * elements.
 */
package kd.pmc.pmps.business.task.step.impl;

import kd.pmc.pmpd.common.helper.SimilarPrjCalcParams;
import kd.pmc.pmps.business.task.model.TaskRunTimeInfo;
import kd.pmc.pmps.business.task.step.AbstractRunnerStep;

/**
 * 校验：没有可用的主要素与阈值要素时停止计算
 */
public class CalcDataCheckStep extends AbstractRunnerStep {

    public CalcDataCheckStep(TaskRunTimeInfo ctx, SimilarPrjCalcParams param) {
        super(ctx, param);
    }

    @Override
    public void execute() {
        if (param.getMainFields().isEmpty() && param.getHoldFields().isEmpty()) {
            // The flag is only set here and never cleared; hasComplete then records status D.
            ctx.setStop(true);
        }
    }
}
