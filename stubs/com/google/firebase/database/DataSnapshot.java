// Stand-in for the realtime database's DataSnapshot: a fixed view of a node or a query result.
package com.google.firebase.database;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CloudLocal;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** Numbers converted, maps filled into the class's public fields and setters. */
    public <T> T getValue(Class<T> type) {
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    public Object getValue() {
        return value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map) value).size() : 0;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** In key order or in the query's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                list.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return list;
    }

    public DataSnapshot child(String path) {
        Object v = value;
        for (String key : CloudLocal.split(path)) {
            v = v instanceof Map ? ((Map) v).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), v);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
