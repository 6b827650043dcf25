/*
 * Defines two public string constants that serve as key names and carry no behavior.
 */
package com.brinedor.photoplus;

public class CodelabPreferences {

    public static final String INSTANCE_ID_TOKEN_RETRIEVED = "iid_token_retrieved";
    public static final String FRIENDLY_MSG_LENGTH = "friendly_msg_length";
}
