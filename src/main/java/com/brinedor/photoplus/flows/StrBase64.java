/*
 * Base64-encodes the UTF-8 bytes of the string in the from variable, logs the result and stores it
 * under the to variable.
 */
package com.brinedor.photoplus.flows;

import android.util.Base64;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

/**
 * Base64  str 
 * 
 */

public class StrBase64 extends FlowPoint {

    static final String key_from = "from";
    static final String key_to = "to";
    
    public StrBase64() {
    }

    @Override
    public void run(FlowBox flow) throws Exception {
        
        String str = flow.getVarString(params.get(key_from));

        // NO_WRAP keeps the output on one line with no line breaks; e.g. "hi" encodes to "aGk=".
        String result =  new String(Base64.encode(str.getBytes("utf-8"), Base64.NO_WRAP),"utf-8");
        flow.log("base64:%s", result);
        flow.setValue(params.get(key_to), result);
        
        flow.notifyFlowContinue();
    }
}
