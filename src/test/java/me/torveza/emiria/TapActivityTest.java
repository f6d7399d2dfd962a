/*
 * Robolectric tests of the privacy gate shown at launch and of its two ways out. The manifest's
 * launcher activity shows Start and Exit buttons and starts nothing on its own. A tap on Start
 * records hasAcceptPivacy as true in the "is" preferences and opens MainActivity, and once that
 * flag is stored, the gate opens MainActivity right after setup. A tap on Exit kills the app's own
 * process.
 */
package me.torveza.emiria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TapActivityTest {
    /** Starts the app as a launcher does, from the manifest's MAIN/LAUNCHER activity. */
    @Test
    public void launcherOpensPrivacyGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest. If none
        // is declared, launch is null and the next line throws; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity gate = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        Button start = gate.findViewById(R.id.imgbtn_start);
        Button end = gate.findViewById(R.id.imgbtn_end);
        // isShown is only true when the activity is visible, hence visible() in the builder above.
        assertTrue(start.isShown() && end.isShown());
        assertEquals("Start", start.getText().toString());
        assertEquals("Exit", end.getText().toString());
        // With no acceptance stored, the gate opens nothing until a button is tapped.
        assertNull(shadowOf(gate).getNextStartedActivity());
        // Printed to standard output so the test run shows which class and title the launcher
        // resolved to.
        System.out.println("Opened " + launcher.getSimpleName() + " (" + gate.getTitle() + ") with buttons "
                + start.getText() + " and " + end.getText());
    }

    @Test
    public void startStoresAcceptanceAndOpensGame() {
        TapActivity gate = Robolectric.buildActivity(TapActivity.class).setup().get();
        gate.findViewById(R.id.imgbtn_start).performClick();

        // The default of false means the test fails if the click stored nothing.
        assertTrue(gate.getSharedPreferences("is", Context.MODE_PRIVATE).getBoolean("hasAcceptPivacy", false));
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedAcceptanceOpensGameAtOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences("is", Context.MODE_PRIVATE)
                .edit().putBoolean("hasAcceptPivacy", true).commit();
        TapActivity gate = Robolectric.buildActivity(TapActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endKillsProcess() {
        TapActivity gate = Robolectric.buildActivity(TapActivity.class).setup().get();
        gate.findViewById(R.id.imgbtn_end).performClick();

        // ShadowProcess records the pid passed to killProcess instead of ending the JVM, so the
        // test survives and can check that its own pid was killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
