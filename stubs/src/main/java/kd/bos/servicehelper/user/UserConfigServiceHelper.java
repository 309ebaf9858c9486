// Stand-in for the platform's kd.bos API: a user's saved settings, the store's "settings".
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.Store;

public class UserConfigServiceHelper {
    public static String getSetting(long userId, String key) {
        DynamicObject settings = Store.getDb().getDynamicObject("settings");
        DynamicObject userSettings = settings == null ? null : settings.getDynamicObject(String.valueOf(userId));
        return userSettings == null ? null : userSettings.getString(key);
    }
}
