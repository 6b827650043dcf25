/*
 * Plain unit tests of `FormManager`'s stack rules, run without the Android runtime. Test forms of
 * class `F` write every push, pop, destroy and message into `log`, and the controller passed to
 * the manager records destroyed forms. The tests check how the stack changes when a form appears
 * (top forms dropped, an existing form reused on back), how `pushto` and exact-class `getForm`
 * lookups work, and that a message goes from the top form down until one consumes it.
 */
package com.brinedor.photoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinedor.photoplus.common.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FormManagerTest {
    final List<String> log = new ArrayList<String>();

    /**
     * Records each callback as "name.event", adding "(back)" when a push reuses a form already on
     * the stack; `consumes` is what `onMessage` returns.
     */
    class F extends Form {
        final String name;
        final boolean consumes;
        F(String name, FormType type, boolean consumes) {
            this.name = name;
            this.consumes = consumes;
            setFormtype(type);
        }
        @Override public void onPush(boolean reused) { log.add(name + ".push" + (reused ? "(back)" : "")); }
        @Override public void onPop() { log.add(name + ".pop"); }
        @Override public void onDestroy(boolean willClose) { log.add(name + ".destroy"); }
        @Override public boolean onMessage(Event ev, Object value) { log.add(name + ".msg"); return consumes; }
        @Override public String toString() { return name; }
    }
    /**
     * A subclass of `F`, so that lookups by class can tell `G` and `F` apart.
     */
    class G extends F { G(String n, FormType t) { super(n, t, false); } }

    final List<Form> destroyed = new ArrayList<Form>();
    /**
     * Only destroy events are recorded; appear and disappear are ignored.
     */
    final FormManager fm = new FormManager(new IController() {
        public void onFormAppear(Form form) { }
        public void onFormDisappear(Form form) { }
        public void onFormDestroy(Form form) { destroyed.add(form); }
    });

    @Test public void topFormsAreDroppedAndOnlyFormsStay() {
        F flash = new F("flash", Form.FormType.FORM_TOP, false);
        F main = new F("main", Form.FormType.FORM_ONLY, false);
        F me = new F("me", Form.FormType.FORM_TOP, false);
        F sec = new F("sec", Form.FormType.FORM_TOP, false);
        fm.onFormAppear(flash);
        fm.onFormAppear(main);
        fm.onFormAppear(me);
        // A form that appears over a top form drops it: flash is destroyed when main appears.
        assertEquals(Arrays.asList(main, me), fm.getStack());
        fm.onFormAppear(sec);
        assertEquals(Arrays.asList(main, sec), fm.getStack());
        assertEquals(Arrays.asList(flash, me), destroyed);
        assertSame(main, fm.getLastForm());
        fm.onFormAppear(main);
        // When main appears again, every form above it is popped and main is pushed again as
        // reused. With only one form left, `getLastForm` returns null.
        assertEquals(Arrays.asList(main), fm.getStack());
        assertEquals("main.push(back)", log.get(log.size() - 1));
        assertTrue(log.contains("sec.pop"));
        assertNull(fm.getLastForm());
    }

    @Test public void backReusesTheFormBelowAndPushtoClearsAbove() {
        F main = new F("main", Form.FormType.FORM_ONLY, false);
        F me = new F("me", Form.FormType.FORM_ONLY, false);
        G buy = new G("buy", Form.FormType.FORM_TOP);
        fm.onFormAppear(main);
        fm.onFormAppear(me);
        fm.onFormAppear(buy);
        assertSame(buy, fm.getForm(G.class));
        // The lookup matches the exact class: no form is a plain `Form`, so this is null even
        // though every form extends it.
        assertNull(fm.getForm(Form.class));
        log.clear();
        fm.onFormAppear(me);
        assertEquals(Arrays.asList("buy.pop", "buy.destroy", "me.push(back)"), log);
        log.clear();
        // On the stack [main, me], `pushto(F.class)` returns main and removes me, leaving [main].
        assertSame(main, fm.pushto(F.class));
        assertEquals(Arrays.asList(main), fm.getStack());
        assertEquals(Arrays.asList("me.pop", "me.destroy"), log);
        assertNull(fm.pushto(G.class));
        fm.clearForms();
        assertTrue(fm.getStack().isEmpty());
        assertNull(fm.getCurrentForm());
    }

    @Test public void messagesGoTopDownUntilConsumed() {
        final F main = new F("main", Form.FormType.FORM_ONLY, true);
        final F album = new F("album", Form.FormType.FORM_ONLY, false);
        fm.onFormAppear(main);
        fm.onFormAppear(album);
        fm.onFormAppear(new F("preview", Form.FormType.FORM_TOP, true) {
            @Override public boolean onMessage(Event ev, Object value) {
                super.onMessage(ev, value);
                // Clears the stack in the middle of dispatch; the assertions below show the
                // message still reaching main, which consumes it, so the first send returns true.
                fm.clearForms();
                return false;
            }
        });
        log.clear();
        assertTrue(fm.onMessage(Event.REP_FILE_DOWNLOAD_SUCCESS, null));
        assertEquals("preview.msg", log.get(0));
        assertTrue(log.indexOf("album.msg") < log.indexOf("main.msg"));
        // With the stack now empty, no form consumes the second message.
        assertFalse(fm.onMessage(Event.REP_FILE_DOWNLOAD_SUCCESS, null));
    }
}
