/*
 * Checks that TrapdoorLibraryShowAdapter reads the very list it was given: after that list is
 * cleared and refilled, getCount follows it and a recycled cell is rebound with the new item.
 */
package com.brinedor.photoplus.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrapdoorLibraryShowAdapterTest {

    @Test public void cellsFollowTheListRefilledInPlaceAndReuseTheirViews() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("Disable"));
        // bindView is the only hook supplied; it writes the item into text1 of the platform's
        // simple list row.
        TrapdoorLibraryShowAdapter<String> adapter = new TrapdoorLibraryShowAdapter<String>(list, android.R.layout.simple_list_item_1) {
            @Override public void bindView(ViewHolder holder, String model) {
                holder.setText(android.R.id.text1, model);
            }
        };
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        View cell = adapter.getView(0, null, grid);
        assertEquals("Disable", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());

        list.clear();
        list.addAll(Arrays.asList("Disable", "Calculator", "Safe"));
        assertEquals(3, adapter.getCount());
        // assertSame shows a passed convertView is rebound rather than replaced by a newly
        // inflated one.
        assertSame(cell, adapter.getView(2, cell, grid));
        assertEquals("Safe", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
    }
}
