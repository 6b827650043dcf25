package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.FileImport;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.model.FileInfo;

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
        FileImport.creaeteThumbnail(file.path, thumb);
        if (!FileEnDecrypt.encryptVideo(file.path, uid)) {
            flowBox.error();
            return;
        }
        FileEnDecrypt.encryptVideo(thumb, uid);
        flowBox.notifyFlowContinue();
    }
}
