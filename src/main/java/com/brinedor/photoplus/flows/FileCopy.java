package com.brinedor.photoplus.flows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain byte copy of a file (no encryption change); the parent folder of the target is created.
 */
public class FileCopy {
    /** True when the whole file was copied; false on any failure, never throws. */
    public static boolean copy(String from, String to) {
        try {
            File parent = new File(to).getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
