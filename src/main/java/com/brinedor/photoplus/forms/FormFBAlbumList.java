/*
 * Lists albums from a Firebase database node, ordered by createTime, so the user can pick a target
 * album for moving files. The file ids arrive through onValue, and tapping a row posts
 * REQ_FILE_MOVE with those ids and the chosen album's Id. A FirebaseRecyclerAdapter keeps the rows
 * in step with the node and parses each snapshot into an AlbumInfo. Each row is bound with this
 * form as its click listener, except the row of the album that is already selected.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.MFile;
import com.brinedor.photoplus.view.HAlbumHolder;
import com.brinedor.photoplus.view.RecycleItemClickListener;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;

public class FormFBAlbumList extends Form implements RecycleItemClickListener<AlbumInfo, View> {

    private View         view;
    RecyclerView recyclerView;
    List<String> fileids;



    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
                            ) {
        // The view tree and its adapter are created once; later calls return the cached view.
        if (view == null){
            view = inflater.inflate(R.layout.form_fb_album_list,null);
            recyclerView = (RecyclerView) ViewIndect(view,R.id.recycleview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            FirebaseRecyclerAdapter mAdapter = new FirebaseRecyclerAdapter<AlbumInfo, HAlbumHolder>(AlbumInfo.class,R.layout.view_album_h_item, HAlbumHolder.class, DatabaseManager.getInstance().getAlbumsHeaderNode().orderByChild("createTime")) {
                @Override
                protected void populateViewHolder(HAlbumHolder faView, AlbumInfo obj, int pos) {
                    // An album with a password always shows the lock icon. Otherwise an iconUrl of
                    // "default" shows pic_def, and any other value loads its local thumbnail
                    // through Glide.
                    if (obj.hasPwd()) {
                        faView.icon.setImageResource(R.drawable.album_lock);
                    } else {
                        if ("default".equals(obj.iconUrl)) {
                            faView.icon.setImageResource(R.drawable.pic_def);
                        } else {
                            String result = RP.Local.getLocalThumbFilePath(obj.iconUrl);
                            Glide.with(YMApplication.getInstance().getApplicationContext()).from(MFile.class).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.pic_def).load(new MFile(result)).into(faView.icon);

                        }
                    }
                    // Example: for Id "a1", #albumid "a1" and #revert "0", select is true. That
                    // row gets null rather than this form as its click listener, so the current
                    // album cannot be picked as the target.
                    boolean select = (obj.Id.equals(FlowBox.getGlobalValue("#albumid"))) && !"1".equals(FlowBox.getGlobalValue("#revert"));

                    faView.onBind(obj, pos, select?null:FormFBAlbumList.this);
                }

                @Override
                protected AlbumInfo parseSnapshot(DataSnapshot snapshot) {
                    AlbumInfo item = super.parseSnapshot(snapshot);
                    // Id is always set from the snapshot key. The select test and onItemClick rely
                    // on it.
                    item.Id = snapshot.getKey();
                    return item;
                }
            };
            recyclerView.setAdapter(mAdapter);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back){
            sendMessage(Event.REQ_FORM_BACK);
        }
    }

    @Override
    public void onValue(Object object) {
        // Expected to be the list of file ids to move. It must be set before a row is tapped,
        // because onItemClick sends it as is.
        fileids = (List<String>) object;
    }

    @Override
    public void onItemClick(AlbumInfo data, int pos, View v) {
        // The message payload is an Object array of the file id list followed by the target album
        // Id.
        sendMessage(Event.REQ_FILE_MOVE,new Object[]{fileids, data.Id});
    }

    @Override
    public void onPush(boolean reused) {

        setFormtype(FormType.FORM_TOP);

    }
}
