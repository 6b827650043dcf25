/*
 * Takes one batch at a time off a queue kept in the flow box and imports it, resuming the flow
 * once per imported file and once when the batch ends. The "data" variable holds a list whose
 * elements are each a list of FileInfo: run removes the first element and hands it to FileImport,
 * while run0 does the same through FileCopyUtils. The "over" variable tells the next steps where
 * they are. It is "0" after a single file, with that file in "out", and "1" after the whole batch.
 * On an empty queue it is "2" from run and "1" from run0. The running field lets only one batch be
 * in progress per instance.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FileCopyUtils;
import com.brinedor.photoplus.common.FileImport;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileImportPoint extends FlowPoint {
    final String key_data = "data";
    final String key_userid = "userid";
    final String key_out = "out";
    final String key_over = "over";
    /**
     * True from the moment a batch is taken until its completion callback or an empty queue clears
     * it; a call made meanwhile returns at once without resuming the flow.
     */
    boolean running;

    /**
     * Copy-based variant of run with the same queue handling, except that over is "1" on an empty
     * queue and the completion callback also puts the full list of copied files in out.
     */
    public void run0(final FlowBox flowBox) throws Exception {
        List files = (List) flowBox.getValue(params.get(key_data));
        final String userId = (String) flowBox.getValue(params.get(key_userid));
        final String isover = params.get(key_over);

        if (!running) {
            running = true;
            List<FileInfo> newfs;
            if (files == null) files = new ArrayList();
            // Locking the list makes the emptiness check and the removal one step for any other
            // code that locks the same list.
            synchronized (files) {
                if (files == null || files.size() == 0) {
                    running = false;
                    flowBox.setValue(isover, "1");
                    flowBox.notifyFlowContinue();
                    return;
                }
                // Consumes the first batch, so the next call works on the next one.
                newfs = (List<FileInfo>) files.remove(0);
            }
            FileCopyUtils.instance().copyFiles(newfs, userId, new FileCopyUtils.FileCopyListener() {
                @Override
                public void fileCopySucceed(FileInfo f) {
                    flowBox.setValue(isover, "0");
                    flowBox.setValue(params.get(key_out), f);
                    try {
                        flowBox.notifyFlowContinue();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void fileCopyFailed() {
                }

                @Override
                public void fileCopyCompleted(ArrayList<FileInfo> files) {
                    running = false;
                    flowBox.setValue(isover, "1");
                    flowBox.setValue(params.get(key_out), files);
                    try {
                        flowBox.notifyFlowContinue();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void run(final FlowBox flowBox) throws Exception {
        List files = (List) flowBox.getValue(params.get(key_data));
        final String userId = (String) flowBox.getValue(params.get(key_userid));
        final String isover = params.get(key_over);
        flowBox.log("import file enter ");
        if (!running) {
            // Clears a cancel request left over from an earlier batch so this one is not stopped
            // at once.
            flowBox.remove("#bigvideo_cancel");
            flowBox.log("import file enter  not running ..");
            running = true;
            List<FileInfo> newfs;
            if (files == null) files = new ArrayList();
            synchronized (files) {
                if (files == null || files.size() == 0) {
                    running = false;

                    flowBox.setValue(isover, "2");
                    flowBox.notifyFlowContinue();
                    return;
                }
                newfs = (List<FileInfo>) files.remove(0);
            }
            flowBox.log("import file  ..exec improt");
            FileImport.importFiles(newfs, new FileImport.FileImportListener() {
                // Set for each file by onOneStart; decides whether progress and finish messages
                // are sent for the current file.
                boolean video_progress_view;

                @Override
                public void onFinish() {
                    running = false;
                    flowBox.setValue(isover, "1");
                    flowBox.remove("#bigvideo_cancel");
                    flowBox.notifyFlowContinue();
                }

                @Override
                public void onOneFinish(FileInfo f) {
                    flowBox.setValue(isover, "0");
                    flowBox.setValue(params.get(key_out), f);
                    // Resumes the flow for every imported file, so the next steps see out as a
                    // single FileInfo with over "0".
                    flowBox.notifyFlowContinue();
                    if (video_progress_view) {
                        MessageCenter.sendMessage(Event.REP_BIGVIDEO_IMPORT_FINISHED, f);
                    }
                }

                @Override
                public void onError(FileInfo f, Exception e) {
                    // A failed file is only logged; the flow is not resumed for it.
                    flowBox.log("import file:%s  error:%s", f.path, e);
                    if (video_progress_view) {
                        MessageCenter.sendMessage(Event.REP_BIGVIDEO_IMPORT_FINISHED, f);
                    }
                }

                @Override
                public boolean isCanceled() {

                    // Only the exact string "true" in the #bigvideo_cancel variable cancels.
                    boolean v = "true".equals(flowBox.getVarString("#bigvideo_cancel"));
                    if (v) {
                        flowBox.log("import isCanceled..");
                    }
                    return v;
                }

                @Override
                public void onOneStart(FileInfo f) {
                    // Videos with a size above 30 * 1024 = 30720 get progress messages; for
                    // example, a size of 40000 sets the flag and 20000 clears it.
                    if (f.isVideo() && f.size > 30 * 1024) {
                        video_progress_view = true;
                        MessageCenter.sendMessage(Event.REP_BIGVIDEO_IMPORT, f);
                    } else {
                        video_progress_view = false;
                    }
                }

                @Override
                public void onProgress(FileInfo f, int progress) {
                    if (video_progress_view) {
                        MessageCenter.sendMessage(Event.REP_BIGVIDEO_IMPORT_PROGRESS, progress);
                    }
                }
            });
        }
    }
}
