/*
 * Lists the same "recycleBin" node one file per row and offers only clearing the whole bin, plus
 * taps that open the buy form or the function description form depending on payType. The adapter
 * sets each file's Id from its snapshot key, and every count query writes the current item count
 * into text_count. The clear button collects every Id the adapter holds and sends one REQ_FILE_DEL
 * request after the user confirms.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.view.RubbishItem;

import java.util.ArrayList;
import java.util.List;

import android.support.v7.app.AlertDialog;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;

public class FormSRubbishSuper extends Form {

    View view;

    RecyclerView recyclerView;
    TextView text_count;
    TextView text_title;

    int payType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null)
        {
            view = inflater.inflate(R.layout.form_s_rubbish_supper,null);

            recyclerView = (RecyclerView) ViewIndect(view,R.id.recycleview);
            text_count = (TextView) ViewIndect(view , R.id.text_count);
            text_title = (TextView) ViewIndect(view, R.id.text_album_title);

            text_title.setText(R.string.album_recycle);

            // A grid with one column shows the items as a plain single-column list.
            int columCount = 1;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext() , columCount);
            recyclerView.setLayoutManager(gridLayoutManager);

            FirebaseRecyclerAdapter adapter = new FirebaseRecyclerAdapter<FileInfo, RubbishItem>(FileInfo.class,R.layout.view_rubbish_item, RubbishItem.class, DatabaseManager.getInstance().getAlbumFilesNode("recycleBin")) {
                @Override
                protected FileInfo parseSnapshot(DataSnapshot snapshot) {

                    FileInfo fi = super.parseSnapshot(snapshot);
                    fi.Id = snapshot.getKey();
                    return fi;
                }

                @Override
                protected void populateViewHolder(RubbishItem holder, FileInfo model, int position) {

                    // While editable is false, every row is bound unchecked, whatever the model
                    // carried.
                    if(editable == false)
                        model.checked = false;
                    holder.bind(model);
                }

                @Override
                public int getItemCount() {
                    int count = super.getItemCount();
                    // The count label is rewritten on every count query, so it follows the node as
                    // files arrive or go.
                    text_count.setText(String.format(FormSRubbishSuper.this.getContext().getString(R.string.text_delete_count),count));
                    return count;
                }
            };
            recyclerView.setAdapter(adapter);
            // The label shows 0 until the first data arrives.
            text_count.setText(String.format(getContext().getString(R.string.text_delete_count),0));

        }

        // payType is read outside the null check, so it is refreshed each time onCreateView runs.
        payType = RP.Data.user.payType;

        return view;
    }

    @Override
    public void onPush(boolean reentry) {
        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public void onPop() {

    }


    boolean editable = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btn_back)
        {
            sendMessage(Event.REQ_FORM_BACK );
        }
        else if(id == R.id.btn_clear)
        {
            final List<String> delete_list = new ArrayList<>();
            // The adapter is fetched back from the RecyclerView because onCreateView only kept it
            // in a local variable.
            FirebaseRecyclerAdapter<FileInfo,RubbishItem> adapter = (FirebaseRecyclerAdapter) recyclerView.getAdapter();
            for(int i = 0 ; i < adapter.getItemCount() ; i++)
            {
                delete_list.add(adapter.getItem(i).Id);
            }

            // An empty bin shows no dialog and sends nothing.
            if(delete_list.size() > 0)
            {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.tip_clear_confirm)
                        .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                FormSRubbishSuper.this.sendMessage(Event.REQ_FILE_DEL, delete_list);
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();
            }

        }
        else if(id == R.id.btn_upgrade) {
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_ME_BUY);
        }
        else if(id == R.id.form_s_mock_rubbish_tip) {
            // payType 0 or 1 opens the buy form; any other value opens the function description.
            // For example, payType 2 goes to FORM_FUNCTION_DESCRIPT.
            if(payType!=1&&payType!=0)
            {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_FUNCTION_DESCRIPT);
            }
            else
            {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            }

        }
    }

    @Override
    public void onValue(Object param) {

    }


    @Override
    public boolean onMessage(Event msg, Object param) {

        switch (msg)
        {
        }

        return false;
    }

    @Override
    public int getAnimExit() {
        return 0;
    }
}
