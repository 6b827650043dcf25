package com.brinedor.photoplus.flows;

import com.alibaba.fastjson.JSON;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

/**
 * Parses a JSON string with fastjson into an object of "type" (a full class name), or into a list
 * of them when the text is an array ("{}" gives a new object, "[]" an empty list). A null input
 * leaves the output unset, and the flow still continues.
 */
public class JSONIn extends FlowPoint {

    final String key_in="in";
    final String key_out="out";
    final String key_type="type";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        Object o=flowBox.getValue(params.get(key_in));
        if (o!=null){
            String s=o.toString().trim();
            Class<?> type=Class.forName(params.get(key_type));
            flowBox.setValue(params.get(key_out), s.startsWith("[") ? JSON.parseArray(s, type) : JSON.parseObject(s, type));
        }
        flowBox.notifyFlowContinue();
    }
}
