/*
 * Queries every row of the scheme's entity for the element fields, and splits the rows into the
 * target row and the candidates.
 */
package kd.pmc.pmps.business.task.step.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmpd.common.helper.SimilarPrjCalcParams;
import kd.pmc.pmps.business.task.model.TaskRunTimeInfo;
import kd.pmc.pmps.business.task.step.AbstractRunnerStep;

/**
 * 查询目标对象及候选对象的要素字段
 */
public class PrepareExcuteDataStep extends AbstractRunnerStep {

    public PrepareExcuteDataStep(TaskRunTimeInfo ctx, SimilarPrjCalcParams param) {
        super(ctx, param);
    }

    @Override
    public void execute() {
        // id comes first; the linked set drops a field listed as both a main and a threshold
        // element while keeping the order.
        Set<String> selectFields = new LinkedHashSet<>(16);
        selectFields.add("id");
        selectFields.addAll(param.getMainFields());
        selectFields.addAll(param.getHoldFields().keySet());
        List<DynamicObject> candidateDatas = new ArrayList<>(16);
        // A null filter reads the whole entity.
        for (DynamicObject data : QueryServiceHelper.query(param.getEntityNumber(), String.join(", ", selectFields), null)) {
            if (data.getLong("id") == ctx.getEntityid()) {
                // If no row has the target id, the target is left as it was.
                ctx.setTargetData(data);
            } else {
                candidateDatas.add(data);
            }
        }
        ctx.setCandidateDatas(candidateDatas);
    }
}
