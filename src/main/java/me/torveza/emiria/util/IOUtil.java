/*
 * Extracts bundled asset files to storage. copyAssets opens the asset, replaces the destination
 * file and streams the bytes through copyFile, making up to three attempts.
 */
package me.torveza.emiria.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
    /**
     * Copies in 16 KiB chunks until read returns -1 and returns the byte count, which copyAssets
     * discards. The int total overflows for streams larger than about 2 GiB.
     */
    private static int copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;
        int total = 0;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total = total + read;
        }
        return total;
    }

    /**
     * Copies asset assetDir/fileName to outputDir/fileName. It makes up to 3 attempts, and each one
     * reopens the asset and replaces the destination. Returns true on the first success and false
     * after the third failure.
     */
    public static boolean copyAssets(Context context, String assetDir, String fileName, String outputDir) {
        Log.d("Emiria", "Extract assets " + assetDir);
        final int MAX_TRY = 3;

        int try_time = 0;

        File outputFolder = new File(outputDir);
        if (!outputFolder.exists())
            outputFolder.mkdirs();

        AssetManager aman = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        while (true) {
            try {
                is = aman.open(assetDir + "/" + fileName);
                File destFile = new File(outputDir, fileName);
                if (destFile.exists())
                    destFile.delete();

                os = new FileOutputStream(destFile);
                copyFile(is, os);
                os.flush();
                // Returning from inside the try still runs the finally block, so both streams are
                // closed after a success.
                return true;
            } catch (Exception e) {
                Log.e("Emiria", "Failed to copy asset file: " + assetDir, e);
                // The first and second failures make try_time 1 and 2 and loop again; the third
                // makes it 3, which breaks the loop, and the method returns false.
                if (++try_time >= MAX_TRY)
                    break;
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (Exception e) {
                    }

                if (os != null)
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
            }
        }

        return false;
    }
}
