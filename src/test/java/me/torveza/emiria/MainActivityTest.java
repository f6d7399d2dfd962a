/*
 * Robolectric tests of MainActivity: which display mode it prefers, how opened links and shared
 * URIs reach the game, sharing a file through the FileProvider, copying a picked URI into internal
 * storage and unpacking bundled charts from assets. Most tests build a fresh activity with
 * setup(), then call its static helpers and check the result on that activity, its files or its
 * started intents. Messages to the game are read back from log lines tagged Unity. The @Before
 * hook runs first so URIs resolve against each test's own data dir.
 */
package me.torveza.emiria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDisplayManager.ModeBuilder.modeBuilder;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.torveza.emiria.util.IOUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * FileProvider caches its roots in a static map for the process, but each Robolectric test
     * has a data dir of its own, so the cache is emptied before each test.
     */
    @Before
    public void forgetProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library has no field of this name,
        // which fails every test at setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every mode has the same 1080x2340 size, so only the refresh rate tells them apart.
     */
    private static Display.Mode mode(int id, float hz) {
        return modeBuilder(id).setWidth(1080).setHeight(2340).setRefreshRate(hz).build();
    }

    /**
     * Modes are registered before the activity is built, and the result is the
     * preferredDisplayModeId the activity leaves on its window attributes.
     */
    private static int preferredModeWith(Display.Mode... modes) {
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, modes);
        return start().getWindow().getAttributes().preferredDisplayModeId;
    }

    @Test
    public void prefersFastestModeAbove60Hz() {
        // The fastest rate, 120 Hz, wins. Of the two 120 Hz modes the lower id, 3, is expected, so
        // a tie goes to the mode listed first.
        assertEquals(3, preferredModeWith(
                mode(1, 60),
                mode(2, 90),
                mode(3, 120),
                mode(4, 120)));
        // With no mode above 60 Hz, 0 is expected, which in the window attributes means no
        // preferred mode.
        assertEquals(0, preferredModeWith(
                mode(5, 60),
                mode(6, 50)));
    }

    private static List<String> sentToGame(Intent intent) {
        // The log is cleared first, so only lines from this activity and its new intent are
        // returned. Each entry reads GameObject.Method(message).
        ShadowLog.clear();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        game.newIntent(intent);
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void handedInLinkOrClipGoesToGame() {
        // A VIEW intent hands its data URI to GlobalScript.SetHandleScheme unchanged.
        assertEquals(List.of("GlobalScript.SetHandleScheme(emiria://chart/1)"),
                sentToGame(new Intent(Intent.ACTION_VIEW, Uri.parse("emiria://chart/1"))));

        Intent shared = new Intent(Intent.ACTION_SEND);
        // For SEND, the URI is taken from the intent's ClipData rather than from its data.
        shared.setClipData(ClipData.newRawUri("chart", Uri.parse("content://other/chart.zip")));
        assertEquals(List.of("GlobalScript.SetHandleScheme(content://other/chart.zip)"), sentToGame(shared));

        // A SEND with no clip sends nothing to the game.
        assertTrue(sentToGame(new Intent(Intent.ACTION_SEND)).isEmpty());

        Intent text = new Intent(Intent.ACTION_SEND);
        // A clip holding only text, with no URI, also sends nothing.
        text.setClipData(ClipData.newPlainText("note", "just some text"));
        assertTrue(sentToGame(text).isEmpty());
    }

    @Test
    public void sharesFileThroughProvider() throws Exception {
        MainActivity game = start();
        File chart = new File(game.getFilesDir(), "out/chart.zip");
        chart.getParentFile().mkdirs();
        Files.write(chart.toPath(), new byte[] {1, 2, 3});

        MainActivity.openInOther(chart.getPath());
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("content://me.torveza.emiria.provider/files/out/chart.zip", sent.getData().toString());
        assertEquals(sent.getData(), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A path to a file that does not exist starts no activity.
        MainActivity.openInOther(new File(game.getFilesDir(), "missing.zip").getPath());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void shareWithNoTakerShowsToast() throws Exception {
        MainActivity game = start();
        // With MainActivity removed and activity checks turned on, no component resolves the SEND
        // intent, so starting it throws. The test expects the toast text instead.
        shadowOf(game.getPackageManager()).removeActivity(new ComponentName(game, MainActivity.class));
        shadowOf(game.getApplication()).checkActivities(true);
        File chart = new File(game.getCacheDir(), "chart.zip");
        Files.write(chart.toPath(), new byte[] {1});

        MainActivity.openInOther(chart.getPath());
        assertEquals("No app can handle the file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyToInternalReplacesDestination() throws Exception {
        MainActivity game = start();
        File source = new File(game.getFilesDir(), "picked.zip");
        Files.write(source.toPath(), "picked".getBytes(StandardCharsets.UTF_8));
        Uri picked = FileProvider.getUriForFile(game, "me.torveza.emiria.provider", source);
        File dest = new File(game.getFilesDir(), "new/dir/chart.zip");

        // The first copy has to create the missing new/dir parents.
        assertTrue(MainActivity.copyToInternal(picked.toString(), dest.getPath()));
        Files.write(dest.toPath(), "older and longer".getBytes(StandardCharsets.UTF_8));
        // Copying over the longer "older and longer" must leave exactly the 6 bytes "picked", with
        // no leftover tail, so the destination is replaced rather than written over in place.
        assertTrue(MainActivity.copyToInternal(picked.toString(), dest.getPath()));
        assertEquals("picked", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));

        // A file URI to a file that does not exist makes the copy return false.
        assertFalse(MainActivity.copyToInternal(Uri.fromFile(new File(game.getFilesDir(), "gone")).toString(), dest.getPath()));
    }

    @Test
    public void bundledChartsAreExtractedOnce() throws Exception {
        MainActivity game = start();
        String[] charts = game.getAssets().list("Charts");
        // A non-empty Charts folder is needed, or the byte comparisons below check nothing.
        assertTrue(charts.length > 0);
        File dir = new File(game.getFilesDir(), "charts");

        // The directory is passed with a trailing separator, and each asset is expected byte for
        // byte under its own name.
        MainActivity.CopyBundleChart(dir.getPath() + File.separator);
        for (String name : charts) {
            try (InputStream asset = game.getAssets().open("Charts/" + name)) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(dir, name).toPath()));
            }
        }

        File kept = new File(dir, charts[0]);
        // After the first extracted chart is overwritten, a second extraction must keep "mine", so
        // files that already exist are skipped.
        Files.write(kept.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        MainActivity.CopyBundleChart(dir.getPath() + File.separator);
        assertEquals("mine", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));

        // An asset name that is not in Charts makes copyAssets return false.
        assertFalse(IOUtil.copyAssets(game, "Charts", "no-such-chart", dir.getPath()));
    }
}
