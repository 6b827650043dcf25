/*
 * Checks that FileImportPoint, given the unset $none as its import data, puts 2 into $over, and
 * that FileOut then writes that value to the path passed to execute. Running it twice shows the
 * point can serve a second run.
 */
package com.brinedor.photoplus.flows;

import static org.junit.Assert.assertEquals;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileImportPointTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** No import stack at all is an empty one ("2"), not a failure that leaves the point busy. */
    @Test public void noStackIsAnEmptyStackTwice() throws Exception {
        File over = new File(tmp.getRoot(), "over");
        FlowBox box = FlowFactory.parse(null, "flow REQ_PHOTO_IMPORT_EXEC\n: FileImportPoint\n    data = $none\n"
                + "    over = $over\n: FileOut\n    in = $over\n    filepath = $value\n");
        for (String name : new String[]{"first", "second"}) {
            File f = new File(tmp.getRoot(), name);
            // Each run writes to a new file, and the loop waits up to four seconds for the file to
            // get content.
            box.execute(f.getPath());
            for (int i = 0; i < 200 && f.length() == 0; i++) Thread.sleep(20);
            assertEquals(name, "2", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
    }
}
