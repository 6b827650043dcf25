package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Deletes files: "files" names a variable holding one path, or a List or array of paths. Missing
 * files and null entries are skipped; the flow always continues.
 */
public class FileDelete extends FlowPoint {
    static final String key_files = "files";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        Object files = flowBox.getValue(params.get(key_files));
        List<Object> paths = new ArrayList<Object>();
        if (files instanceof List) {
            synchronized (files) {
                paths.addAll((List) files);
            }
        } else if (files instanceof Object[]) {
            paths.addAll(Arrays.asList((Object[]) files));
        } else if (files != null) {
            paths.add(files);
        }
        for (Object path : paths) {
            if (path != null && new File(path.toString()).delete()) {
                flowBox.log("deleted %s", path);
            }
        }
        flowBox.notifyFlowContinue();
    }
}
