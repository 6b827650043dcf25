package com.brinedor.photoplus.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The flow definitions, one "flow EVENT" block each in flows.txt next to this class (format in
 * FlowFactory). Read once; getBox is a map lookup and gives null for events without a block.
 */
public class FlowBoxs {
    static final Map<String, String> defs = load();

    public static String getBox(Event ev) {
        return ev == null ? null : defs.get(ev.name());
    }

    static Map<String, String> load() {
        Map<String, String> m = new HashMap<>();
        try (InputStream in = FlowBoxs.class.getResourceAsStream("flows.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String name = null;
            StringBuilder b = new StringBuilder();
            for (String line = r.readLine(); ; line = r.readLine()) {
                if (line == null || line.startsWith("flow ")) {
                    if (name != null) m.put(name, b.toString());
                    if (line == null) break;
                    name = line.substring(5).trim();
                    b.setLength(0);
                }
                if (name != null) b.append(line).append('\n');
            }
        } catch (Exception e) {
            NLog.e(e);
        }
        return m;
    }
}
