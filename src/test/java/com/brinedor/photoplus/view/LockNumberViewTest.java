/*
 * Inflates the mock PIN form and checks that its keypad reports each pressed key's view id to the
 * listener, digit keys and the cancel and camera frames alike, and that a long press on the cancel
 * frame reports 100 instead of an id.
 */
package com.brinedor.photoplus.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.brinedor.photoplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockNumberViewTest {

    @Test public void keysOfTheInflatedKeypadReportTheirIdsAndALongPressOnDeleteClears() {
        // Inflated with no parent, so the keys are reached through the form view and clicked
        // without a window.
        View form = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.form_s_mock_pin0, null);
        LockNumberView keypad = (LockNumberView) form.findViewById(R.id.form_s_mock_pin0_number);
        final List<Integer> ids = new ArrayList<>();
        keypad.setListener(new LockNumberView.NumberButtonClickLstener() {
            @Override public void click(int id) {
                ids.add(id);
            }
        });
        form.findViewById(R.id.btn7).performClick();
        form.findViewById(R.id.btn0).performClick();
        form.findViewById(R.id.frm_cancel).performClick();
        form.findViewById(R.id.frm_camera).performClick();
        form.findViewById(R.id.frm_cancel).performLongClick();
        // The reports keep click order, with the long press last as 100.
        assertEquals(Arrays.asList(R.id.btn7, R.id.btn0, R.id.frm_cancel, R.id.frm_camera, 100), ids);
    }
}
