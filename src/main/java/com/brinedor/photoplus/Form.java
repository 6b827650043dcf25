package com.brinedor.photoplus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.MessageCenter;

/**
 * The base of every screen. FormManager keeps forms in a stack; a FORM_TOP form is dropped when
 * another form opens over it, a FORM_ONLY form stays under it so that "back" returns to it.
 */
public class Form extends Fragment {
    public enum FormType { FORM_TOP, FORM_ONLY }

    Event form_event;
    FormType formtype = FormType.FORM_TOP;
    boolean need_login_on_in_back = true;

    public void setFormEvent(Event ev) {
        form_event = ev;
    }

    public Event getFormEvent() {
        return form_event;
    }

    public FormType getFormtype() {
        return formtype;
    }

    public void setFormtype(FormType t) {
        formtype = t;
    }

    /** The value sent with the form's event; it may come before the form is attached. */
    public void onValue(Object value) {
    }

    /** The form became the current one; reused is true for an instance shown again. */
    public void onPush(boolean reused) {
    }

    /** The form stopped being the current one. */
    public void onPop() {
    }

    /** True when the form consumed the event. */
    public boolean onMessage(Event ev, Object value) {
        return false;
    }

    public void onClick(View v) {
    }

    /** The form left the stack for good. */
    public void onDestroy(boolean willClose) {
    }

    public int getAnimEnter(boolean reused) {
        return 0;
    }

    public int getAnimExit() {
        return 0;
    }

    public boolean isScreen() {
        return false;
    }

    public boolean isSecurityForm() {
        return false;
    }

    public boolean isCanBack() {
        return true;
    }

    public boolean isNeedLoginOnInBack() {
        return need_login_on_in_back;
    }

    public void setNeedLoginOnInBack(boolean b) {
        need_login_on_in_back = b;
    }

    public void sendMessage(Event ev) {
        MessageCenter.sendMessage(ev);
    }

    public void sendMessage(Event ev, Object value) {
        MessageCenter.sendMessage(ev, value);
    }

    protected void hideSoftInput() {
        View v = getActivity() == null ? getView() : getActivity().getCurrentFocus();
        if (v == null) v = getView();
        if (v == null || getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T ViewIndect(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof IController) {
            ((IController) getActivity()).onFormDisappear(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + form_event + ")";
    }
}
