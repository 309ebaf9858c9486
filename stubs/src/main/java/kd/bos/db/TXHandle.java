// Stand-in for the platform's kd.bos API: a rollback puts the store back as it was when the
// transaction began.
package kd.bos.db;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.Store;

public class TXHandle implements AutoCloseable {
    private final DynamicObject snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
