/*
 * Backs a list or grid view with a list the caller owns: getCount and getItem read it directly,
 * and getView inflates or reuses a cell and lets the subclass fill it through bindView. ViewHolder
 * finds child views lazily by id and caches each lookup. For an ImageView it also caches the
 * drawable the view had at first lookup, so setImageResource can restore it when the url is empty.
 */
package com.brinedor.photoplus.model;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * GridView adapter over the caller's list (kept by reference, so clearing or refilling it and then
 * calling notifyDataSetChanged shows the new items). Each cell inflates layoutRes once and is filled
 * by bindView.
 */
public abstract class TrapdoorLibraryShowAdapter<T> extends BaseAdapter {

    ArrayList<T> data;
    int layoutRes;

    public TrapdoorLibraryShowAdapter(ArrayList<T> data, int layoutRes) {
        this.data = data;
        this.layoutRes = layoutRes;
    }

    public abstract void bindView(ViewHolder holder, T model);

    @Override
    public int getCount() {
        // A null list shows no cells.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell already carries its ViewHolder as its tag, so inflation and view lookup
        // happen only for new cells.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), layoutRes, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    /**
     * Caches the cell's child views by id.
     */
    public static class ViewHolder {
        SparseArray<View> views = new SparseArray<>();
        /**
         * Holds the drawable each ImageView had when it was first looked up, which is the layout's
         * own image, used as the fallback for empty urls.
         */
        SparseArray<Drawable> layoutImages = new SparseArray<>();
        View itemView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        View getView(int viewId) {
            View v = views.get(viewId);
            if (v == null) {
                v = itemView.findViewById(viewId);
                views.put(viewId, v);
                if (v instanceof ImageView) {
                    // Taken before any setter changes the view, since every setter looks the view
                    // up first.
                    layoutImages.put(viewId, ((ImageView) v).getDrawable());
                }
            }
            return v;
        }

        /**
         * Loads an image url; an empty url shows the image the layout gives.
         */
        public void setImageResource(int viewId, String url) {
            ImageView iv = (ImageView) getView(viewId);
            if (url != null && url.length() > 0) {
                Glide.with(itemView.getContext()).load(url).into(iv);
            } else {
                // Clearing cancels a pending Glide load into this view, so it cannot overwrite the
                // fallback that is set next.
                Glide.clear(iv);
                iv.setImageDrawable(layoutImages.get(viewId));
            }
        }

        public void setImageResource(int viewId, int resId) {
            ((ImageView) getView(viewId)).setImageResource(resId);
        }

        public void setText(int viewId, CharSequence text) {
            ((TextView) getView(viewId)).setText(text);
        }

        public void setVisibility(int viewId, int visibility) {
            getView(viewId).setVisibility(visibility);
        }

        public void setOnClickListener(int viewId, View.OnClickListener listener) {
            getView(viewId).setOnClickListener(listener);
        }
    }
}
