/*
 * Callback for a click on a list item, giving the item, its position and its view.
 */
package com.brinedor.photoplus.view;

import android.view.View;

public interface RecycleItemClickListener<T, VH extends View> {

    void onItemClick(T item, int position, VH view);
}
