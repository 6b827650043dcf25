/*
 * Shows the files under the database node "recycleBin" in a three-column grid and lets the user
 * mark them, then restore them or delete them for good. A Firebase adapter turns each snapshot
 * into a FileInfo. It takes the Id from the snapshot key, requests a file sync and adds the Id to
 * selected_array. Binding reads each item's checked flag back from that map. Clicks toggle
 * select-all, or gather the marked Ids for a restore or a confirmed delete, and onSelected flips
 * single items. A REP_FILE_MOVE_SUCCESS message ends a restore by going back and resetting the
 * selection.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.MFile;
import com.brinedor.photoplus.view.FileHolder;
import com.brinedor.photoplus.view.SlectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v7.app.AlertDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;

public class FormSRubbish extends Form implements SlectedListener {

    View view;
    RecyclerView recyclerView;
    FirebaseRecyclerAdapter<FileInfo,FileHolder> adapter;
    LinearLayout toolbar;
    View tab_revert;
    View tab_del;
    TextView btn_select;
    TextView text_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are built only once; later onCreateView calls return the same view,
        // so the adapter and the selection map carry over when the form is shown again.
        if(view == null)
        {
            view = inflater.inflate(R.layout.form_s_rubbish,null);
            text_title = (TextView) ViewIndect(view, R.id.text_album_title);

            recyclerView = (RecyclerView) ViewIndect(view,R.id.recycleview);
            toolbar = (LinearLayout) ViewIndect(view , R.id.tabbar);
            tab_revert = ViewIndect(view , R.id.tab_revert);
            tab_del = ViewIndect(view , R.id.tab_del);
            btn_select = (TextView) ViewIndect(view , R.id.text_selectall);

            text_title.setText(R.string.album_recycle);
            int columCount = 3;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext() , columCount);
            recyclerView.setLayoutManager(gridLayoutManager);

            // Each row uses layout view_alubm_photo through FileHolder, and the adapter follows
            // the recycle-bin node as it changes.
            adapter = new FirebaseRecyclerAdapter<FileInfo, FileHolder>(FileInfo.class,R.layout.view_alubm_photo,FileHolder.class, DatabaseManager.getInstance().getAlbumFilesNode("recycleBin")) {
                @Override
                protected FileInfo parseSnapshot(DataSnapshot snapshot) {

                    FileInfo fi = super.parseSnapshot(snapshot);
                    // The Id comes from the snapshot key, not the stored value; selected_array and
                    // the restore and delete lists are all keyed by it.
                    fi.Id = snapshot.getKey();

                    // A sync request goes out every time a snapshot is parsed, not just the first
                    // time a file is seen.
                    sendMessage(Event.REQ_FILE_SYNC , fi);

                    // The entry is added only when absent, so re-parsing a changed file keeps its
                    // mark; a file marked true stays true.
                    if(selected_array.containsKey(fi.Id) == false)
                    {
                        selected_array.put(fi.Id,false);
                    }

                    return fi;
                }

                @Override
                protected void populateViewHolder(FileHolder holder, FileInfo model, int position) {

                    // The map, not the model, decides the checked state, because models are
                    // rebuilt from snapshots and would otherwise lose the mark.
                    if(selected_array.containsKey(model.Id) )
                        model.checked = selected_array.get(model.Id);
                    else
                        model.checked = false;
                    holder.onBind(model , position,true , FormSRubbish.this);

                    // The thumbnail loads from the local thumb path, with pic_def shown until it
                    // is ready.
                    String path = RP.Local.getLocalThumbFilePath(model);
                    Glide.with(YMApplication.getInstance().getApplicationContext())
                            .from(MFile.class)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.pic_def)
                            .load(new MFile(path))
                            .into(holder.imageView);
                }

                @Override
                public int getItemCount() {

                    // Each count query also updates the screen: with 0 items the select button is
                    // hidden, both tabs are disabled and the view_photo_none tip is shown; with 1
                    // or more the reverse.
                    int count = super.getItemCount();
                    btn_select.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

                    tab_del.setEnabled(count > 0 ? true : false);
                    tab_revert.setEnabled(count > 0 ? true : false);
                    View tip = view.findViewById(R.id.view_photo_none);
                    tip.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                    return count;
                }
            };
            recyclerView.setAdapter(adapter);

        }
        return view;
    }

    @Override
    public void onPush(boolean reentry) {
        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public void onPop() {

    }

    /**
     * Holds an entry for every Id seen, selected or not. Deselecting sets entries to false and
     * never removes the key; a file deleted for good or restored leaves the map.
     */
    Map<String , Boolean> selected_array = new HashMap<>();

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btn_back)
        {
            sendMessage(Event.REQ_FORM_BACK );
        }
        else if( id == R.id.text_selectall)
        {
            // Select-all clears the map first, so Ids no longer in the adapter drop out; then
            // every current item is marked true.
            if(this.select_all == false) {

                selected_array.clear();
                for(int i = 0 ; i <  adapter.getItemCount() ; i++)
                {
                    FileInfo fi = adapter.getItem(i);
                    selected_array.put(fi.Id,true);
                }

                TextView textView = (TextView) v;
                textView.setText(R.string.top_btn_cancel);
                adapter.notifyDataSetChanged();
                select_all = true;
            }
            else {

                // Calling put on keys that already exist only replaces values, so changing the map
                // while looping over keySet is allowed here.
                for(String id_temp : selected_array.keySet())
                {
                    selected_array.put(id_temp,false);
                }
                TextView textView = (TextView) v;
                textView.setText(R.string.btn_selectall);
                adapter.notifyDataSetChanged();

                select_all = false;
            }
        }
        else if( id == R.id.tab_revert)
        {
            // Only Ids whose value is true are collected; false entries are skipped.
            List<String> waitMove = new ArrayList<>();

            for(String id_temp : selected_array.keySet())
            {
                boolean selected = selected_array.get(id_temp);
                if(selected == true)
                {
                    waitMove.add(id_temp);
                }
            }

            // With nothing marked, the tap does nothing.
            if(waitMove.size() > 0)
            {
                setFormtype(FormType.FORM_ONLY);
                // The global value "#revert" is set to "1" before the album list form opens with
                // the marked Ids.
                FlowBox.setGlobalValue("#revert","1");
                sendMessage(Event.FORM_FB_ALBUM_LIST , waitMove );
                FBEvent.addFbEvent("restoreFromRecycle");
            }

        }
        else if(id == R.id.tab_del) {
            // The list is final so the dialog's listeners can reach it after onClick has returned.
            final List<String> waitDel = new ArrayList<>();

            for(String id_temp : selected_array.keySet())
            {
                boolean selected = selected_array.get(id_temp);
                if(selected == true)
                {
                    waitDel.add(id_temp);
                }
            }

            if(waitDel.size() >0)
            {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.delete_photo_confirm)
                        .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the delete request goes out and the Ids leave the
                                // map at once, without waiting for a reply.
                                FormSRubbish.this.sendMessage(Event.REQ_FILE_DEL, waitDel);
                                selected_array.keySet().removeAll(waitDel);
                                FBEvent.addFbEvent("deleteFromRecycle");
                            }
                        }).
                        setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only empties the list; the map still holds the marks.
                                waitDel.clear();
                            }
                        }).create().show();

            }
        }
    }

    /**
     * True after select-all was pressed; reset by the cancel tap, by tapping a single item, or by
     * a successful move.
     */
    boolean select_all = false;

    @Override
    public boolean onMessage(Event msg, Object param) {
        switch (msg) {
            // After a move succeeds, the form goes back and the selection and select-all mode are reset.
            case REP_FILE_MOVE_SUCCESS:
            {
                // The form goes back and the recycle-bin state is updated before the selection is
                // cleared.
                sendMessage(Event.REQ_FORM_BACK);
                RP.Data.set_state_data_recycle_used();
                selected_array.clear();
                select_all = false;
                btn_select.setText(R.string.btn_select_all);
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onValue(Object param) {

    }

    @Override
    public void onSelected(FileInfo file, int index, FileHolder fh) {

        // A tap while select-all is on leaves that mode and changes the button text, then toggles
        // the item as usual. For example, after select-all with 5 items, tapping one leaves 4
        // marked true and 1 false.
        if(select_all)
        {
            select_all = false;
            TextView textView = (TextView) view.findViewById(R.id.text_selectall);
            textView.setText(getContext().getString(R.string.form_s_rubbish_delete_all));
            file.checked = !file.checked;
            selected_array.put(file.Id,file.checked);
            fh.refreshState();
        }
        else {
            file.checked = !file.checked;
            selected_array.put(file.Id,file.checked);
            fh.refreshState();
        }
        // Both tabs are enabled whenever the map holds any entry, whatever its value.
        tab_revert.setEnabled(selected_array.size() > 0 ? true : false);
        tab_del.setEnabled(selected_array.size() > 0 ? true : false);

    }


}
