/*
 * Writes the value named by "in" to a file: a String as its UTF-8 bytes, a byte array unchanged,
 * and any other value writes nothing; the flow continues whenever nothing throws.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.io.FileOutputStream;

public class FileOut  extends FlowPoint {

    final String key_in = "in";
    final String key_out = "filepath";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        Object v = flowBox.getValue(params.get(key_in));
        byte[] bs = null;
        if (v instanceof String) {
            bs = ((String) v).getBytes("utf-8");
        } else if (v instanceof byte[]) {
            bs = (byte[]) v;
        }
        if(bs!=null){
            String path=params.get(key_out);
            // A path starting with '$' is a flow box variable name whose value is the real path.
            if (path.charAt(0)=='$'){
                path = (String) flowBox.getValue(path);
            }
            FileOutputStream fs = new FileOutputStream(path);
            fs.write(bs, 0, bs.length);
            fs.close();
        }
        flowBox.notifyFlowContinue();


    }

}
