/*
 * Base for one step of a similar-project run; each step shares the run's context and scheme
 * parameters and does its work in execute.
 */
package kd.pmc.pmps.business.task.step;

import kd.pmc.pmpd.common.helper.SimilarPrjCalcParams;
import kd.pmc.pmps.business.task.model.TaskRunTimeInfo;

/**
 * 相似项目计算的一个步骤
 */
public abstract class AbstractRunnerStep {

    protected final TaskRunTimeInfo ctx;
    protected final SimilarPrjCalcParams param;

    protected AbstractRunnerStep(TaskRunTimeInfo ctx, SimilarPrjCalcParams param) {
        this.ctx = ctx;
        this.param = param;
    }

    public abstract void execute();
}
