package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.ImportTask;
import com.brinedor.photoplus.model.FileInfo;

import java.io.IOException;

/**
 * For a plain file already in the vault ("file", a FileInfo whose path is its vault path, e.g. a
 * camera shot): writes its thumbnail, then encrypts both in place with "userid", as an import
 * does. Fails (onerror) when the file can't be encrypted.
 */
public class EncryptInPlace extends FlowPoint {
    static final String key_file = "file";
    static final String key_userid = "userid";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        FileInfo file = (FileInfo) flowBox.getValue(params.get(key_file));
        String uid = flowBox.getVarString(params.get(key_userid));
        String thumb = RP.Local.getLocalThumbFilePath(file);
        try {
            ImportTask.seal(file.path, file.path, thumb, uid);
        } catch (IOException e) {
            flowBox.error();
            return;
        }
        flowBox.notifyFlowContinue();
    }
}
