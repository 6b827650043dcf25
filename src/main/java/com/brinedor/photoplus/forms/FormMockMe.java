/*
 * Shows a storage-usage screen: a text line and a progress bar both report the current file count
 * against the maximum file count. Its layout is inflated once and cached, but both counts are read
 * again on every onCreateView, so the screen refreshes each time it is rebuilt. onPush marks it as
 * a top-level form, and tapping the album tab sends the message that opens the main form.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;

public class FormMockMe extends Form {
	TextView cloud_state_txt;
	View view;
	ProgressBar progressBar;
	String cloud_state;
	int current_file, max_file;

	public FormMockMe() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The view is reused across calls, so the findViewById lookups and count reads below still
		// run each time.
		if (view == null) {
			view = inflater.inflate(R.layout.form_mock_me, null);
		}
		progressBar = (android.widget.ProgressBar) view.findViewById(R.id.form_mock_me_progressbar);
		cloud_state_txt = (TextView) view.findViewById(R.id.form_mock_me_cloud_state);

		max_file = RP.Data.get_max_file_count();
		current_file = RP.Data.get_stat_file_count();

		cloud_state = getContext().getString(R.string.form_me_cloud_state);
		// Arguments go in order current, then max; with 40 of 100 the resource's two placeholders
		// get 40 and 100.
		cloud_state = String.format(cloud_state, current_file, max_file);
		cloud_state_txt.setText(cloud_state);

		// Max must be set before progress, or progress can be clipped to the old max; 40 of 100
		// shows the bar 40% full.
		progressBar.setMax(max_file);
		progressBar.setProgress(current_file);

		return view;
	}

	@Override
	public int getAnimEnter(boolean push) {
		return 0;
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void onPush(boolean push) {
		setFormtype(FormType.FORM_TOP);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_album:
			sendMessage(Event.FORM_MAIN);
			break;
		}
	}
}
