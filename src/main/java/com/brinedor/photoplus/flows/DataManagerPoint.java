/*
 * Runs one data or account operation per flow step, chosen by the method parameter, and hands its
 * outcome to later steps through flow box variables. The args parameter names the input variables,
 * comma-separated when a case needs several, and the result parameter names where outputs go. Most
 * cases call the DatabaseManager singleton, while others read RP.Data counters or call
 * FirebaseAuth directly. Cases that finish in a callback set asyn and continue the flow from that
 * callback. The rest fall through to the single notifyFlowContinue at the end of run, so each case
 * continues the flow from exactly one place.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AuthApiErrorException;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.AuthResult;

public class DataManagerPoint extends FlowPoint {
    /**
     * These are the parameter keys read from params. A method name that matches no case is not an
     * error: run only logs it and continues the flow.
     */
    static final String key_method = "method";
    static final String key_args = "args";
    static final String key_result = "result";

    @Override
    public void run(final FlowBox flowBox) throws Exception {
        String method = params.get(key_method);
        String args = params.get(key_args);
        // Every case that continues the flow from a callback must set this. If it stayed false,
        // the end of run would also continue the flow, before the result variable is written.
        boolean asyn = false;    //是否为异步调用

        DatabaseManager dm = DatabaseManager.getInstance();
        switch (method) {
            case "none": {
                break;
            }
            case "setUser": {
                // RP and the DatabaseManager both receive the same resolved user value, RP first.
                RP.init(flowBox.getVarString(args));
                dm.setUser(flowBox.getVarString(args));
                break;
            }
            case "udpateEmail": {
                Map<String, Object> email = new HashMap<>();
                email.put("email", flowBox.getVarString(args));
                asyn = true;
                // updateChildren writes only the email key under the user header node and leaves
                // that node's other children as they are.
                DatabaseManager.getInstance().getUserHeaderNode().updateChildren(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The result variable gets 1 or 0 from task.isSuccessful(). The flow resumes only
                        // here, not at the end of run.
                        flowBox.setValue(params.get(key_result), task.isSuccessful() ? 1 : 0);
                        flowBox.notifyFlowContinue();
                    }
                });
                break;
            }
            case "createAlbum": {
                AlbumInfo info = dm.createAlbum(flowBox.getVarString(args));
                // The AlbumInfo object itself is stored, not a string, so later steps must read it
                // with getValue.
                flowBox.setValue(params.get(key_result), info);
                break;
            }
            case "deleteAlbum": {
                dm.deleteAlbum(flowBox.getVarString(args));
                break;
            }
            case "updateAlbumName": {
                // Cases that split args expect at least that many comma-separated variable names,
                // and too few names throws ArrayIndexOutOfBoundsException out of run. For args
                // "x,y", a[0] is x and a[1] is y, and each is resolved through getVarString.
                String[] a = args.split(",");
                dm.updateAlbumName(flowBox.getVarString(a[0]), flowBox.getVarString(a[1]));
                break;
            }
            case "updateAlbumIcon": {
                String[] a = args.split(",");
                dm.updateAlbumIcon(flowBox.getVarString(a[0]), flowBox.getVarString(a[1]));
                break;
            }
            case "updateAlbumPwd": {
                String[] a = args.split(",");
                dm.updateAlbumPwd(flowBox.getVarString(a[0]), flowBox.getVarString(a[1]));
                break;
            }
            case "albumsUnlock": {
                dm.albumsUnlock();
                break;
            }
            case "deleteFileByIds": {
                String[] a = args.split(",");
                // The first name is read with getValue rather than getVarString because it must
                // hold a List object, not text. The raw cast accepts any List.
                dm.deleteFileByIds((List) flowBox.getValue(a[0]), flowBox.getVarString(a[1]));
                break;
            }
            case "moveFileByIds": {
                String[] a = args.split(",");
                dm.moveFileByIds((List) flowBox.getValue(a[0]), flowBox.getVarString(a[1]), flowBox.getVarString(a[2]));
                break;
            }
            case "importFile": {
                // The variable must hold a FileInfo, or the cast throws ClassCastException.
                dm.importFile((FileInfo) flowBox.getValue(args));
                break;
            }
            case "updateFileIsSynced": {
                dm.updateFileIsSynced(flowBox.getVarString(args));
                break;
            }
            case "getServerTime": {
                asyn = true;
                dm.getServerTime(new DatabaseManager.ObjectListener() {
                    @Override
                    public void block(Object l1, Object l2) {
                        // The listener delivers the time boxed in l1, and a null l1 would throw
                        // NullPointerException on unboxing. A value of 0 counts as no server time,
                        // so block(0L, x) stores System.currentTimeMillis() instead.
                        long timestamp = (Long) l1;
                        if (timestamp != 0) {
                            flowBox.setValue(params.get(key_result), timestamp);
                        } else {
                            flowBox.setValue(params.get(key_result), System.currentTimeMillis());
                        }
                        flowBox.notifyFlowContinue();
                    }
                });
                break;
            }
            case "upgradeUserFromFreeToTrail": {
                dm.upgradeUserFromFreeToTrail();
                break;
            }
            case "statFileData": {
                // Only file_count is handled. Any other args value leaves the result variable
                // unchanged, and the flow still continues.
                switch (args) {
                    case "file_count": {
                        flowBox.setValue(params.get(key_result), RP.Data.get_stat_file_count());
                        break;
                    }
                }
                break;
            }
            case "signUpWithEmail": {
                String[] a = args.split(",");
                // The third name controls save_photo. Only a value equal to "true", ignoring case,
                // enables it, so "TRUE" does and "yes" or an empty value does not.
                boolean save_photo = "true".equalsIgnoreCase(flowBox.getVarString(a[2]));
                asyn = true;
                dm.signUpWithEmail(flowBox.getVarString(a[0]), flowBox.getVarString(a[1]), save_photo, new DatabaseManager.Listener() {
                    @Override
                    public void block(DatabaseManager.ErrorType type) {
                        flowBox.log("DataManager signUpWithEmail :%s", type);
                        if (type == DatabaseManager.ErrorType.NONE) {
                            // The result here is the string "1" or "0", unlike the integer 1 or 0
                            // that udpateEmail stores.
                            flowBox.setValue(params.get(key_result), "1");
                        } else {
                            flowBox.setValue(params.get(key_result), "0");
                        }
                        flowBox.notifyFlowContinue();
                    }
                });
                break;
            }
            case "createUserByEmail": {
                asyn = true;
                final String[] a = args.split(",");
                final String username=flowBox.getVarString(a[0]);
                String userpwd=flowBox.getVarString(a[1]);
                // The result parameter must hold two names: the first gets the status and the
                // second the new user's UID. With result "s,u", s receives "1" and u receives the
                // UID on success.
                final String[] results = params.get(key_result).split(",");
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(username,userpwd)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            flowBox.setValue(results[0], "1");
                            flowBox.setValue(results[1],task.getResult().getUser().getUid());
                        } else {
                            // On failure only results[0] is written: the exception's getErrorCode()
                            // (AuthApiErrorException: a()) code for the two listed types, or "0" for
                            // anything else.
                            Exception ex = task.getException();
                            if (ex instanceof FirebaseAuthException){
                                FirebaseAuthException firebaseAuthEx=(FirebaseAuthException) ex;
                                flowBox.setValue(results[0],firebaseAuthEx.getErrorCode());
                                flowBox.log("error code:%s  msg:%s",firebaseAuthEx.getErrorCode(),firebaseAuthEx.getMessage());
                            }else if (ex instanceof AuthApiErrorException) {
                                AuthApiErrorException firebaseAuthEx = (AuthApiErrorException) ex;
                                flowBox.setValue(results[0], firebaseAuthEx.a());
                                flowBox.log("error code:%s  msg:%s",firebaseAuthEx.a(),firebaseAuthEx.getMessage());
                            }else {
                                flowBox.setValue(results[0], "0");
                                flowBox.log("error  msg:%s",ex);
                            }
                        }
                        flowBox.notifyFlowContinue();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        flowBox.log("error  msg:%s",e);
                    }
                });
                break;
            }
            case "loginByEmail": {
                asyn = true;
                final String[] a = args.split(",");
                String userMail=flowBox.getVarString(a[0]);
                String userPwd=flowBox.getVarString(a[1]);
                // The result uses the same two-name layout as createUserByEmail: status first, UID
                // second.
                final String[] results = params.get(key_result).split(",");
                FirebaseAuth.getInstance().signInWithEmailAndPassword(userMail,userPwd).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            flowBox.setValue(results[0], "1");
                            flowBox.setValue(results[1], task.getResult().getUser().getUid());
                        } else {
                            Exception ex = task.getException();
                            if (ex instanceof FirebaseAuthException){
                                FirebaseAuthException firebaseAuthEx=(FirebaseAuthException) ex;
                                flowBox.setValue(results[0],firebaseAuthEx.getErrorCode());
                                NLog.i("error code:%s  msg:%s",firebaseAuthEx.getErrorCode(),firebaseAuthEx.getMessage());
                            }else if (ex instanceof FirebaseAuthInvalidUserException){
                                FirebaseAuthInvalidUserException firebaseAuthEx=(FirebaseAuthInvalidUserException) ex;
                                // This case is reported as 500, which differs from "0" and from
                                // the getErrorCode() codes.
                                flowBox.setValue(results[0], 500);
                                NLog.i("error   msg:%s",firebaseAuthEx.getMessage());
                            }else {
                                NLog.i("error  msg:%s",ex);
                                flowBox.setValue(results[0], "0");
                            }
                        }
                        flowBox.notifyFlowContinue();
                    }
                });
                break;
            }
            case "deleteAllCloudFiles": {
                dm.deleteCloudFile(flowBox.getVarString(args),new DatabaseManager.ObjectListener() {
                    @Override
                    public void block(Object l1, Object l2) {
                        // l1 must be a Boolean, and it is stored as is in the result variable.
                        boolean result = (Boolean) l1;
                        flowBox.setValue(params.get(key_result), result);
                        flowBox.notifyFlowContinue();
                    }
                });
                // Setting asyn after the call is enough, because it is read only at the end of
                // run.
                asyn = true;
                break;
            }
            case "checkUserState": {
                //0: within limits, 1: synced file count limit reached, 2: synced total size limit reached
                int stat;
                // The count limit is checked first, so when both limits are reached the result is
                // 1. For example, 100 synced files against a maximum of 100 gives 1 whatever the
                // total size.
                if (RP.Data.get_stat_file_synced_count() >= RP.Data.get_max_file_count()) {
                    stat = 1;
                } else {
                    if (RP.Data.get_stat_totle_file_synced_size() >= RP.Data.get_max_totle_file_size()) {
                        stat = 2;
                    } else {
                        stat = 0;
                    }
                }
                flowBox.setValue(params.get(key_result), stat);
                break;
            }
            case "updateAllFielsUnSync": {
                // Flows must use the case label updateAllFielsUnSync exactly as written to reach
                // this call.
                dm.updateAllFieldsUnSync();
                break;
            }
            case "deleteAllFiles": {
                // Both listener arguments are ignored, so the flow continues after the delete
                // whatever the listener reports.
                dm.deleteAllFiles(new DatabaseManager.ObjectListener() {
                    @Override
                    public void block(Object l1, Object l2) {
                        flowBox.notifyFlowContinue();
                    }
                });
                asyn = true;
                break;
            }
            case "deleteGradeDownFile": {
                // The ok flag is ignored, and the flow continues either way.
                dm.deleteGradeDownFile(new DatabaseManager.BoolListener() {
                    @Override
                    public void block(boolean ok) {
                        flowBox.notifyFlowContinue();
                    }
                });
                asyn = true;
                break;
            }
        }

        // This is logged for every method, including unmatched ones. For asynchronous cases it
        // runs before the callback has written any result.
        flowBox.log("DataManager.%s execute", method);
        //如果不是异步,则让数据继续流
        if (!asyn) {
            flowBox.notifyFlowContinue();
        }
    }
}
