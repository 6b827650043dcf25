/*
 * Runs a flow as a loop over its points: drive applies a point's set-lines, calls its run(), then
 * follows the continue or error request recorded in the thread's frame. When run() returns with
 * neither request, drive returns and the execution waits until notifyFlowContinue or error is
 * called from outside, which starts drive again from the point in current. Conditions read
 * operands through getValue, and setValue sends #names to the static globals and the rest to this
 * box's locals.
 */
package com.brinedor.photoplus.common;

import android.content.Context;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A parsed flow (FlowFactory) bound to its event. Holds the points, the local variables ($name;
 * $value is the payload of the current execution) and, statically, the globals (#name) shared with
 * the Java code. Executions run on one background thread per box. A continuation made inside the
 * point's run() is taken when run() returns; one made from elsewhere (a callback, another thread)
 * goes on from the point entered last, on the thread that calls notifyFlowContinue().
 */
public class FlowBox {
    /**
     * END stops the execution; NONE marks a point without its own onerror, so the flow-level
     * target applies.
     */
    static final int END = -1;
    static final int NONE = -2;
    /**
     * Caps the points one drive call may run, so a goto cycle stops after 10000 points.
     */
    static final int MAX_STEPS = 10000;

    /**
     * The box last run for each event; a later run() for the same event replaces it.
     */
    static final Map<Event, FlowBox> boxes = new ConcurrentHashMap<>();
    static final Map<String, Object> globals = new ConcurrentHashMap<>();

    final Context context;
    final Event event;
    final FlowPoint[] points;
    final int onerror;
    final Map<String, Object> locals = new ConcurrentHashMap<>();
    final ThreadPoolExecutor executor;

    /** Index of the point whose run() was entered last; a later continuation goes on from it. */
    private volatile int current = END;
    /** Continue/error requests made by a point while its run() is on this thread's stack. */
    private final ThreadLocal<int[]> frame = new ThreadLocal<>();

    FlowBox(Context context, final Event event, FlowPoint[] points, int onerror) {
        this.context = context;
        this.event = event;
        this.points = points;
        this.onerror = onerror;
        // One thread and an unbounded queue, so executions queue and run one after another; the
        // idle thread ends after 30 seconds and a new one is made for the next execution.
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "flow-" + event);
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public static FlowBox getBox(Event ev) {
        return ev == null ? null : boxes.get(ev);
    }

    public static Object getGlobalValue(String name) {
        return name == null ? null : globals.get(global(name));
    }

    public static void setGlobalValue(String name, Object value) {
        if (name == null) return;
        if (value == null) globals.remove(global(name));
        else globals.put(global(name), value);
    }

    /**
     * "#a" and "a" name the same global.
     */
    static String global(String name) {
        return name.startsWith("#") ? name.substring(1) : name;
    }

    /** Registers this box for its event (FlowBox.getBox) and starts an execution. */
    public void run(Object value) {
        boxes.put(event, this);
        execute(value);
    }

    public void execute(final Object value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setValue("$value", value);
                drive(0);
            }
        });
    }

    public void notifyFlowContinue() {
        int[] f = frame.get();
        // Called from inside run(): only mark the frame; drive picks the next point once run()
        // returns.
        if (f != null) {
            f[0] = 1;
            return;
        }
        // From outside run(): continue synchronously on the caller's thread; nothing happens
        // before any point has been entered.
        int from = current;
        if (from != END) drive(next(points[from]));
    }

    public void error() {
        int[] f = frame.get();
        if (f != null) {
            f[1] = 1;
            return;
        }
        int from = current;
        if (from != END) {
            NLog.e(prefix(points[from]) + "error");
            drive(errorTarget(points[from]));
        }
    }

    void drive(int p) {
        int steps = 0;
        while (p != END) {
            FlowPoint pt = points[p];
            if (++steps > MAX_STEPS) {
                NLog.e(prefix(pt) + "step limit reached, flow stopped");
                return;
            }
            // Set-lines are applied in order, so a later one sees the value written by an earlier
            // one.
            for (String[] s : pt.sets) setValue(s[0], operand(s[1]));
            int[] f = new int[2];
            // current is set before run() so a callback made later goes on from this point; a
            // fresh frame keeps this point's requests apart from the previous one's.
            current = p;
            frame.set(f);
            Throwable fail = null;
            try {
                pt.run(this);
            } catch (Throwable t) {
                fail = t;
            } finally {
                // Cleared so a later call from this thread, made after run() returned, is treated
                // as coming from outside.
                frame.remove();
            }
            // An exception or error request wins even when continue was also requested.
            if (fail != null || f[1] != 0) {
                NLog.e(prefix(pt) + (fail != null ? fail : "error"));
                if (fail != null) NLog.e(fail);
                p = errorTarget(pt);
            } else if (f[0] != 0) {
                p = next(pt);
            } else {
                // Neither request: the point will continue or fail later through a callback.
                return;
            }
        }
    }

    int next(FlowPoint pt) {
        for (int i = 0; i < pt.ifs.size(); i++) {
            String[] c = pt.ifs.get(i);
            // The first matching condition wins; with none, pt.next is taken.
            if (test(operand(c[0]), c[1], operand(c[2]))) return pt.ifTargets.get(i);
        }
        return pt.next;
    }

    int errorTarget(FlowPoint pt) {
        return pt.onerror != NONE ? pt.onerror : onerror;
    }

    Object operand(String s) {
        // The literal "null" is null; any other text not starting with $ or # comes back from
        // getValue as itself.
        return "null".equals(s) ? null : getValue(s);
    }

    /** null equals only null; two numbers compare as numbers, anything else as text. */
    static boolean test(Object a, String op, Object b) {
        if (a == null || b == null) {
            if (op.equals("==")) return a == b;
            if (op.equals("!=")) return a != b;
            return false;
        }
        BigDecimal x = number(a), y = number(b);
        // Example: "10" and "9" compare as numbers, so 10 > 9 is true, and "1.0" == "1" is true
        // because compareTo ignores scale; "abc" and "10" compare as text.
        int c = x != null && y != null ? x.compareTo(y) : String.valueOf(a).compareTo(String.valueOf(b));
        switch (op) {
            case "==": return c == 0;
            case "!=": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            default: return c >= 0;
        }
    }

    static BigDecimal number(Object o) {
        try {
            return new BigDecimal(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** $name / #name, each optionally followed by [n] indexes; anything else is the literal text. */
    public Object getValue(String ref) {
        if (ref == null) return null;
        if (!isVar(ref)) return ref;
        int b = ref.indexOf('[');
        String name = b < 0 ? ref : ref.substring(0, b);
        Object v = name.startsWith("#") ? getGlobalValue(name) : locals.get(name.substring(1));
        while (b >= 0 && v != null) {
            int e = ref.indexOf(']', b);
            if (e < 0) return null;
            int i;
            try {
                i = Integer.parseInt(ref.substring(b + 1, e).trim());
            } catch (NumberFormatException x) {
                return null;
            }
            if (v instanceof List) {
                List l = (List) v;
                v = i >= 0 && i < l.size() ? l.get(i) : null;
            } else if (v.getClass().isArray()) {
                v = i >= 0 && i < Array.getLength(v) ? Array.get(v, i) : null;
            } else {
                return null;
            }
            // Looks for the next '[' after the closing bracket, so chained indexes are applied
            // left to right.
            b = ref.indexOf('[', e);
        }
        return v;
    }

    public String getVarString(String ref) {
        Object v = getValue(ref);
        return v == null ? null : String.valueOf(v);
    }

    public void setValue(String name, Object value) {
        if (name == null || name.length() == 0) return;
        // Indexed names are only logged and not written; a null value removes the name, and a name
        // without $ or # is taken as a local.
        if (name.indexOf('[') >= 0) {
            NLog.e(prefix(null) + "cannot set an indexed name " + name);
        } else if (name.startsWith("#")) {
            setGlobalValue(name, value);
        } else {
            String key = name.startsWith("$") ? name.substring(1) : name;
            if (value == null) locals.remove(key);
            else locals.put(key, value);
        }
    }

    public boolean isVar(String s) {
        return s != null && (s.startsWith("$") || s.startsWith("#"));
    }

    public void remove(String name) {
        setValue(name, null);
    }

    public void log(String fmt, Object... args) {
        NLog.i(prefix(null) + fmt, args);
    }

    public Context getContext() {
        return context;
    }

    String prefix(FlowPoint pt) {
        // Without a point, the one entered last names the line; before any point only the event is
        // shown.
        if (pt == null) {
            int c = current;
            pt = c >= 0 ? points[c] : null;
        }
        if (pt == null) return "flow " + event + ": ";
        return "flow " + event + " line " + pt.line + " " + pt.getClass().getSimpleName() + ": ";
    }
}
