/*
 * Performs a Firebase Authentication operation chosen by the method parameter. Arguments arrive as
 * comma-separated variable names in args, and outputs go to the comma-separated variables named in
 * result. As in DataManagerPoint, asyn marks the cases that continue the flow from a callback, so
 * the end of run does not continue it as well.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import android.support.v7.app.AppCompatActivity;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ProviderQueryResult;

//Firebase 授权点
public class FBAuth extends FlowPoint{
    /**
     * Both args and result are split before the switch, so params must supply them for every
     * method, loginout included.
     */
    final String key_method="method";
    final String key_args="args";
    final String key_result="result";

    @Override
    public void run(final FlowBox flowBox) throws Exception {
        String method=params.get(key_method);
        String args=params.get(key_args);
        String[] as=args.split(",");
        final String[] results=params.get(key_result).split(",");
        boolean asyn=false;

        switch (method){
            case "hadLogin":{
                String username=flowBox.getVarString(as[0]);
                // The result is 1 only when a current user exists and user.getUid() equals the given
                // name. Otherwise it is 0, including for an empty name.
                if (!isNull(username)){
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user!=null){
                        String email = username;
                        // The match is against the UID, so the variable must hold a UID for the
                        // result to be 1.
                        if (email.equals(user.getUid())){
                            flowBox.setValue(results[0], 1);
                            break;
                        }
                    }
                }
                flowBox.setValue(results[0],0);
                break;
            }
            case "sendResetPasswordEmail":{
                FirebaseAuth.getInstance().sendPasswordResetEmail(flowBox.getVarString(as[0]))
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // results[0] gets 1 or 0 from task.isSuccessful(). The flow resumes in this
                                // callback.
                                if (task.isSuccessful()) {
                                    flowBox.setValue(results[0], 1);
                                } else {
                                    flowBox.setValue(results[0],0);
                                }
                                flowBox.notifyFlowContinue();
                            }
                        });
                asyn=true;
                break;
            }
            case "loginout":{
                // The flow box context must be an AppCompatActivity here, or the cast throws
                // ClassCastException.
                RP.FB.logout((AppCompatActivity) flowBox.getContext());
                // The step continues the flow at the end of run as soon as logout returns.
                break;
            }
            case "getLoginTypeByEmail":{
                String useMail=flowBox.getVarString(as[0]);
                // The task reports which sign-in providers are registered for the email, and only
                // the first one is used.
                Task<ProviderQueryResult> providerTask = FirebaseAuth.getInstance().fetchProvidersForEmail(
                        useMail);
                if (providerTask!=null) {
                    providerTask.addOnCompleteListener(new OnCompleteListener<ProviderQueryResult>() {
                        @Override
                        public void onComplete(Task<ProviderQueryResult> task) {
                            if (task.isSuccessful()) {
                                List<String> result = task.getResult().getProviders();
                                if (result != null) {
                                    if (result.size() > 0) {
                                        String type = result.get(0);
                                        // The provider is mapped through RP.FB.getLoginProvider.
                                        // When the task fails, the list is empty or the mapping
                                        // returns null, results[0] keeps whatever value it held
                                        // before.
                                        type = RP.FB.getLoginProvider(type);

                                        if (type!=null) {
                                            flowBox.log("user login type:%s",type);
                                            flowBox.setValue(results[0],type);
                                        }
                                    }
                                }
                            }
                            flowBox.notifyFlowContinue();
                        }
                    });
                    asyn = true;
                }else{
                    // With no task there is no callback, so the flow continues here, and asyn
                    // stops the end of run from continuing it again.
                    asyn=true;
                    flowBox.notifyFlowContinue();
                }
                break;
            }
        }
        //如果不是异步,则让数据继续流
        if (!asyn) {
            flowBox.notifyFlowContinue();
        }
    }
}
