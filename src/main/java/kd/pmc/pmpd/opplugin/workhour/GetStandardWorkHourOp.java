/*
 * For the standard work-hour operation, recomputes the s_ total hours of every bill in the
 * operation from work order standard hours and saves them.
 */
package kd.pmc.pmpd.opplugin.workhour;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.pmc.pmpd.business.workhour.WorkHourHelper;

/**
 * 工时评估单 获取标准工时（getstandardworkhour）操作
 */
public class GetStandardWorkHourOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        WorkHourHelper.updateStandardWorkHour(e.getDataEntities());
    }
}
