/*
 * Keeps the form stack and runs the forms' lifecycle callbacks. onFormAppear is the entry point: a
 * form already on the stack becomes current again once every form above it is removed, while a new
 * form is pushed and the old current form gets onPop and, when FORM_TOP, is destroyed. Every
 * removal goes through remove and destroy, so each dropped form gets onDestroy(true) and the
 * controller gets onFormDestroy.
 */
package com.brinedor.photoplus;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.NLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stack of forms, bottom first; the last one is the current form.
 */
public class FormManager {
    /**
     * Compound reads lock the list; loops work on snapshot copies, so callbacks may change the
     * stack while a loop runs.
     */
    final List<Form> stack = Collections.synchronizedList(new ArrayList<Form>());
    final IController controller;

    public FormManager(IController controller) {
        this.controller = controller;
    }

    public List<Form> getStack() {
        return stack;
    }

    public Form getCurrentForm() {
        synchronized (stack) {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }
    }

    public Form getLastForm() {
        synchronized (stack) {
            return stack.size() < 2 ? null : stack.get(stack.size() - 2);
        }
    }

    public Form getForm(Class cls) {
        for (Form f : snapshot()) {
            if (f.getClass() == cls) return f;
        }
        return null;
    }

    public void onFormAppear(Form f) {
        Form prev = getCurrentForm();
        if (stack.contains(f)) {
            // Forms removed above f already got onPop in remove, so prev is popped here only when
            // nothing was removed and prev is not f itself.
            boolean prevRemoved = removeAbove(f);
            if (prev != f && !prevRemoved && prev != null) prev.onPop();
            f.onPush(true);
        } else {
            // The new form goes on top before prev is dropped; prev already got onPop, so it is
            // removed and destroyed directly rather than through remove.
            stack.add(f);
            if (prev != null) {
                prev.onPop();
                if (prev.getFormtype() == Form.FormType.FORM_TOP) {
                    stack.remove(prev);
                    destroy(prev);
                }
            }
            f.onPush(false);
        }
        controller.onFormAppear(f);
    }

    public void onFormDisappear(Form f) {
        NLog.i("form disappear %s", f);
    }

    /**
     * Removes every form above the bottom-most form of class cls; that form gets no onPush here,
     * and null means none exists.
     */
    public Form pushto(Class cls) {
        Form f = getForm(cls);
        if (f != null) removeAbove(f);
        return f;
    }

    public void clearForms() {
        Form top;
        while ((top = getCurrentForm()) != null) remove(top);
    }

    public boolean onMessage(Event ev, Object value) {
        List<Form> forms = snapshot();
        // From the current form down; the first form that returns true stops the search.
        for (int i = forms.size() - 1; i >= 0; i--) {
            if (forms.get(i).onMessage(ev, value)) return true;
        }
        return false;
    }

    /** Removes every form above f; true when any was removed. */
    boolean removeAbove(Form f) {
        boolean removed = false;
        Form top;
        while ((top = getCurrentForm()) != null && top != f) {
            remove(top);
            removed = true;
        }
        return removed;
    }

    void remove(Form x) {
        // Only the form that was on top gets onPop before it is destroyed.
        boolean wasCurrent = getCurrentForm() == x;
        stack.remove(x);
        if (wasCurrent) x.onPop();
        destroy(x);
    }

    void destroy(Form x) {
        x.onDestroy(true);
        controller.onFormDestroy(x);
    }

    List<Form> snapshot() {
        synchronized (stack) {
            return new ArrayList<Form>(stack);
        }
    }
}
