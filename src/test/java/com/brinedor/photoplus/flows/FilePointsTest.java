/*
 * Tests FileCopy.copy and the EncryptVideo and DecryptVideo flow points. In the scripts, onerror
 * jumps to a labelled step when a step fails, and goto end stops after success. FileOut writes a
 * literal to a path, which the test polls for as the sign that a run is over.
 */
package com.brinedor.photoplus.flows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePointsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void copyMakesTheFolderAndFailsQuietly() throws Exception {
        File from = tmp.newFile("a.bin");
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        Files.write(from.toPath(), data);
        File to = new File(tmp.getRoot(), "x/y/b.bin");
        // The folders x/y do not exist yet; copy creates them, and all 200000 bytes come through
        // unchanged.
        assertTrue(FileCopy.copy(from.getPath(), to.getPath()));
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
        // A missing source makes copy return false rather than throw.
        assertFalse(FileCopy.copy(new File(tmp.getRoot(), "none").getPath(), to.getPath()));
    }

    @Test public void encryptVideoUsesItsParamsAndFailsToOnerror() throws Exception {
        File in = tmp.newFile("v.mp4"), out = new File(tmp.getRoot(), "e.mp4"), flag = new File(tmp.getRoot(), "err");
        // Five blocks of 102400 bytes plus a 300-byte tail.
        byte[] data = new byte[5 * 102400 + 300];
        new Random(2).nextBytes(data);
        Files.write(in.toPath(), data);
        FlowBox box = FlowFactory.parse(null, "flow REQ_NONE\n: EncryptVideo\n    filein = $value[0]\n"
                + "    fileout = $value[1]\n    onerror err\n    goto end\nerr: FileOut\n    in = failed\n    filepath = $value[2]\n");
        box.execute(new String[]{in.getPath(), out.getPath(), flag.getPath()});
        // The second run has a missing input, so EncryptVideo fails and onerror sends it to err,
        // which writes "failed" into the flag file.
        box.execute(new String[]{new File(tmp.getRoot(), "none").getPath(), out.getPath() + "2", flag.getPath()});
        // the executions run in turn on the box's thread; the second one ends by writing the flag
        for (int i = 0; i < 200 && flag.length() < 6; i++) Thread.sleep(50);
        byte[] enc = Files.readAllBytes(out.toPath());
        // The encrypted file keeps the input length.
        assertEquals(data.length, enc.length);
        // Its first 102400 bytes equal the input's third block (bytes 204800 to 307199), so at
        // least that block is moved unchanged.
        assertArrayEquals(Arrays.copyOfRange(data, 2 * 102400, 3 * 102400), Arrays.copyOfRange(enc, 0, 102400));
        assertEquals("failed", new String(Files.readAllBytes(flag.toPath()), "UTF-8"));

        // DecryptVideo puts the blocks back: 5 blocks and a tail give the original, no more
        File back = new File(tmp.getRoot(), "d.mp4"), done = new File(tmp.getRoot(), "done");
        FlowFactory.parse(null, "flow REQ_NONE\n: DecryptVideo\n    filein = $value[0]\n    fileout = $value[1]\n"
                + ": FileOut\n    in = done\n    filepath = $value[2]\n").execute(new String[]{out.getPath(), back.getPath(), done.getPath()});
        // Waits for the four bytes of "done", which are written only after DecryptVideo has run.
        for (int i = 0; i < 200 && done.length() < 4; i++) Thread.sleep(50);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    }
}
