/*
 * Reports whether Build.MANUFACTURER matches one of four fixed maker names, ignoring case, through
 * a single shared instance that holds no state.
 */
package me.torveza.emiria.util;

import android.os.Build;

/**
 * Tells the device's maker from Build.MANUFACTURER, compared ignoring case.
 */
public class DeviceUtil {
    private static final DeviceUtil INSTANCE = new DeviceUtil();

    public static DeviceUtil getInstance() {
        return INSTANCE;
    }

    public boolean isHuaWei() {
        return isMadeBy("HUAWEI");
    }

    /** Xiaomi's devices run MIUI. */
    public boolean isMiui() {
        return isMadeBy("Xiaomi");
    }

    public boolean isVivo() {
        return isMadeBy("vivo");
    }

    public boolean isOppo() {
        return isMadeBy("OPPO");
    }

    private boolean isMadeBy(String maker) {
        // Calling equalsIgnoreCase on the constant means a null MANUFACTURER gives false rather
        // than a NullPointerException.
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
