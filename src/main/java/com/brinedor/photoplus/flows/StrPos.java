/*
 * Stores under the pos param the index of the first occurrence of the child string within the
 * parent string. The result is -1 when either string is null or the child is absent; e.g. parent
 * "photo.jpg" with child ".jpg" gives 5.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class StrPos extends FlowPoint {

    static final String key_parent = "parent";
    static final String key_child = "child";
    static final String key_pos = "pos";
    
    public StrPos() {
    }
    
    @Override
    public void run(FlowBox flow) throws Exception {
        
        String parent = flow.getVarString(params.get(key_parent));
        String child = flow.getVarString(params.get(key_child));
        
        int pos = -1;
        if (parent != null && child != null) {
            // An empty child gives 0.
            pos = parent.indexOf(child);
        }
        
        flow.setValue(params.get(key_pos), pos);
        flow.notifyFlowContinue();
    }

}
