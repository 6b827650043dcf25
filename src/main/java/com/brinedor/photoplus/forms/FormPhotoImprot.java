/*
 * Shows the photos of one album in a three-column grid and lets the user pick some for import.
 * Items arrive through onValue into datas, and the title comes from the global value
 * "#album_name". Taps toggle adapter positions in checked_list, capped by DatabaseManager's
 * per-import maximum. The import button maps the checked positions back to datas entries, copies
 * each with FileInfo.fromFile and sends the list as REQ_PHOTO_IMPORT_ADDTO_STACK.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class FormPhotoImprot extends Form implements PhotoClickListener {

	View view;
	RecyclerView recyclerView;

	TextView text_title;
	List<FileInfo> datas = new ArrayList<FileInfo>();
	/**
	 * Holds adapter positions, not files, in tap order; they index into datas.
	 */
	List<Integer> checked_list = new ArrayList<Integer>();

	public FormPhotoImprot() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The title and adapter are set up only on first creation; later calls return the cached
		// view unchanged.
		if (view == null) {
			view = inflater.inflate(R.layout.form_photo_import, null);
			text_title = (TextView) ViewIndect(view, R.id.text_album_title);
			recyclerView = (RecyclerView) ViewIndect(view, R.id.recycleview);
			String title = (String) FlowBox.getGlobalValue("#album_name");
			text_title.setText(title == null ? "" : title);
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
			recyclerView.setAdapter(new RecyclerView.Adapter() {
				@Override
				public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
					View view = View.inflate(getContext(), R.layout.view_photo, null);
					return new PhotoHolder(view);
				}

				@Override
				public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
					PhotoHolder photoHolder = (PhotoHolder) viewHolder;
					photoHolder.onBind(i, FormPhotoImprot.this, checked_list.contains(new Integer(i)));

					FileInfo fileInfo = datas.get(i);
					// Text is cleared when there is no positive duration so a recycled holder does
					// not keep the previous item's time.
					photoHolder.text_duration.setVisibility(fileInfo.isVideo() ? View.VISIBLE : View.INVISIBLE);
                    if(fileInfo.duration > 0) {
                        photoHolder.text_duration.setText(fileInfo.getFormatDurtion());
                    }
                    else {
                        photoHolder.text_duration.setText("");
                    }

					// small gaps between the three grid columns
					int left = 0, right = 0;
					// Padding is in pixels: column 0 gets right 2, column 1 gets 1 and 1, column 2
					// gets left 2, so each inner gap totals 3 and outer edges are 0. Position 4
					// gives 4 % 3 = 1, so left 1, right 1.
					switch (i % 3) {
					case 0:
						left = 0;
						right = 2;
						break;
					case 1:
						left = 1;
						right = 1;
						break;
					case 2:
						left = 2;
						right = 0;
						break;
					}
					photoHolder.itemView.setPadding(left, 1, right, 2);
					// The image load is skipped once the form is detached; Glide is given the
					// application context instead of the form's.
					if(!isDetached()) {
						Glide.with(YMApplication.getInstance().getApplicationContext()).load(datas.get(i).path).centerCrop().placeholder(R.drawable.pic_def).into(photoHolder.imageView);
					}
				}

				@Override
				public int getItemCount() {
					return datas.size();
				}
			});
		}
		return view;
	}

	@Override
	public void onPush(final boolean push) {
		setFormtype(FormType.FORM_TOP);
	}

	@Override
	public void onClick(final View view) {
		int i = view.getId();
		if (i == R.id.btn_back) {
			sendMessage(Event.REQ_FORM_BACK);
		} else if (i == R.id.btn_import) {
			// With nothing checked the button does nothing.
			if (checked_list.size() > 0) {
				int max = DatabaseManager.getInstance().get_import_one_files_count_max();
				// The cap is checked again here as well as on each tap.
				if (checked_list.size() > max) {
					String msg = String.format(getContext().getString(R.string.tip_import_max_out), DatabaseManager.getInstance().get_import_one_files_count_max());
					sendMessage(Event.REQ_TOAST, msg);
				} else {

					FBEvent.addFbEvent("importFileCount", "count", checked_list.size());
					List<FileInfo> list = new ArrayList<FileInfo>();
					// Files are added in the order they were tapped, not grid order.
					for (Integer index : checked_list) {
						FileInfo fromFile = FileInfo.fromFile(datas.get(index));
						NLog.i("select file:%s", fromFile);
						list.add(fromFile);
					}
					sendMessage(Event.REQ_PHOTO_IMPORT_ADDTO_STACK, list);
					FBEvent.addFbEvent("importFromAlbum");
				}
			}
		}
	}

	@Override
	public void onValue(final Object value) {
		if (value instanceof List) {
			// Appends rather than replaces, so a second delivery adds to the existing items.
			datas.addAll((List) value);
		}
	}

	@Override
	public void onClick(final View view, final PhotoHolder photoHolder, final int position) {
		boolean contains = checked_list.contains(position);

		// At the cap, a new selection is refused with a toast, but a checked item can still be
		// unchecked. With a max of 9 and 9 checked, tapping a new photo only shows the toast.
		if (checked_list.size() >= DatabaseManager.getInstance().get_import_one_files_count_max() && !contains) {
			String msg = String.format(getContext().getString(R.string.tip_import_max_out), DatabaseManager.getInstance().get_import_one_files_count_max());
			sendMessage(Event.REQ_TOAST, msg);
		}

		else {
			if (!contains) {
				checked_list.add(position);
			} else {
				// Boxing forces remove(Object); a plain int would call remove(int index) and drop
				// the wrong entry.
				checked_list.remove(new Integer(position));
			}
			// The check icon is updated directly on the holder rather than by notifying the
			// adapter.
			photoHolder.image_check.setImageResource(!contains ? R.drawable.ic_photo_selected : R.drawable.ic_photo_unselected);
		}
	}

}
