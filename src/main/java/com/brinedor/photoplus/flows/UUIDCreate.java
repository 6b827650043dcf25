/*
 * Makes a random UUID, strips its dashes, stores it in the flow variable named by the "uuid"
 * parameter, logs it and then lets the flow go on.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.util.UUID;

public class UUIDCreate extends FlowPoint{
    final static String key_uuid = "uuid";

    public UUIDCreate() {
        super();


    }

    @Override
    public  void  run(FlowBox flowBox) throws Exception {

        String uuid = newUUID();


        flowBox.setValue( params.get(key_uuid), uuid );
        flowBox.log( "uuid:%s", uuid);

        flowBox.notifyFlowContinue();
    }

    public static String newUUID(){
        // The canonical UUID string has 36 characters with four dashes, so removing them leaves 32
        // hex characters.
        return UUID.randomUUID().toString().replaceAll("-","");
    }

}
