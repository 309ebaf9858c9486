// Stand-in for the platform's kd.bos API: runs the operation plug-in that
// operations.properties names for ENTITY.OPERATION on the loaded objects. It has no validators, so an
// operation whose plug-in returns has succeeded.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        Properties plugIns = new Properties();
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operations.properties")) {
            plugIns.load(in);
            String className = plugIns.getProperty(entityNumber + "." + operationKey);
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className).newInstance();
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(
                    BusinessDataServiceHelper.load(ids, MetadataServiceHelper.getDataEntityType(entityNumber))));
            return new OperationResult(true, "");
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
