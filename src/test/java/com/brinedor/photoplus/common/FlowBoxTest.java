/*
 * Unit-tests the flow interpreter that FlowFactory.parse builds from text definitions. A
 * definition has a "flow EVENT" header, then points as "label: Class" lines with indented key =
 * value parameters, set, if and goto lines, and onerror targets. The test points Rec, Throw, Err
 * and Many record into the shared trace, and exec runs a box and then waits on its executor. The
 * tests cover variable and index syntax, conditions, jumps and the step limit, rejected
 * definitions, error routing, continuing from another thread, and the real definitions in
 * FlowBoxs. Globals are cleared before each test and the MessageCenter listener is removed after.
 */
package com.brinedor.photoplus.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FlowBoxTest {
    /**
     * Nested classes are named by their binary name with '$', so T + "Rec" names FlowBoxTest$Rec
     * for the parser.
     */
    static final String T = "com.brinedor.photoplus.common.FlowBoxTest$";
    /**
     * Points add to it from executor and worker threads; said reads it inside a synchronized block
     * for that reason.
     */
    static final List<String> trace = Collections.synchronizedList(new ArrayList<String>());

    /** Records "v" (a variable or literal) with the thread it ran on, and continues. */
    public static class Rec extends FlowPoint {
        /**
         * Two entries per run, the value and then the thread name; said keeps only the even
         * indexes.
         */
        @Override public void run(FlowBox box) {
            trace.add(box.getVarString(params.get("v")));
            trace.add(Thread.currentThread().getName());
            box.notifyFlowContinue();
        }
    }

    public static class Throw extends FlowPoint {
        /**
         * Continues and then throws; the error test shows the flow still goes to this point's
         * onerror target rather than the next point.
         */
        @Override public void run(FlowBox box) throws Exception {
            box.notifyFlowContinue();
            throw new Exception("broken");
        }
    }

    public static class Err extends FlowPoint {
        /**
         * Reports an error without continuing.
         */
        @Override public void run(FlowBox box) {
            box.error();
        }
    }

    /** Like FileImportPoint: first run starts a worker that continues once per item and once at the
     * end; a run while busy does nothing and does not continue. */
    public static class Many extends FlowPoint {
        /**
         * Static so the test can join the worker after exec returns.
         */
        static Thread worker;
        boolean running;
        @Override public void run(final FlowBox box) {
            // When the flow jumps back here while the worker is still running, the run returns
            // without continuing, and the worker's next continue moves the flow on.
            if (running) return;
            running = true;
            worker = new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        box.setValue("$i", i);
                        box.setValue("$over", "0");
                        box.notifyFlowContinue();
                    }
                    // running is cleared before the last continue, with $over set to "1", so the
                    // flow leaves through the "done" branch.
                    running = false;
                    box.setValue("$over", "1");
                    box.notifyFlowContinue();
                }
            }, "worker");
            worker.start();
        }
    }

    /**
     * Has only an Id; the enter-album flow copies it to #albumid and sends a different form event
     * for "recycleBin".
     */
    public static class Album {
        String Id;
        Album(String id) { Id = id; }
    }

    @Before public void clear() {
        trace.clear();
        // Globals are static and would otherwise carry over between tests.
        FlowBox.globals.clear();
    }

    @After public void unregister() {
        MessageCenter.unregister();
    }

    /**
     * Adds the "flow REQ_NONE" header and a newline after each line; a bad definition gives null.
     */
    static FlowBox parse(String... lines) {
        StringBuilder b = new StringBuilder("flow REQ_NONE\n");
        for (String l : lines) b.append(l).append('\n');
        return FlowFactory.parse(null, b.toString());
    }

    /**
     * Submits a no-op after execute and blocks on its get(), so the test waits until that task has
     * run on the same executor.
     */
    static void exec(FlowBox box, Object value) throws Exception {
        box.execute(value);
        box.executor.submit(new Runnable() { public void run() { } }).get();
    }

    /** The values recorded by Rec, without the thread names. */
    static List<String> said() {
        List<String> l = new ArrayList<String>();
        synchronized (trace) {
            for (int i = 0; i < trace.size(); i += 2) l.add(trace.get(i));
        }
        return l;
    }

    @Test public void variablesGlobalsLiteralsAndIndexes() throws Exception {
        FlowBox box = parse(": FlowNone",
                "    set #g = $value[1]",
                "    set $list = #shared",
                ": " + T + "Rec",
                "    v = $list[0][1]");
        // Set without '#' and read in the flow as #shared. With #shared = [["x","y"], "z"],
        // $list[0][1] resolves to "y", and $value[1] with $value = ["id","name"] stores "name" in
        // #g.
        FlowBox.setGlobalValue("shared", Arrays.asList(new String[]{"x", "y"}, "z"));
        exec(box, new Object[]{"id", "name"});
        assertEquals("name", FlowBox.getGlobalValue("#g"));
        assertEquals(Arrays.asList("y"), said());

        box.setValue("$p", new int[]{7, 8});
        // Indexes past the end, negative indexes, a non-indexable value and a missing variable all
        // give null rather than throwing.
        assertEquals(8, box.getValue("$p[1]"));
        assertNull(box.getValue("$p[2]"));
        assertNull(box.getValue("$p[-1]"));
        assertNull(box.getValue("$value[0][0]"));   // a String is not indexable
        assertNull(box.getValue("$missing[0]"));
        // Text that is not a variable comes back unchanged, and getVarString gives numbers as
        // text, for example 8 as "8".
        assertEquals("int(3)", box.getValue("int(3)"));
        assertEquals("R:net_error", box.getVarString("R:net_error"));
        assertEquals("8", box.getVarString("$p[1]"));
        assertNull(box.getVarString("$missing"));
        assertTrue(box.isVar("#x") && box.isVar("$x") && !box.isVar("x") && !box.isVar(null));

        // Setting a global to null removes it.
        box.setValue("#g", null);
        assertNull(FlowBox.getGlobalValue("#g"));
        box.setValue("$p[0]", 1);                   // indexed names are not set
        assertEquals(7, box.getValue("$p[0]"));
        box.setValue("plain", "v");                 // a bare output name is a local
        assertEquals("v", box.getValue("$plain"));
        box.remove("plain");
        assertNull(box.getValue("$plain"));
        // A null name is ignored without throwing.
        box.setValue(null, "ignored");
        FlowBox.setGlobalValue("#del_flag", "1");
        box.remove("#del_flag");
        assertNull(FlowBox.getGlobalValue("del_flag"));

        // MapSet turns "int(3)" into 3 and keeps other text, even text starting with "int"
        exec(parse(": MapSet", "    data = #map", "    values = n:int(3),s:$value[0],t:$value[1]"), new String[]{"interview", "int"});
        Map<?, ?> map = (Map<?, ?>) FlowBox.getGlobalValue("#map");
        assertEquals(3, map.get("n"));
        assertEquals("interview", map.get("s"));
        assertEquals("int", map.get("t"));
    }

    @Test public void conditionsCompareNumbersTextAndNull() {
        // Two numbers compare as numbers, so 1 equals "1.0" and "10" > "9"; if either side is not
        // a number the comparison is by text, so "10a" < "9".
        assertTrue(FlowBox.test(1, "==", "1"));
        assertTrue(FlowBox.test(1L, "==", "1.0"));
        assertTrue(FlowBox.test("10", ">", "9"));           // as numbers
        assertTrue(FlowBox.test("b", ">", "a"));            // as text
        assertTrue(FlowBox.test("10a", "<", "9"));          // text order when one is not a number
        assertTrue(FlowBox.test(Boolean.TRUE, "==", "true"));
        assertTrue(FlowBox.test(0, "<=", "0") && FlowBox.test(2, ">=", "2") && FlowBox.test(1, "!=", "2"));
        // null equals only null, not "null" or "". Ordering against null is false, and "" is not
        // equal to "0".
        assertTrue(FlowBox.test(null, "==", null));
        assertFalse(FlowBox.test(null, "==", "null"));
        assertTrue(FlowBox.test(null, "!=", ""));
        assertFalse(FlowBox.test(null, "<", "1"));
        assertFalse(FlowBox.test("", "==", "0"));
    }

    @Test(timeout = 20000) public void fallThroughGotoEndAndStepLimit() throws Exception {
        // Value 1 records a, three and jumps to end; "2" records a, two, then falls through to
        // three; null records a only. The last unlabelled point is never reached.
        FlowBox box = parse(": " + T + "Rec",
                "    v = a",
                "    if $value == null goto end",
                "    if $value == 2 goto two",
                "    goto three",
                "two: " + T + "Rec",
                "    v = two",
                "three: " + T + "Rec",
                "    v = three",
                "    goto end",
                ": " + T + "Rec",
                "    v = never");
        exec(box, 1);
        exec(box, "2");
        exec(box, null);
        assertEquals(Arrays.asList("a", "three", "a", "two", "three", "a"), said());

        trace.clear();
        // An endless goto is cut off by the step limit; Rec after it never runs, and the 20 s
        // timeout catches a hang.
        FlowBox loop = parse("spin: FlowNone",
                "    goto spin",
                ": " + T + "Rec",
                "    v = after");
        exec(loop, null);
        assertEquals(0, trace.size());
    }

    @Test public void rejectsBadDefinitions() {
        // Rejected in turn: null text, blank text, an unknown event, no header, no points, an
        // unknown class, a class that is not a point, an undefined label, a single "=" in a
        // condition, a duplicate label, a parameter before any point, a line without "=", and an
        // unindented onerror after a point.
        assertNull(FlowFactory.parse(null, null));
        assertNull(FlowFactory.parse(null, "  \n"));
        assertNull(FlowFactory.parse(null, "flow NO_SUCH_EVENT\n: FlowNone"));
        assertNull(FlowFactory.parse(null, ": FlowNone"));
        assertNull(parse());
        assertNull(parse(": NoSuchPoint"));
        assertNull(parse(": java.lang.String"));
        assertNull(parse(": FlowNone", "    goto nowhere"));
        assertNull(parse(": FlowNone", "    if $a = 1 goto end"));
        assertNull(parse("a: FlowNone", "a: FlowNone"));
        assertNull(parse("    x = 1", ": FlowNone"));
        assertNull(parse(": FlowNone", "    novalue"));
        assertNull(parse(": FlowNone", "onerror end"));
        // Comments at either indent are skipped, and a parameter keeps everything after "= ",
        // including spaces, '?' and '='.
        FlowBox ok = parse("// comment", ": FlowNone", "    // indented comment", "    url = http://a/b?c=d e");
        assertNotNull(ok);
        assertEquals("http://a/b?c=d e", ok.points[0].params.get("url"));
    }

    @Test public void errorsGoToPointThenFlowOnerrorElseStop() throws Exception {
        // Throw's own onerror sends it to pterr. Err, which has no point onerror, falls back to
        // the flow's onerror flowerr, so neither "never" point runs.
        FlowBox box = parse("onerror flowerr",
                ": " + T + "Throw",
                "    onerror pterr",
                ": " + T + "Rec",
                "    v = never",
                "pterr: " + T + "Rec",
                "    v = pterr",
                ": " + T + "Err",
                ": " + T + "Rec",
                "    v = never",
                "flowerr: " + T + "Rec",
                "    v = flowerr");
        exec(box, null);
        assertEquals(Arrays.asList("pterr", "flowerr"), said());

        trace.clear();
        // With no onerror at any level an error stops the flow, and the trace stays empty.
        exec(parse(": " + T + "Err", ": " + T + "Rec", "    v = never"), null);
        exec(parse(": " + T + "Throw", ": " + T + "Rec", "    v = never"), null);
        assertEquals(0, trace.size());
    }

    @Test(timeout = 20000) public void pointContinuesManyTimesLaterFromAnotherThread() throws Exception {
        // Many continues three times with $over "0", running one with $i each time and jumping
        // back to imp. The last continue has $over "1" and goes to done. Every Rec runs on the
        // worker's thread.
        FlowBox box = parse("imp: " + T + "Many",
                "    if $over == 0 goto one",
                "    goto done",
                "one: " + T + "Rec",
                "    v = $i",
                "    goto imp",
                "done: " + T + "Rec",
                "    v = done");
        exec(box, null);
        Many.worker.join(5000);
        assertEquals(Arrays.asList("0", "worker", "1", "worker", "2", "worker", "done", "worker"), trace);

        // a parked point continued by hand from this thread
        trace.clear();
        // Err leaves the flow without recording anything; calling notifyFlowContinue from the test
        // thread then runs the next Rec on this thread, as the trace shows.
        FlowBox wait = parse(": " + T + "Err", "    onerror end", ": " + T + "Rec", "    v = later");
        exec(wait, null);
        wait.notifyFlowContinue();
        assertEquals(Arrays.asList("later", Thread.currentThread().getName()), trace);
    }

    @Test public void enterAlbumRunsThroughRealPoints() throws Exception {
        final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());
        // Captures each event and payload the flow sends, in pairs.
        MessageCenter.register(new IToDo() {
            public boolean isValidate() { return true; }
            public void todo(Event e, Object o) { sent.add(e); sent.add(o); }
        });
        FlowBox.setGlobalValue("#revert", "1");
        FlowBox box = FlowFactory.parse(null, FlowBoxs.getBox(Event.REQ_ENTER_ALBUM));
        Album a = new Album("a1");
        // run, unlike execute, leaves the box as the one FlowBox.getBox returns for its event. The
        // no-op task after it waits for the queued flow to finish.
        box.run(a);
        box.executor.submit(new Runnable() { public void run() { } }).get();
        assertSame(box, FlowBox.getBox(Event.REQ_ENTER_ALBUM));
        // Album "a1" sends FORM_ALBUM with the album, stores "a1" in #albumid and clears #revert.
        assertEquals(Arrays.<Object>asList(Event.FORM_ALBUM, a), sent);
        assertEquals("a1", FlowBox.getGlobalValue("#albumid"));
        assertNull(FlowBox.getGlobalValue("#revert"));

        sent.clear();
        exec(box, new Album("recycleBin"));
        // The "recycleBin" id goes to FORM_SECURITY_RUBBISH with a null payload instead.
        assertEquals(Arrays.<Object>asList(Event.FORM_SECURITY_RUBBISH, null), sent);
        // The registered box is removed so it does not reach other tests.
        FlowBox.boxes.clear();
    }

    @Test public void everyDefinitionParsesAndActControllerEventsHaveNone() {
        assertFalse(FlowBoxs.defs.isEmpty());
        for (String name : FlowBoxs.defs.keySet()) {
            // Every definition in FlowBoxs must parse; Event.valueOf throws if a key is not an
            // Event constant.
            assertNotNull(name, FlowFactory.parse(null, FlowBoxs.getBox(Event.valueOf(name))));
        }
        for (Event ev : Event.values()) {
            // Events named FORM_ have no flow definition, and neither does any event in the list
            // below.
            if (ev.name().startsWith("FORM_")) assertNull(ev.name(), FlowBoxs.getBox(ev));
        }
        for (String name : ("REQ_PUSH_TO_AND_CLEAR_ALL REQ_FROM_CLEAR REQ_FORM_BACK REP_FINLE_SYNC_ING REP_SYNC_END "
                + "REQ_WAITTING_SHOW REQ_WAITTING_HIDE REQ_FILE_IMPORT_DEL_SOURCE_YESNO REP_FILE_DOWNLOAD_SUCCESS "
                + "REQ_START_SENSOR REQ_NAVBAR_INIT REP_BIGVIDEO_IMPORT REP_BIGVIDEO_IMPORT_PROGRESS "
                + "REP_BIGVIDEO_IMPORT_FINISHED REQ_TOAST REQ_DIALOG_CONFIM REQ_DIALOG_SURE REQ_VERIFY_CODE_RIGHT").split(" ")) {
            assertNull(name, FlowBoxs.getBox(Event.valueOf(name)));
        }
    }
}
