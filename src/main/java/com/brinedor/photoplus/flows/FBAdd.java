/*
 * Writes one key/value pair under a Firebase Realtime Database path and continues the flow once
 * the write completes. The value parameter has the form "k:v", naming the variables that supply
 * the key and the value.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FireDatabase;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

//往FB添加数据
public class FBAdd extends FlowPoint{
    static final String key_path="path";
    static final String key_value="value";
    static final String key_flag="flag";
    @Override
    public void run(final FlowBox flowBox) throws Exception {
        String path=flowBox.getVarString(params.get(key_path));
        String value=params.get(key_value);
        // Dots separate path segments, so "a.b.c" becomes getReference("a").child("b").child("c").
        String[] paths=path.split("\\.");
        DatabaseReference ref=null;
        for (String key : paths) {
            if (ref==null){
                ref=FireDatabase.getInstance().getReference(key);
            }else{
                ref=ref.child(key);
            }
        }
        if (value.indexOf(":")>-1){
            String[] kv=value.split(":");
            Map<String,Object> map = new HashMap<>();
            map.put(flowBox.getValue(kv[0]).toString(),flowBox.getValue(kv[1]));
            ref.updateChildren(map, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference firebase) {
                    // flag is set to 1 whether or not databaseError is null, so it marks
                    // completion rather than success.
                    flowBox.setValue(params.get(key_flag),1);
                    flowBox.notifyFlowContinue();
                }
            });
        }
    }
}
