/*
 * Assigns object fields by reflection from flow variables. When the data variable holds a list,
 * one field is set on every item to the same value. Otherwise several fields of a single object
 * are set, with comma-separated field and value names paired by position.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

/**
 * Set member field value.
 *
 * Fields declared in a super class are not found.
 * 
 */
public class SetObj extends FlowPoint {
    
    static final String key_data = "data";
    static final String key_field = "field";
    static final String key_value = "value";
    
    public SetObj() {
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public void run(FlowBox flow) throws Exception {
        
        Object data = flow.getValue(params.get(key_data));
        
        if (data instanceof List<?>) 
        {
            // The field is looked up once, from the first item, and reused for the rest, so every
            // item must be of that class. An empty list sets nothing. In this branch the field
            // param is a single name and is not split on commas.
            Field targetField = null; 
            Iterator<Object> it = ((List<Object>)data).iterator();
            while(it.hasNext())
            {
                Object item = it.next();
                if (targetField == null) {
                    targetField = item.getClass().getDeclaredField(params.get(key_field));
                    targetField.setAccessible(true);
                }
                // The value variable is read again for each item, and each item gets whatever it
                // holds.
                setValue(item,targetField,flow.getValue(params.get(key_value)));
            }
        }
        else 
        {
            // not list
            Class<? extends Object>   clazz =  data.getClass();
            // For example, field "w,h" with value "a,b" sets w from variable a and h from variable
            // b. The value list needs at least as many names as the field list, or indexing fails.
            String[] fieldnames = params.get(key_field).split(",");
            String[] valuename = params.get(key_value).split(",");
            for (int i=0;i<fieldnames.length;++i) 
            {
                Field f = clazz.getDeclaredField(fieldnames[i]);
                f.setAccessible(true);
                setValue(data,f,flow.getValue(valuename[i]));
            }
        }
        
        flow.notifyFlowContinue();
    }

    void setValue(Object object, Field field, Object value) throws IllegalAccessException {
        field.set(object, value);
    }
}
