/*
 * Reads an asset of the running application fully into memory in 8 KB chunks, then decodes the
 * collected bytes as UTF-8 text.
 */
package com.lorvelia.supreme.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TSDKResourceUtils {

    /**
     * The UTF-8 text of an asset file, or null when it cannot be read.
     */
    public static String readAssets2String(String assetPath) {
        try (InputStream in = TSDKAppUtils.getApp().getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding runs once, after every byte has been read, so a multi-byte character split
            // across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
