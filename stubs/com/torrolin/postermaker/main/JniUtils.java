package com.torrolin.postermaker.main;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the app's native resource library, which is not part of this source: it returns
 * the bytes of the asset {@code name} exactly as stored (the plain placeholder art). It decodes
 * nothing.
 */
public class JniUtils {

    public static byte[] decryptResourceJNI(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
