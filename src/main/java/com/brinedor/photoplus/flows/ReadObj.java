/*
 * Copies fields of an object held in a flow variable into other flow variables by reflection. The
 * field and out params are comma-separated lists matched by position. For example, field
 * "path,type" with out "p,t" writes the path field to p and the type field to t. With a null
 * object nothing is written.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.lang.reflect.Field;

/**
 * Read object field 
 * 
 */

public class ReadObj extends FlowPoint {

    static final String key_data = "data";
    static final String key_field = "field";
    static final String key_out = "out";
    
    public ReadObj() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run(FlowBox flow) throws Exception {
        Object data = flow.getValue(params.get(key_data));
        String fieldname = params.get(key_field);
        String outname = params.get(key_out);
        
        String fd[] = fieldname.split(",");
        String out[] = outname.split(",");
        
        if (data != null) {
            Class<?> c = data.getClass();
            for (int i = 0; i < fd.length; ++i) {
                // getDeclaredField sees only fields declared on the object's own class, not
                // inherited ones, and a missing name throws NoSuchFieldException. setAccessible
                // lets private fields be read.
                Field f = c.getDeclaredField(fd[i]);
                f.setAccessible(true);
                flow.setValue(out[i],f.get(data));
            }
        }
        
        
        
        flow.notifyFlowContinue();
    }
}
