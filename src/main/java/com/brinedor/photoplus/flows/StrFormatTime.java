/*
 * Stores the current time under the outvar param in one of three forms chosen by the format param.
 * "android" gives epoch milliseconds as a long and "ios" gives epoch seconds. Any other value is
 * used as a SimpleDateFormat pattern and gives a string.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化时间戳为 特定格式
 * 
 */

public class StrFormatTime extends FlowPoint {

    static final String key_format = "format";
    static final String key_outvar = "outvar";
    
    public StrFormatTime() {
    }

    @Override
    public void run(FlowBox flow) throws Exception {
        
        String format = params.get(key_format);
        String outvar = params.get(key_outvar);
        
        // Format names are compared exactly, so "Android" falls through to the pattern branch.
        if ("android".equals(format)) {
            // ms
            flow.setValue(outvar, System.currentTimeMillis());
        }
        else if ("ios".equals(format)) {
            // s
            flow.setValue(outvar, System.currentTimeMillis() / 1000);
        }
        else {
            // format
            SimpleDateFormat formater = new SimpleDateFormat(format);
            // Uses the default locale and time zone; e.g. the pattern "yyyyMMdd" gives an
            // eight-digit date.
            String time = formater.format(new Date());
            flow.setValue(outvar,time);
        }
        
        flow.notifyFlowContinue();
    }
}
