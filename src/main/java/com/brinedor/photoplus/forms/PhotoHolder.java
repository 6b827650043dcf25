/*
 * RecyclerView holder for a photo grid cell with a thumbnail, a check mark and a duration label.
 * The whole cell is clickable.
 */
package com.brinedor.photoplus.forms;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.R;

class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	ImageView imageView;
	ImageView image_check;
	TextView text_duration;

	int position;
	PhotoClickListener listener;

	public PhotoHolder(View v) {
		super(v);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		image_check = (ImageView) v.findViewById(R.id.image_check);
		text_duration = (TextView) v.findViewById(R.id.text_durtion);

		v.setOnClickListener(this);
	}

	/**
	 * Must run before any tap, because onClick forwards to the stored listener and position;
	 * checked chooses the selected or unselected icon.
	 */
	public void onBind(int position, PhotoClickListener listener, boolean checked) {
		this.position = position;
		this.listener = listener;
		image_check.setImageResource(checked ? R.drawable.ic_photo_selected : R.drawable.ic_photo_unselected);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v, this, position);
	}
}
