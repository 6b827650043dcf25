/*
 * Lists the media albums passed in through onValue in a vertical list with dividers, each row
 * showing a cover image loaded by Glide. Tapping a row requests the photo import list for that
 * album's display name. onValue only appends to albumList, and the adapter reads that list
 * directly. Albums given before the view is built therefore show up when the rows bind.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.MediaAlbumItem;
import android.support.v7.widget.DividerItemDecoration;
import com.brinedor.photoplus.view.MediaAlbumHolder;
import com.brinedor.photoplus.view.MediaAlbumListener;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class FormAlbumList extends Form implements MediaAlbumListener {

    TextView text_title;
    RecyclerView recyclerView;

    List<MediaAlbumItem> albumList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // view is a local that starts as null, so the check always passes and each call inflates a
        // new view with a new adapter.
        View  view = null;

        if( null  == view ){
            view = inflater.inflate(R.layout.form_album_list,null);

            text_title = (TextView) ViewIndect( view, R.id.text_album_title );
            recyclerView = (RecyclerView) ViewIndect( view, R.id.recycleview);

            recyclerView.setLayoutManager(new LinearLayoutManager( getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

            recyclerView.setAdapter( new RecyclerView.Adapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = View.inflate( FormAlbumList.this.getContext(), R.layout.view_album_import, null);
                    return new MediaAlbumHolder(view);

                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                    if( null == albumList ){
                        return;
                    }
                    // Positions past the end of albumList are skipped instead of throwing.
                    if( albumList.size() <= position ){
                        return;
                    }

                    MediaAlbumItem albumItem = albumList.get( position );
                    MediaAlbumHolder viewHolder = (MediaAlbumHolder)holder;
                    viewHolder.onBind(position, albumItem, FormAlbumList.this);


                    // The cover is not loaded once the form is detached. Glide is bound to the
                    // application context, so a load that has started is not tied to this form's
                    // lifecycle.
                    if( !FormAlbumList.this.isDetached() ){
                        Glide.with( YMApplication.getInstance().getApplicationContext()).load( albumItem.coverImage )
                                .placeholder(R.drawable.pic_def)
                                .centerCrop().into( viewHolder.imageView);
                    }

                }

                @Override
                public int getItemCount() {
                    // Reads the list size on each query, so albums appended later count once the
                    // list is redrawn.
                    return albumList == null ? 0 : albumList.size();
                }
            });




        }

        return view;
    }


    @Override
    public void onClick(View v){

        int id = v.getId();

        if( id == R.id.btn_back){
            sendMessage( Event.REQ_FORM_BACK );

        }



    }





    @Override
    public void onPush(boolean repush) {


        // The form is set to FORM_TOP on every push, including repushes.
        setFormtype(FormType.FORM_TOP );
    }

    @Override
    public void onValue( Object obj ){

        if( obj instanceof List){
            // Values accumulate: each List given is appended after the albums already held, and
            // the list is never cleared. Elements are assumed to be MediaAlbumItem.
            albumList.addAll( (List<MediaAlbumItem>)obj );
        }


    }

    @Override
    public void onMediaAlbumClicked( View view, MediaAlbumItem mediaAlbumItem) {

        NLog.i("onMediaAlbumClicked item:" +  mediaAlbumItem.toString());

        setFormtype(FormType.FORM_ONLY );
        // The album is identified by its display name, not by an id.
        sendMessage( Event.REQ_PHOTO_IMPORT_LIST, mediaAlbumItem.displayName);

    }


}
