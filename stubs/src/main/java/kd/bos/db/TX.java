// Stand-in for the platform's kd.bos API: a transaction on the in-memory store.
package kd.bos.db;

public class TX {
    public static TXHandle required(String key) {
        return new TXHandle();
    }
}
