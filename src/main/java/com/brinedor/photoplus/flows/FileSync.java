package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;

import java.util.concurrent.CountDownLatch;

/**
 * Moves one vault file to or from the cloud storage (DatabaseManager.syncOneFile / downOneFile).
 * "file" names the FileInfo variable. With "method" = check, "result" gets "up" or "down" when
 * the automatic sync may move it now, else "none" (fake-PIN vault, auto-sync off, no network,
 * mobile data with "Wi-Fi only", cloud quota full for an upload, or nothing to move). With
 * "method" = transfer, "result" gets 2 when done, 1 on failure. A transfer holds the flow's
 * thread until it ends, so requests that arrive in a burst queue behind it.
 */
public class FileSync extends FlowPoint {
    static final String key_method = "method";
    static final String key_file = "file";
    static final String key_result = "result";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        final FileInfo info = (FileInfo) flowBox.getValue(params.get(key_file));
        Object result;
        if ("transfer".equals(params.get(key_method))) {
            result = transfer(info);
        } else {
            result = "none";
            if (!RP.Data.isMockUser() && RP.Data.user.enableAutoSync && RP.NetState.isValide()
                    && (!RP.Data.user.enableOnlyWifiSync || RP.NetState.isWifi())) {
                if (info.isNeedUpload() && RP.Data.getSyncV() == RP.Data.SYNC_OK) {
                    result = "up";
                } else if (info.isNeedDownload()) {
                    result = "down";
                }
            }
        }
        flowBox.setValue(params.get(key_result), result);
        flowBox.notifyFlowContinue();
    }

    /** Codes of the DatabaseManager listener: 0 progress, 1 error, 2 done; the first end wins. */
    static int transfer(final FileInfo info) throws InterruptedException {
        final CountDownLatch end = new CountDownLatch(1);
        final int[] code = new int[1];
        DatabaseManager.ObjectListener listener = new DatabaseManager.ObjectListener() {
            @Override
            public void block(Object what, Object value) {
                int c = (Integer) what;
                synchronized (code) {
                    if (c == RP.CK.K_PROGRESS || end.getCount() == 0) return;
                    code[0] = c;
                    end.countDown();
                }
            }
        };
        boolean up = !info.isSynced;
        if (up) {
            DatabaseManager.getInstance().syncOneFile(info, listener);
        } else {
            DatabaseManager.getInstance().downOneFile(info, listener);
        }
        end.await();
        // Like the preview's manual upload: a queued request for the same file now finds it synced.
        if (up && code[0] == RP.CK.K_SUCCESS) info.isSynced = true;
        return code[0];
    }
}
