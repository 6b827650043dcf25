// Stand-in for the realtime database client (FirebaseDatabase): one tree of maps kept in <filesDir>/localdb.json, with listeners.
package com.google.firebase.database;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.CloudLocal;

/**
 * Keeps the whole database in memory and, once persistence is on, in a local JSON file; nothing
 * syncs with a server as the real client does, so writes and listener events happen only on this
 * device.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static final ExecutorService saver = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "localdb-save");
            t.setDaemon(true);
            return t;
        }
    });

    private final File file;
    /** The tree: nested TreeMaps with String, Boolean, Long and Double leaves. A write copies the maps on its path, so a map once read never changes. */
    private Object root;
    private boolean persist;
    private boolean savePending;
    private final List<Reg> regs = new ArrayList<Reg>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    private FirebaseDatabase() {
        File dir = CloudLocal.filesDir();
        file = dir == null ? null : new File(dir, "localdb.json");
        try {
            saver.submit(new Runnable() {
                public void run() {
                }
            }).get();
            if (file != null && file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] data = new byte[(int) file.length()];
                    int n = 0;
                    while (n < data.length) {
                        int r = in.read(data, n, data.length - n);
                        if (r < 0) {
                            break;
                        }
                        n += r;
                    }
                    root = normalize(JSON.parse(new String(data, 0, n, "UTF-8")));
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("localdb", "cannot load " + file, e);
        }
    }

    /** Writes go to disk from now on. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        // Takes effect whenever it is called; the SDK throws if this call comes after any other
        // use of the instance.
        persist = enabled;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, CloudLocal.join("", path));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // ---- ids

    private static final String ALPHABET = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastTail = new int[12];

    /** 20 characters: 8 of time, 12 random; within one millisecond the random part counts up, so ids sort by creation. */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastTail.length - 1;
            while (i >= 0 && lastTail[i] == 63) {
                lastTail[i--] = 0;
            }
            if (i >= 0) {
                lastTail[i]++;
            }
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastTail.length; i++) {
                lastTail[i] = random.nextInt(64);
            }
        }
        char[] id = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            id[i] = ALPHABET.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = ALPHABET.charAt(lastTail[i]);
        }
        return new String(id);
    }

    // ---- values

    /** Copies a value into tree form: maps sorted by key, integral numbers as Long, the timestamp placeholder as now; null and empty maps mean nothing. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Number) {
            if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
                double d = ((Number) v).doubleValue();
                if (d == Math.rint(d) && Math.abs(d) < 9.0e15) {
                    return Long.valueOf((long) d);
                }
                return Double.valueOf(d);
            }
            return Long.valueOf(((Number) v).longValue());
        }
        if (v instanceof Map) {
            Map m = (Map) v;
            // The placeholder becomes this device's clock, where the SDK has the server fill in
            // its own time.
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) {
                return Long.valueOf(System.currentTimeMillis());
            }
            TreeMap<String, Object> out = new TreeMap<String, Object>();
            for (Object o : m.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                Object c = normalize(e.getValue());
                if (c != null) {
                    out.put(String.valueOf(e.getKey()), c);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Collection || v instanceof Object[]) {
            Collection c = v instanceof Collection ? (Collection) v : Arrays.asList((Object[]) v);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            int i = 0;
            for (Object o : c) {
                m.put(String.valueOf(i++), o);
            }
            return normalize(m);
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        Object j = JSON.toJSON(v);
        return j instanceof Map ? normalize(j) : v.toString();
    }

    private static Object put(Object node, List<String> keys, int i, Object v) {
        if (i == keys.size()) {
            return v;
        }
        TreeMap<String, Object> m = node instanceof Map ? new TreeMap<String, Object>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object c = put(m.get(keys.get(i)), keys, i + 1, v);
        if (c == null) {
            m.remove(keys.get(i));
        } else {
            m.put(keys.get(i), c);
        }
        return m.isEmpty() ? null : m;
    }

    private Object read(String path) {
        List<String> keys = CloudLocal.split(path);
        if (keys.size() > 0 && keys.get(0).equals(".info")) {
            // .info/connected is always true here, while the SDK reports the live connection
            // state; every other .info path reads as null.
            return keys.size() == 2 && keys.get(1).equals("connected") ? Boolean.TRUE : null;
        }
        Object v = root;
        for (String k : keys) {
            v = v instanceof Map ? ((Map) v).get(k) : null;
        }
        return v;
    }

    /** The node for a reference; for an ordered query its children, filtered and in order (null when none). */
    private static Object eval(final Query q, Object node) {
        if (q.orderBy == null) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (!q.filtered || q.equal.equals(childOf(e.getValue(), q.orderBy))) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> x, Map.Entry<String, Object> y) {
                int c = compareValues(childOf(x.getValue(), q.orderBy), childOf(y.getValue(), q.orderBy));
                return c != 0 ? c : x.getKey().compareTo(y.getKey());
            }
        });
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : list) {
            out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    private static Object childOf(Object v, String key) {
        return v instanceof Map ? ((Map) v).get(key) : null;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        return v instanceof String ? 4 : 5;
    }

    /** missing < false < true < numbers < strings < maps */
    private static int compareValues(Object a, Object b) {
        int c = rank(a) - rank(b);
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    // ---- writes

    void set(String path, Object value) {
        synchronized (this) {
            root = put(root, CloudLocal.split(path), 0, normalize(value));
            changed();
        }
    }

    /** updateChildren: every key (a path below this one) is set in one batch; null deletes */
    void update(String path, Map<String, Object> values) {
        synchronized (this) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                root = put(root, CloudLocal.split(CloudLocal.join(path, e.getKey())), 0, normalize(e.getValue()));
            }
            changed();
        }
    }

    private void changed() {
        if (persist && file != null && !savePending) {
            savePending = true;
            saver.execute(new Runnable() {
                public void run() {
                    save();
                }
            });
        }
        for (Reg reg : new ArrayList<Reg>(regs)) {
            Object node = read(reg.q.path);
            if (node == reg.source) {
                continue;
            }
            reg.source = node;
            Object res = eval(reg.q, node);
            if (reg.child) {
                diff(reg, children(res));
            } else if (res == null ? reg.value != null : !res.equals(reg.value)) {
                reg.value = res;
                // onCancelled is never called here; the SDK calls it when, for instance, the
                // server denies read permission.
                deliver(reg, new DataSnapshot(reg.q.ref(), res));
            }
        }
    }

    private void save() {
        Object tree;
        synchronized (this) {
            savePending = false;
            tree = root;
        }
        try {
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(JSON.toJSONString(tree == null ? new TreeMap() : tree).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                android.util.Log.e("localdb", "cannot write " + file);
            }
        } catch (Exception e) {
            android.util.Log.e("localdb", "cannot write " + file, e);
        }
    }

    // ---- listeners

    private static final class Reg {
        final Query q;
        final Object listener;
        final boolean child;
        volatile boolean active = true;
        Object source;
        Object value;
        LinkedHashMap<String, Object> kids;

        Reg(Query q, Object listener, boolean child) {
            this.q = q;
            this.listener = listener;
            this.child = child;
        }
    }

    private static LinkedHashMap<String, Object> children(Object res) {
        LinkedHashMap<String, Object> kids = new LinkedHashMap<String, Object>();
        if (res instanceof Map) {
            kids.putAll((Map<String, Object>) res);
        }
        return kids;
    }

    synchronized void listen(Query q, Object listener, boolean child, boolean keep) {
        Reg reg = new Reg(q, listener, child);
        reg.source = read(q.path);
        Object res = eval(q, reg.source);
        if (child) {
            reg.kids = new LinkedHashMap<String, Object>();
            diff(reg, children(res));
        } else {
            reg.value = res;
            deliver(reg, new DataSnapshot(q.ref(), res));
        }
        if (keep) {
            regs.add(reg);
        }
    }

    synchronized void unlisten(Object listener) {
        // Drops the listener from every path and query it was added on; the SDK removes it only
        // from the query that removeEventListener is called on.
        for (int i = regs.size() - 1; i >= 0; i--) {
            if (regs.get(i).listener == listener) {
                regs.remove(i).active = false;
            }
        }
    }

    private void deliver(final Reg reg, final DataSnapshot snap) {
        CloudLocal.post(new Runnable() {
            public void run() {
                if (reg.active) {
                    ((ValueEventListener) reg.listener).onDataChange(snap);
                }
            }
        });
    }

    /** Child events that turn the last list into the new one, in the order a list follows them: removed, then added/changed/moved in new order. */
    private void diff(final Reg reg, LinkedHashMap<String, Object> now) {
        LinkedHashMap<String, Object> old = reg.kids;
        reg.kids = now;
        DatabaseReference ref = reg.q.ref();
        List<String> order = new ArrayList<String>(old.keySet());
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                order.remove(e.getKey());
                childEvent(reg, 3, new DataSnapshot(ref.child(e.getKey()), e.getValue()), null);
            }
        }
        String prev = null;
        int i = 0;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            String k = e.getKey();
            DataSnapshot snap = new DataSnapshot(ref.child(k), e.getValue());
            if (!old.containsKey(k)) {
                order.add(i, k);
                childEvent(reg, 0, snap, prev);
            } else {
                if (!e.getValue().equals(old.get(k))) {
                    childEvent(reg, 1, snap, prev);
                }
                int at = order.indexOf(k);
                if (at != i) {
                    order.remove(at);
                    order.add(i, k);
                    childEvent(reg, 2, snap, prev);
                }
            }
            prev = k;
            i++;
        }
    }

    private void childEvent(final Reg reg, final int kind, final DataSnapshot snap, final String prev) {
        CloudLocal.post(new Runnable() {
            public void run() {
                if (!reg.active) {
                    return;
                }
                ChildEventListener l = (ChildEventListener) reg.listener;
                switch (kind) {
                    case 0:
                        l.onChildAdded(snap, prev);
                        break;
                    case 1:
                        l.onChildChanged(snap, prev);
                        break;
                    case 2:
                        l.onChildMoved(snap, prev);
                        break;
                    default:
                        l.onChildRemoved(snap);
                }
            }
        });
    }
}
