/*
 * Turns the value named by "in" into a JSON string with fastjson and stores it in "out"; a null
 * value is only logged and leaves "out" unchanged, and the flow continues either way.
 */
package com.brinedor.photoplus.flows;

import com.alibaba.fastjson.JSON;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.NLog;

public class JSONOut extends FlowPoint {

    final String key_in="in";
    final String key_out="out";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        Object o=flowBox.getValue(params.get(key_in));
        if (o!=null){
            flowBox.setValue(params.get(key_out), JSON.toJSONString(o));
        }else {
            NLog.i("JSONOut out json string object[%s] is null....",key_in);
        }
        flowBox.notifyFlowContinue();
    }
}
