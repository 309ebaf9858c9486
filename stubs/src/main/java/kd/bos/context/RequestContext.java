// Stand-in for the platform's kd.bos API: the current request; its user is the store's "user".
package kd.bos.context;

import stubs.Store;

public class RequestContext {
    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Store.getDb().getLong("user");
    }
}
