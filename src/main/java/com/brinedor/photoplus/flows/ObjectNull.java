/*
 * Writes 1 under the isnull key when the variable named by the param key holds a non-null,
 * non-empty value. It writes 0 when that value is null or an empty string, so 1 means a value is
 * present.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class ObjectNull extends FlowPoint {

    static final String key_param = "param";
    static final String key_isnull = "isnull";
    public ObjectNull() {
    }
    
    @Override
    public void run(FlowBox flow) throws Exception {
        
        int notNull = 0; //default is null
        
        Object value = flow.getValue(params.get(key_param));
        if (value != null) {
            // Only strings get the length check; any other non-null object, even an empty
            // collection, counts as present.
            if (value instanceof String) //string length > 0 means not null.
            {
                if (((String) value).length() > 0) notNull = 1;
            }
            else
                notNull = 1;
        }        
        
        flow.setValue(params.get(key_isnull), notNull);
        flow.notifyFlowContinue();
    }

}
