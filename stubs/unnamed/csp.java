// Stand-in for the realtime database's DataSnapshot (obfuscated csp): a fixed view of a node or a query result.
package unnamed;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class csp implements DataSnapshot {
    private final css ref;
    private final Object value;

    csp(css ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** exists */
    public boolean a() {
        return value != null;
    }

    /** getValue(Class): numbers converted, maps filled into the class's public fields and setters */
    @Override
    public <T> T a(Class<T> type) {
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /** getValue */
    public Object b() {
        return value;
    }

    /** getChildrenCount */
    public long c() {
        return value instanceof Map ? ((Map) value).size() : 0;
    }

    /** getRef */
    public css d() {
        return ref;
    }

    /** getKey */
    public String e() {
        return ref.e();
    }

    @Override
    public String getKey() {
        return e();
    }

    /** getChildren, in key order or in the query's order */
    public Iterable<csp> f() {
        List<csp> list = new ArrayList<csp>();
        if (value instanceof Map) {
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                list.add(new csp(ref.a((String) e.getKey()), e.getValue()));
            }
        }
        return list;
    }

    /** child */
    public csp a(String path) {
        Object v = value;
        for (String key : csu.split(path)) {
            v = v instanceof Map ? ((Map) v).get(key) : null;
        }
        return new csp(ref.a(path), v);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + e() + ", value = " + value + " }";
    }
}
