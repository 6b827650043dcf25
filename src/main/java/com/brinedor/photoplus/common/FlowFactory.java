package com.brinedor.photoplus.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a FlowBox from a definition (FlowBoxs). Lines:
 * <pre>
 * // comment                   whole lines only
 * flow EVENT                   first line
 * onerror TARGET               optional, column 0, before the first point: flow-level error target
 * [label]: PointClass          column 0: a point of flows/ (or a full class name); ": X" or "X"
 *     key = value              indented: a param (value is the rest of the line, trimmed)
 *     set NAME = OPERAND       assignment made just before the point runs
 *     if OPERAND OP OPERAND goto TARGET    checked in order once the point continues
 *     goto TARGET              when no "if" matched (default: the next point; after the last: end)
 *     onerror TARGET           where to go when the point fails (default: the flow-level one, else stop)
 * </pre>
 * TARGET is a label or "end"; OPERAND is $name, #name (either with [n] indexes), null, or literal
 * text without spaces; OP is one of == != &lt; &lt;= &gt; &gt;=.
 */
public class FlowFactory {
    static final String POINT_PACKAGE = "com.brinedor.photoplus.flows.";

    /** The box for the definition, or null when there is none or it does not parse (logged). */
    public static FlowBox parse(Context ctx, String definition) {
        if (definition == null || definition.trim().length() == 0) return null;
        try {
            return build(ctx, definition);
        } catch (Exception e) {
            NLog.e("flow definition " + definition.trim().split("\n")[0].trim() + ", " + e.getMessage());
            return null;
        }
    }

    static FlowBox build(Context ctx, String definition) throws Exception {
        Event event = null;
        String flowError = null;
        int flowErrorLine = 0;
        List<FlowPoint> points = new ArrayList<>();
        Map<String, Integer> labels = new HashMap<>();
        // per point: target texts with their lines, resolved once all labels are known
        List<String[]> gotos = new ArrayList<>();
        FlowPoint pt = null;
        String[] lines = definition.split("\n");
        for (int n = 1; n <= lines.length; n++) {
            String line = lines[n - 1].replace("\r", "");
            String s = line.trim();
            if (s.length() == 0 || s.startsWith("//")) continue;
            String[] w = s.split("\\s+");
            boolean indented = line.charAt(0) == ' ' || line.charAt(0) == '\t';
            if (event == null) {
                if (indented || w.length != 2 || !w[0].equals("flow")) throw fail(n, "expected: flow EVENT");
                try {
                    event = Event.valueOf(w[1]);
                } catch (IllegalArgumentException e) {
                    throw fail(n, "unknown event " + w[1]);
                }
            } else if (!indented && w[0].equals("onerror")) {
                if (w.length != 2 || !points.isEmpty() || flowError != null) throw fail(n, "onerror TARGET goes right after the flow line");
                flowError = w[1];
                flowErrorLine = n;
            } else if (!indented) {
                int c = s.indexOf(':');
                String label = c < 0 ? "" : s.substring(0, c).trim();
                String cls = c < 0 ? s : s.substring(c + 1).trim();
                if (!label.matches("[A-Za-z0-9_]*") || label.equals("end")) throw fail(n, "bad label " + label);
                if (label.length() > 0 && labels.put(label, points.size()) != null) throw fail(n, "label used twice: " + label);
                pt = point(n, cls);
                pt.label = label;
                pt.line = n;
                points.add(pt);
                gotos.add(new String[]{null, null, null, null});
            } else if (pt == null) {
                throw fail(n, "indented line before the first point");
            } else if (w[0].equals("set")) {
                int e = s.indexOf('=');
                String name = e < 0 ? "" : s.substring(4, e).trim();
                String operand = e < 0 ? "" : s.substring(e + 1).trim();
                if (name.length() == 0 || operand.length() == 0 || name.indexOf(' ') >= 0 || operand.indexOf(' ') >= 0)
                    throw fail(n, "expected: set NAME = OPERAND");
                pt.sets.add(new String[]{name, operand});
            } else if (w[0].equals("if")) {
                if (w.length != 6 || !w[4].equals("goto") || !w[2].matches("==|!=|<|<=|>|>="))
                    throw fail(n, "expected: if OPERAND OP OPERAND goto TARGET");
                pt.ifs.add(new String[]{w[1], w[2], w[3], w[5], String.valueOf(n)});
            } else if (w[0].equals("goto") || w[0].equals("onerror")) {
                String[] g = gotos.get(gotos.size() - 1);
                int i = w[0].equals("goto") ? 0 : 2;
                if (w.length != 2 || g[i] != null) throw fail(n, "expected one: " + w[0] + " TARGET");
                g[i] = w[1];
                g[i + 1] = String.valueOf(n);
            } else {
                int e = s.indexOf('=');
                String key = e < 0 ? "" : s.substring(0, e).trim();
                if (key.length() == 0 || key.indexOf(' ') >= 0) throw fail(n, "expected: key = value");
                pt.params.put(key, s.substring(e + 1).trim());
            }
        }
        if (event == null || points.isEmpty()) throw fail(lines.length, "a flow needs a flow line and a point");
        for (int i = 0; i < points.size(); i++) {
            FlowPoint p = points.get(i);
            String[] g = gotos.get(i);
            p.next = g[0] != null ? target(labels, g[0], g[1]) : (i + 1 < points.size() ? i + 1 : FlowBox.END);
            if (g[2] != null) p.onerror = target(labels, g[2], g[3]);
            for (String[] c : p.ifs) p.ifTargets.add(target(labels, c[3], c[4]));
        }
        int onerror = flowError == null ? FlowBox.END : target(labels, flowError, String.valueOf(flowErrorLine));
        return new FlowBox(ctx, event, points.toArray(new FlowPoint[0]), onerror);
    }

    static FlowPoint point(int n, String cls) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(cls.indexOf('.') < 0 ? POINT_PACKAGE + cls : cls);
        } catch (ClassNotFoundException | LinkageError e) {
            throw fail(n, "unknown point " + cls);
        }
        if (!FlowPoint.class.isAssignableFrom(c)) throw fail(n, cls + " is not a FlowPoint");
        return (FlowPoint) c.getDeclaredConstructor().newInstance();
    }

    static int target(Map<String, Integer> labels, String t, String line) {
        if (t.equals("end")) return FlowBox.END;
        Integer i = labels.get(t);
        if (i == null) throw fail(Integer.parseInt(line), "unknown label " + t);
        return i;
    }

    static IllegalArgumentException fail(int line, String msg) {
        return new IllegalArgumentException("line " + line + ": " + msg);
    }
}
