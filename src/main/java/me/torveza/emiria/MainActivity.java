/*
 * Serves as the Unity host activity and supplies static helpers that the Unity side can call.
 * onCreate asks the window for the highest refresh rate display mode, and onNewIntent forwards an
 * incoming URI to the Unity object GlobalScript through SetHandleScheme. openInOther shares a file
 * with a send intent, copyToInternal copies content from a URI into a file, and CopyBundleChart
 * extracts the assets under Charts. The static helpers depend on UnityPlayer.currentActivity, and
 * openInOther is the only one that checks it for null.
 */
package me.torveza.emiria;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.torveza.emiria.util.IOUtil;

public class MainActivity extends UnityPlayerActivity {
    private static String TAG = "Emiria";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity.getDisplay needs API 30. With modes at 60, 90 and 120 Hz, maxRf becomes 90 and
        // then 120, and newID ends as the 120 Hz mode's id. The strict comparison keeps the first
        // of equal rates, and if no mode exceeds 60, newID stays 0, which the window treats as no
        // preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Pick the display mode with the highest refresh rate above 60 Hz
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            Display.Mode[] modes = getDisplay().getSupportedModes();
            float maxRf = 60;
            int newID = 0;
            for (Display.Mode mode : modes) {
                if (maxRf < mode.getRefreshRate()) {
                    maxRf = mode.getRefreshRate();
                    newID = mode.getModeId();
                }
            }
            params.preferredDisplayModeId = newID;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The data URI is used first; when it is null or empty, the first clip item's URI is used,
        // and the method returns without messaging Unity if that is empty too.
        Uri u = intent.getData();
        String uri = u != null ? u.toString() : null;
        Log.i(TAG, "unhandle, path is " + uri);
        if (TextUtils.isEmpty(uri)) {
            ClipData clip = intent.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                Uri clipUri = clip.getItemAt(0).getUri();
                uri = clipUri != null ? clipUri.toString() : null;
            }
            Log.i(TAG, "unhandle, clip is " + uri);
            if (TextUtils.isEmpty(uri)) {
                return;
            }
        }
        // Sends the URI string to the method SetHandleScheme on the Unity GameObject named
        // GlobalScript.
        UnityPlayer.UnitySendMessage("GlobalScript", "SetHandleScheme", uri);
    }

    /**
     * The work is posted to the UI thread, and a path that does not exist is ignored without any
     * feedback.
     */
    public static void openInOther(final String filePath) {
        if (UnityPlayer.currentActivity == null) return;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File f = new File(filePath);
                if (!f.exists()) return;

                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Intent.ACTION_SEND);
                // From API 24 on, the file is exposed as a content URI through FileProvider with
                // this authority, and the read-permission flag lets the receiving app open it;
                // older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, "me.torveza.emiria.provider", f);
                    i.setDataAndType(fileUri, "application/*");
                    i.putExtra(Intent.EXTRA_STREAM, fileUri);
                } else {
                    Uri fileUri = Uri.fromFile(f);
                    i.setDataAndType(fileUri, "application/*");
                    i.putExtra(Intent.EXTRA_STREAM, fileUri);
                }
                // startActivity throws when no app accepts the send intent, and that case shows a
                // toast instead.
                try {
                    UnityPlayer.currentActivity.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(UnityPlayer.currentActivity, "No app can handle the file", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * fromFilePath is parsed as a URI and opened through ContentResolver, so it can be a content
     * URI. Returns true only after the whole stream has been written. Any existing destination is
     * deleted first, and the parent directories are created.
     */
    public static boolean copyToInternal(String fromFilePath, String toFilePath) {
        Uri srcUri = Uri.parse(fromFilePath);
        InputStream is = null;
        OutputStream os = null;
        boolean result = false;
        try {
            File destFile = new File(toFilePath);
            if (destFile.exists())
                destFile.delete();

            destFile.getParentFile().mkdirs();
            is = UnityPlayer.currentActivity.getApplicationContext().getContentResolver().openInputStream(srcUri);
            // available is only an estimate, so the logged size can differ from the number of
            // bytes actually copied.
            Log.d(TAG, "saf total bytes: " + is.available());
            byte[] buffer = new byte[4096];
            os = new FileOutputStream(destFile);

            int read;
            // Copying stops when read returns zero or -1.
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "asf copy failed", e);
            result = false;
        } finally {
            // Both streams are closed here on success and on failure, and errors from close are
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignore) {
                }
            }
        }

        return result;
    }

    /**
     * Copies each entry under assets/Charts into outputDir and skips names already present there.
     * The existence check concatenates outputDir and fileName directly, so outputDir needs a
     * trailing separator: "/data/x/" plus "a.zip" gives "/data/x/a.zip". The false returned by a
     * failed copyAssets is ignored, and only an IOException from list ends the loop early.
     */
    public static void CopyBundleChart(String outputDir) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        // 获取assets管理对象
        AssetManager aManager = context.getAssets();
        try {
            // 获取assets目录下的一级资源文件的名称，仅仅是目录和文件的名称
            String[] files = aManager.list("Charts");
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i];
                File fileP = new File(outputDir + fileName);

                if (fileP.exists()) {
                    continue;
                } else {
                    IOUtil.copyAssets(context, "Charts", fileName, outputDir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
