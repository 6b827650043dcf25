/*
 * Reads a URL from the flow variable named by the "url" parameter and asks Android to show it with
 * an ACTION_VIEW intent. The flow then continues.
 */
package com.brinedor.photoplus.flows;

import android.content.Intent;
import android.net.Uri;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class UrlOpen extends FlowPoint{


    public UrlOpen() {
        super();

    }

    @Override
    public  void  run(FlowBox flowBox) throws Exception {

        String url  = flowBox.getVarString( params.get("url") );

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The flow is told to continue as soon as the activity is started, without waiting for the
        // viewer to close.
        flowBox.getContext().startActivity(intent);
        flowBox.notifyFlowContinue();

    }

}
