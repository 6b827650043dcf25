// Stand-in for the realtime database's OnDisconnect: the local store never disconnects, so nothing is ever applied.
package com.google.firebase.database;

import java.util.Map;

public class OnDisconnect {
    public void setValue(Object value) {
    }

    public void updateChildren(Map<String, Object> values) {
    }

    public void removeValue() {
    }
}
