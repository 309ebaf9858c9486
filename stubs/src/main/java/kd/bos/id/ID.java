// Stand-in for the platform's kd.bos API: new unique ids.
package kd.bos.id;

import stubs.Store;

public class ID {
    public static String genStringId() {
        return String.valueOf(Store.genLongId());
    }
}
