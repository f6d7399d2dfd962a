/*
 * Robolectric tests of Device's static checks: notch detection chosen by maker, screen diagonal in
 * inches, and the MAC address read from the host's network files. Each test first builds a visible
 * MainActivity, then calls Device and compares against values it sets up or reads itself.
 */
package me.torveza.emiria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private static MainActivity startVisible() {
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void notchFromVendorCheck() {
        MainActivity game = startVisible();
        ShadowBuild.setManufacturer("OPPO");
        // With the maker set but no feature flag, no notch is expected; declaring the package
        // manager feature turns it on.
        assertFalse(Device.isCutScreen());
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(Device.isCutScreen());

        ShadowBuild.setManufacturer("Xiaomi");
        // For this maker the notch comes from the system property set to 1 instead.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(Device.isCutScreen());

        // A maker with no rule reports no notch, even though the feature and property set above
        // are still in place.
        ShadowBuild.setManufacturer("Google");
        assertFalse(Device.isCutScreen());
    }

    @Test
    public void screenSizeIsDiagonalInInches() {
        RuntimeEnvironment.setQualifiers("w360dp-h780dp-xxhdpi");
        MainActivity game = startVisible();

        // At xxhdpi, 360x780 dp is 1080x2340 px at 480 dpi, so the diagonal is hypot(360, 780) /
        // 160, about 859.07 / 160 = 5.37 inches, within 0.01.
        assertEquals(Math.hypot(360, 780) / 160, Device.getScreenSize(game), 0.01);
    }

    @Test
    public void macFromWlan0ElseEth0() throws Exception {
        startVisible();
        String expected = null;
        // Expected is the trimmed first line of the first readable, non-empty address file, wlan0
        // before eth0, or null when neither exists on the host.
        for (String nic : new String[] {"wlan0", "eth0"}) {
            File address = new File("/sys/class/net/" + nic + "/address");
            List<String> lines = address.canRead() ? Files.readAllLines(address.toPath()) : List.of();
            if (expected == null && !lines.isEmpty()) {
                expected = lines.get(0).trim();
            }
        }
        assertEquals(expected, Device.getMac());
    }
}
