/*
 * Round-trips FileEnDecrypt's byte, file and string encryption with one uid and shows that another
 * uid does not bring back the plaintext. Test data come from a fixed-seed Random, so every run
 * uses the same bytes.
 */
package com.brinedor.photoplus.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric: a JVM loads libendecrypt into one class loader only, and the app's other
// tests reach FileEnDecrypt from the Robolectric sandbox.
@RunWith(RobolectricTestRunner.class)
public class FileEnDecryptTest {
    private static final String UID = "uid-alice";
    private static final String OTHER = "uid-bob";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Seed 7 makes every call with the same n return the same bytes.
     */
    private static byte[] data(int n) {
        byte[] b = new byte[n];
        new Random(7).nextBytes(b);
        return b;
    }

    @Test public void bytesDecryptOnlyWithTheSameUid() {
        byte[] plain = data(5000);
        byte[] enc = FileEnDecrypt.encryptByte(plain, UID);
        // The ciphertext is exactly as long as the plaintext, so no header or padding is added.
        assertEquals(plain.length, enc.length);
        assertFalse(Arrays.equals(plain, enc));
        assertArrayEquals(plain, FileEnDecrypt.decryptByte(enc, UID));
        assertFalse(Arrays.equals(plain, FileEnDecrypt.decryptByte(enc, OTHER)));
    }

    @Test public void videoFileIsEncryptedAndDecryptedInPlace() throws Exception {
        byte[] plain = data(200_000); // more than one 64 KiB block
        File f = tmp.newFile("v.mp4");
        Files.write(f.toPath(), plain);

        assertTrue(FileEnDecrypt.encryptVideo(f.getAbsolutePath(), UID));
        byte[] enc = Files.readAllBytes(f.toPath());
        assertEquals(plain.length, enc.length);
        assertFalse(Arrays.equals(plain, enc));

        // Decrypting with the wrong uid still returns true and rewrites the file, just not back to
        // the plaintext. The boolean reports that the file was processed, not that the uid
        // matched.
        assertTrue(FileEnDecrypt.decryptVideo(f.getAbsolutePath(), OTHER));
        assertFalse(Arrays.equals(plain, Files.readAllBytes(f.toPath())));

        // The ciphertext is restored first, because the wrong-uid pass overwrote the file.
        Files.write(f.toPath(), enc);
        assertTrue(FileEnDecrypt.decryptVideo(f.getAbsolutePath(), UID));
        assertArrayEquals(plain, Files.readAllBytes(f.toPath()));

        // A path that does not exist gives false.
        assertFalse(FileEnDecrypt.encryptVideo(new File(tmp.getRoot(), "missing").getAbsolutePath(), UID));
    }

    @Test public void stringsRoundTripWithTheSameUid() {
        String s = "相册 album 1";
        String enc = FileEnDecrypt.encryptStr(s, UID);
        assertNotEquals(s, enc);
        assertEquals(s, FileEnDecrypt.decryptStr(enc, UID));
        assertNotEquals(s, FileEnDecrypt.decryptStr(enc, OTHER));
        // encryptStr2 takes no uid, and its output differs from encryptStr with UID.
        assertNotEquals(FileEnDecrypt.encryptStr2(s), enc);
    }
}
