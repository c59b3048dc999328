/*
 * Gives each installation one random UUID string. The first call creates a file holding it if
 * there is none, reads the file back and caches the text in a static field, so later calls skip
 * the disk.
 */
package com.welnemex.framework.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An identifier of this installation of the app: made once, kept in the app's files.
 */
public final class Installation {

    private static final String FILE_NAME = "INSTALLATION";
    private static String sId;

    private Installation() {
    }

    /**
     * synchronized, so two first calls can't each write a different UUID or both fill sId.
     */
    public static synchronized String id(Context context) {
        if (sId == null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                // The value comes from the file rather than the UUID just made, so the file stays
                // the single source of the identifier.
                FileInputStream in = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
                in.close();
                sId = new String(bytes, "UTF-8");
            } catch (IOException e) {
                // I/O failures surface as an unchecked RuntimeException and leave sId null, so the
                // next call tries again.
                throw new RuntimeException(e);
            }
        }
        return sId;
    }
}
