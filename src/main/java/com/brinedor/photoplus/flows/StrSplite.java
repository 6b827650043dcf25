/*
 * Splits a string by a regular expression and stores the resulting array under the value param.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class StrSplite extends FlowPoint {

    static final String key_data = "data";
    static final String key_regex = "regex";
    static final String key_value = "value";
    
    public StrSplite() {
    }

    @Override
    public void run(FlowBox flow) throws Exception {
        
        String var = params.get(key_data);
        String source = var;
        // The data param is used as literal text unless isVar says it names a variable. In that
        // case the variable's value converted with toString is split instead.
        if (flow.isVar(var)) source = flow.getValue(var).toString(); 

        String regex = params.get(key_regex);
        // The regex param is a pattern, so a dot must be escaped to split on a literal dot.
        // Trailing empty strings are dropped from the array.
        flow.setValue(params.get(key_value), source.split(regex));
        
        flow.notifyFlowContinue();
    }
}
