/*
 * Callback for a tapped photo cell, given its view, holder and position.
 */
package com.brinedor.photoplus.forms;

import android.view.View;

interface PhotoClickListener {
	void onClick(View view, PhotoHolder holder, int position);
}
