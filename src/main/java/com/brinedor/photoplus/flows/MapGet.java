/*
 * Copies entries of a map held in the flow box into flow box variables; a missing map is logged
 * and the flow goes on with nothing set.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.util.Map;

public class MapGet extends FlowPoint {

    static final String key_data = "data";
    static final String key_values = "values";


    @Override
    public void run(FlowBox flowBox) throws Exception {
        Map map = (Map) flowBox.getValue(params.get(key_data));
        if (map == null) {
            flowBox.log("map取值 data=null");
            flowBox.notifyFlowContinue();
            return;
        }

        // values lists target:key pairs, e.g. "title:name,n:count" sets variable title to
        // map.get("name") and n to map.get("count"); a missing key stores null.
        String[] keys = params.get(key_values).split(",");
        for (String key : keys) {
            String[] mv = key.split(":");
            flowBox.setValue(mv[0], map.get(mv[1]));
        }
        flowBox.notifyFlowContinue();

    }


}
