/*
 * Runs a task inside a transaction handle obtained under the given key, and marks that handle for
 * rollback when the task throws.
 */
package kd.pmc.pmpd.business.helper;

import kd.bos.db.TX;
import kd.bos.db.TXHandle;

/**
 * 事务执行
 */
public class TXServiceHelper {

    /**
     * 在一个事务中执行，异常时回滚
     */
    public static void executeWithTX(String key, Runnable runnable) {
        try (TXHandle handle = TX.required(key)) {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                handle.markRollback();
                throw e;
            }
        }
    }
}
