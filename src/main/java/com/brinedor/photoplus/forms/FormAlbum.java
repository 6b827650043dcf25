/*
 * Shows the files of one album in a three-column grid that is fed live from that album's Firebase
 * node, and lets the user preview, select, delete, move and import files. onCreateView builds the
 * adapter only if the album was first set through onValue. The edit toggle switches the grid
 * between two modes. In preview mode a tap opens a swipeable preview read straight from the
 * adapter. In selection mode taps fill delete_list, which then feeds the delete and move requests.
 * Work is requested through sendMessage, and replies come back through onMessage.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.helper.TCommUtil;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.view.FileHolder;
import com.brinedor.photoplus.view.FiveStarView;
import com.brinedor.photoplus.view.PhotoListener;
import com.brinedor.photoplus.view.PopMenu;
import com.brinedor.photoplus.view.SlectedListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import android.support.v7.app.AlertDialog;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;

public class FormAlbum extends Form implements SlectedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view is inflated only once and kept in the field, so later onCreateView calls return
        // the same view with its adapter and listeners already attached.
        if( null == view ){
            view = inflater.inflate( R.layout.form_album,null);

            text_title = (TextView) ViewIndect( view, R.id.text_album_title);
            recyclerView = (RecyclerView) ViewIndect( view, R.id.recycleview);
            toolbar = (LinearLayout) ViewIndect( view, R.id.tabbar);
            btn_import = ViewIndect( view, R.id.btn_import);
            btn_edit = (TextView) ViewIndect( view, R.id.text_edit);
            // Without an album from onValue the grid gets no layout manager or adapter and stays
            // empty.
            if( null != header ){

                text_title.setText( header.getName(getContext()));

                // The number of columns
                int columnCount = 3;
                GridLayoutManager manager = new GridLayoutManager( getContext(), columnCount );
                recyclerView.setLayoutManager( manager );

                // adapter
                adapter = new FirebaseRecyclerAdapter<FileInfo, FileHolder>(
                        FileInfo.class, R.layout.view_alubm_photo, FileHolder.class,
                        DatabaseManager.getInstance().getAlbumFilesNode( header.Id) ){
                    @Override
                    public FileInfo getItem(int position) {
                        FileInfo fileInfo = super.getItem(position);
                        // Each position read through getItem is recorded under its file id, and
                        // entries are never removed. The map gives the preview its start index and
                        // lets a finished download refresh a single cell.
                        file_positions.put( fileInfo.Id, new Integer(position));
                        return fileInfo;
                    }

                    @Override
                    protected FileInfo parseSnapshot(DataSnapshot snapshot) {
                        FileInfo fileInfo =  super.parseSnapshot(snapshot);
                        // The database key becomes the file id, which delete_list, file_positions
                        // and the delete and move requests all rely on.
                        fileInfo.Id = snapshot.getKey();
                        // For mock users every file is marked as already synced.
                        if( mock_user ){
                            fileInfo.isSynced = true;
                        }
                        return fileInfo;
                    }

                    @Override
                    public int getItemCount() {

                        int itemCount = super.getItemCount();

                        // The count is checked each time the adapter is queried, so the edit
                        // button and the empty placeholder follow the live data. With 0 items the
                        // edit button is hidden and the placeholder is shown.
                        btn_edit.setVisibility( itemCount > 0? View.VISIBLE:View.INVISIBLE );
                        view.findViewById( R.id.view_photo_none).setVisibility(  itemCount > 0? View.GONE:View.VISIBLE);

                        return itemCount;
                    }

                    @Override
                    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return super.onCreateViewHolder( parent, viewType);
                    }

                    @Override
                    protected void populateViewHolder(FileHolder holder, FileInfo fileInfo, int position) {
                        // The checked state is rebuilt from delete_list on every bind, so the
                        // selection survives rebinding and disappears once delete_list is cleared.
                        fileInfo.checked =  delete_list.contains(fileInfo.Id);

                        // Passing this form as the listener routes taps on a cell back into
                        // onSelected.
                        holder.onBind( fileInfo , position, editable, FormAlbum.this);
                    }
                };
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        // Any removal of items from the album node is announced as
                        // REP_FILE_REMOVE_FROM_ALBUM, whatever caused it.
                        sendMessage( Event.REP_FILE_REMOVE_FROM_ALBUM);
                    }
                });

                recyclerView.setAdapter( adapter );



            }

        }


        return view;
    }

    View view;
    RecyclerView recyclerView;
    FirebaseRecyclerAdapter<FileInfo, FileHolder> adapter ;

    TextView text_title;
    AlbumInfo header ;

    LinearLayout toolbar ;
    View btn_import ;

    /**
     * Ids of the files selected in edit mode. The same list serves as the delete set and the move
     * set.
     */
    List<String> delete_list = new ArrayList<>();
    /**
     * Maps a file id to its adapter position and is filled only by getItem.
     */
    Hashtable<String, Integer> file_positions = new Hashtable<>();

    boolean editable = false;
    TextView  btn_edit  ;

    /**
     * Refreshed from RP.Data on every onPush.
     */
    boolean mock_user;

    @Override
    public void onPop(){
        // Hides the import button while the form is popped; onPush shows it again.
        btn_import.setVisibility( View.INVISIBLE);
    }
    @Override
    public void onPush(boolean repush){
        setFormtype( FormType.FORM_TOP );
        // onPush can run before onCreateView has inflated the button, hence the null check.
        if( null != btn_import){
            btn_import.setVisibility(View.VISIBLE );
        }

        mock_user = RP.Data.isMockUser();

    }

    @Override
    public void onClick(View v){

        int id = v.getId();

        if( id == R.id.btn_back){
            // Leaving resets edit mode so the form comes back in preview mode.
            editable = false;
            sendMessage( Event.REQ_FORM_BACK );
        }


        //显示导入照片快捷菜单
        else if( id == R.id.btn_import ){
            PopMenu.show(v, R.layout.menu_add_in_album );
        }




        //编辑
        else if( id == R.id.text_edit ){
            // Each tap flips edit mode. Entering it slides the toolbar in from the bottom over 200
            // ms and hides the import button. Leaving it hides the toolbar, shows the import
            // button and clears the selection.
            editable = !editable;
            toolbar.setVisibility( editable ? View.VISIBLE: View.GONE );
            btn_import.setVisibility( editable? View.GONE: View.VISIBLE);

            if( editable){
                toolbar.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
                animation.setDuration(200);
                toolbar.startAnimation(animation);
            }

            ((TextView)v).setText( editable?(getContext().getString( R.string.menu_add_cancel )): (getContext().getString( R.string.form_album_edit)) );




            if( !editable ){
                delete_list.clear();
            }

            // Rebinds every cell so each holder redraws with the new editable flag and checked
            // state.
            recyclerView.getAdapter().notifyDataSetChanged();
        }



        //删除
        else if( id == R.id.tab_del ){
            // With nothing selected the tap does nothing; otherwise a confirmation dialog is shown
            // first.
            if( delete_list.size() > 0)
            new AlertDialog.Builder(getContext())
                    .setMessage( R.string.delete_photo_confirm)
                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Object> delete_files = new ArrayList<>();
                            for(String id: delete_list){
                                delete_files.add( id );
                            }


                            // The ids are copied into delete_files before edit mode is closed
                            // through the edit button's own handler, because closing clears
                            // delete_list.
                            sendMessage(Event.REQ_FILE_DEL , delete_files );
                            //关闭编辑模式
                            FormAlbum.this.onClick( FormAlbum.this.view.findViewById( R.id.text_edit ));
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();

        }

        //移动
        else if( id == R.id.tab_move ){

            // Same pattern as delete: the selected ids are copied for the FORM_FB_ALBUM_LIST
            // request, then edit mode is closed, which clears the selection.
            if( delete_list.size() > 0){
                List<Object> move_files = new ArrayList<>();
                for(String fileId: delete_list){
                    move_files.add( fileId );
                }
                setFormtype(FormType.FORM_ONLY );
                sendMessage(Event.FORM_FB_ALBUM_LIST, move_files );
                //关闭编辑模式
                onClick( this.view.findViewById( R.id.text_edit ));
            }

        }



        //数据  -- 从摄像头复制
        else if( id == R.id.menu_add_camera ){

            PopMenu.hide();

            // Capture starts only when the camera permission check passes; otherwise the tap only
            // closes the menu.
            if( RP.Permission.checkCameraPermission(getActivity())) {
                setFormtype(FormType.FORM_ONLY );


                //===================
                // 发起 摄像头 拍照
                //===================
                //照片保存的路径信息
                FormSTrapdoorCamera.cameraParamsInterface cameraParams = new FormSTrapdoorCamera.cameraParamsInterface() {


                    // Shared by getPhotoSavingPath and onePhotoSaved, so a saved photo is
                    // registered under the same key that named its file. This requires the path to
                    // be asked for before each save.
                    String id;
                    @Override
                    public boolean isEnableMosaic() {
                        return true;
                    }


                    @Override
                    public String getPhotoSavingPath() {
                        // push().getKey() makes a new unique database key. The key is both the
                        // file id and the file name, giving "<local user path>/<key>.jpg".
                        id = DatabaseManager.getInstance().getAllFilesNode().push().getKey();
                        return String.format( "%s/%s.jpg", RP.Local.getLocalUserPath(), id );
                    }

                    @Override
                    public void onePhotoSaved(String path) {

                        // Builds the file record from the saved path and the key set in
                        // getPhotoSavingPath, then asks for it to be imported.
                        FileInfo fileInfo =  FileInfo.fromFile(path , id);
                        sendMessage( Event.REQ_FILE_IMPORT_BY_CAMERA, fileInfo);
                    }

                    @Override
                    public boolean isJustToastUpgrade() {
                        return false;
                    }
                };
                sendMessage(Event.FORM_SECURITY_TRAPDOOR_CAMERA, cameraParams );
            }

        }
        //数据  - 取消
        else if( id == R.id.menu_add_cancel ){
            PopMenu.hide();
        }

        // 数据 -- 从照片复制
        else if( id == R.id.menu_add_photo ){
            PopMenu.hide();

            setFormtype(FormType.FORM_ONLY );
            // Requests the import list for this album by its id.
            sendMessage( Event.REQ_ALBUM_IMPORT_LIST, header.Id);
        }

    }
    @Override
    public void onValue(Object obj){

        // Only AlbumInfo values are taken; any other value is ignored.
        if( obj instanceof AlbumInfo){
            header = (AlbumInfo)obj;
        }

    }

    @Override
    public void onSelected(FileInfo fileInfo, int position, FileHolder holder) {


        if( editable){
            // Flips the checked flag and keeps delete_list in step. A newly checked id is added,
            // and an unchecked one is removed.
            fileInfo.checked = !fileInfo.checked ? true:false;
            holder.refreshState();

            //判断数组中有
            if( fileInfo.checked && !delete_list.contains(fileInfo.Id)){
                delete_list.add( fileInfo.Id );
            }else{
                delete_list.remove( fileInfo.Id );
            }

            holder.refreshState();

        }else{


            setFormtype(FormType.FORM_ONLY );



            // 从第几个开始预览
            final int startIndex = file_positions.containsKey( fileInfo.Id ) ? file_positions.get( fileInfo.Id ) : 0;

            //滑动  photo preview
            PhotoListener photoListener = new PhotoListener() {

                // -1 means the start index has not been applied yet. The first getCurrentIndex
                // call with a non-empty album sets it to startIndex.
                int click_index = -1;


                @Override
                public int getCount() {
                    // The count is read live from the adapter, so the preview follows items added
                    // or removed while it is open.
                    int count = recyclerView.getAdapter().getItemCount();

                    NLog.i("album file count:%d", count);
                    return count;
                }

                @Override
                public int getCurrentIndex() {

                    // An empty album reports -1, meaning there is no current item.
                    if( getCount() == 0){
                        return  -1 ;
                    }

                    if( click_index == -1){
                        click_index = startIndex;
                    }

                    return click_index;
                }

                @Override
                public String getPath(int i) {


                    String path = null;

                    // An index outside the range gives null. Videos return their local thumbnail
                    // path and other files their local file path; getVideoPath returns the video
                    // file itself.
                    if( i >= 0 && i < getCount()){
                        FileInfo fi = ((FirebaseRecyclerAdapter<FileInfo, FileHolder>) recyclerView.getAdapter()).getItem( i );
                        if( fi.isVideo() ){
                            path =  RP.Local.getLocalThumbFilePath( fi );
                        }else{
                            path = RP.Local.getLocalFilePath( fi );
                        }

                    }



                    return path == null?null: path;
                }


                @Override
                public boolean isByte(){
                    return true;
                }

                @Override
                public boolean isVideo(int i) {
                    return i >= 0 && i < getCount() ? ((FirebaseRecyclerAdapter<FileInfo, FileHolder>) recyclerView.getAdapter()).getItem(i).isVideo(): false;

                }

                @Override
                public String getVideoPath(int i) {
                    return i >= 0 && i < getCount() ?RP.Local.getLocalFilePath( ((FirebaseRecyclerAdapter<FileInfo, FileHolder>) recyclerView.getAdapter()).getItem(i)): null;
                }

                @Override
                public FileInfo getFileInfo(int i) {

                    FileInfo fi = null;
                    if( i >= 0 && i < getCount()){
                        // A failed adapter lookup is swallowed and gives null, the same as an
                        // index outside the range.
                        try {
                            fi = ((FirebaseRecyclerAdapter<FileInfo, FileHolder>) recyclerView.getAdapter()).getItem(i);
                        }catch (Exception e){

                        }

                    }

                    return fi;
                }
            };


            sendMessage( Event.FORM_PIC_PREVIEW, photoListener );
        }

    }



    @Override
    public boolean onMessage(Event name, Object obj){

        // rt ends true for events this form consumes and false for those it lets pass on.
        boolean rt = true;

        switch ( name ){

            //single file download finished
            case REP_FILE_DOWNLOAD_SUCCESS:
                FileInfo instance = (FileInfo) obj;
                // Only a file with a recorded position is redrawn. For example, an id mapped to 4
                // refreshes cell 4 alone.
                if( instance!= null && file_positions.containsKey( instance.Id ) ){
                    recyclerView.getAdapter().notifyItemChanged( file_positions.get( instance.Id )  );
                }
                // The download event is left unconsumed even after the refresh.
                rt = false;
                break;
            case REP_FILE_MOVE_SUCCESS:
                // A successful move closes this form.
                sendMessage( Event.REQ_FORM_BACK );
                break;
            case REQ_FORM_BACK:
                // Back while editing only leaves edit mode. Outside edit mode the event is left
                // unconsumed.
                if( editable){
                    onClick( view.findViewById( R.id.text_edit ));
                }else{
                    rt = false;
                }
                break;

            case REP_STAR_SHOW:
                // The rating prompt appears only when RP.Data says it should.
                if( RP.Data.shouldShow() ){
                    showRateView();
                }

                break;

            default:
                rt = false;
                break;
        }

        return rt;
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }


    private void showRateView() {
        // "Yes" records the five-star comment in RP.Data, opens the app's store page using its
        // package name and dismisses. "Later" only dismisses.
        FiveStarView.Builder b = new FiveStarView.Builder(getContext() ).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                RP.Data.setFiveStarCommented();
                TCommUtil.openGooglePlayMarket(YMApplication.getInstance().getApplicationContext(), YMApplication.getInstance().getApplicationContext().getPackageName());
                dialog.dismiss();

            }
        }).setNegativeButton(getContext().getString(R.string.later), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        b.create().show();

    }

    @Override
    public void onStop(){
        // Closes the import popup menu so it does not stay open once the form has stopped.
        PopMenu.hide();
        super.onStop();
    }

}
