/*
 * Reads device hardware facts: a network interface hardware address, the physical screen diagonal
 * in inches, and whether the screen has a notch or cutout. getMac gets the address by running a
 * shell cat of a sysfs file through catDeviceAddress, trying wlan0 first and eth0 only when the
 * first read yields null. isCutScreen reads window insets and the class loader from
 * UnityPlayer.currentActivity, so that activity must already be set when it is called.
 */
package me.torveza.emiria;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

import me.torveza.emiria.util.DeviceUtil;

public class Device {
    /**
     * Returns the trimmed first output line, or null when neither path produces one;
     * catDeviceAddress reports both an IOException and empty output as null, so both cases reach
     * the eth0 fallback.
     */
    public static String getMac(){
        String strMac = null;
        String wlan0path = "cat /sys/class/net/wlan0/address ";
        strMac = catDeviceAddress(wlan0path);
        if(strMac!=null){
            strMac = strMac.trim();
        }else{
            // 用此路径如果读不到，就用另一个路径
            String eth0path = "cat /sys/class/net/eth0/address ";
            strMac = catDeviceAddress(eth0path);
            if(strMac!=null){
                strMac = strMac.trim();
            }else{
                Log.e("MAC","._.");
                strMac = null;
            }
        }
        return strMac;

    }

    /**
     * Runtime.exec splits the command on whitespace, so the trailing space in the callers' strings
     * has no effect; only the first line of standard output is read, and readLine gives null when
     * the process prints nothing.
     */
    private static String catDeviceAddress(String command) {
        String deviceAddress = null;
        try {
            Process p = Runtime.getRuntime().exec(command);
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            deviceAddress = input.readLine();
            input.close();
            // The process is destroyed right after its first line is read, whether or not it has
            // exited.
            p.destroy();
        } catch (IOException e) {
            e.printStackTrace();
            deviceAddress = null;
        }

        return deviceAddress;
    }

    /**
     * Gets the diagonal in inches by dividing the pixels on each axis by that axis's dots per inch
     * and applying Pythagoras. For example, 1080x2340 at 400 dpi on both axes gives 2.7 and 5.85
     * inches, and sqrt(7.29 + 34.2225) is about 6.44.
     */
    public static double getScreenSize(Context ctx) {
        Display dis = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // getMetrics reports the area available to the app, which can leave out system bars, so
        // getRealSize is looked up by reflection to get the full panel size; on any failure the
        // metrics sizes are kept.
        try {
            Point point = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(dis, point);
            width = point.x;
            height = point.y;
        } catch (Exception any) {
        }

        // Dividing an int by the float xdpi or ydpi gives floating-point division, so fractional
        // inches are not truncated.
        return Math.sqrt(Math.pow(width / dm.xdpi, 2) + Math.pow(height / dm.ydpi, 2));

    }

    /**
     * Returns false below API 26. From API 28 on, a platform-reported cutout counts first; if that
     * check does not return true, the vendor checks chosen through DeviceUtil decide.
     */
    public static boolean isCutScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                // Only the left safe inset is tested here; a cutout reported on another edge falls
                // through to the vendor checks below.
                if (cutout != null && cutout.getSafeInsetLeft() > 0) {
                    return true;
                }
            }

            // Each vendor branch reaches a class, property or feature through reflection or
            // PackageManager, and any exception, such as a missing class or method, gives false
            // instead of propagating.
            if (DeviceUtil.getInstance().isHuaWei()) {
                try {
                    ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
                    Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method mget = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                    return (boolean) mget.invoke(HwNotchSizeUtil);
                } catch (Exception any) {
                    return false;
                }
            } else if (DeviceUtil.getInstance().isMiui()) {
                try {
                    Class cls = Class.forName("android.os.SystemProperties");
                    Method mget = cls.getMethod("get", String.class, String.class);
                    // SystemProperties.get returns the empty default when the property is absent,
                    // and that compares unequal to "1", so the result is false.
                    return mget.invoke(cls, "ro.miui.notch", "").equals("1");
                } catch (Exception any) {
                    return false;
                }
            } else if (DeviceUtil.getInstance().isVivo()) {
                try {
                    Class ftFeature = Class.forName("android.util.FtFeature");
                    Method mget = ftFeature.getMethod("isFeatureSupport", int.class);
                    // isFeatureSupport is invoked as a static method, so the receiver is null.
                    return (boolean) mget.invoke(null, 0x00000020);
                } catch (Exception any) {
                    return false;
                }
            } else if (DeviceUtil.getInstance().isOppo()) {
                try {
                    return UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                } catch (Exception any) {
                    return false;
                }
            }
        }

        return false;
    }
}
