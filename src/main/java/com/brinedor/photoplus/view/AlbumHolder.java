/*
 * Binds one AlbumInfo to an album grid row and forwards taps to a RecycleItemClickListener. onBind
 * sets padding by column, then the name and formatted file count, and then picks an icon. The icon
 * is the recycle-bin drawable, a lock for a password album, a cached thumbnail through Glide, or a
 * fixed drawable for the two built-in ids or any other album. Holders are reused, so onBind resets
 * visibility, background and scale type before each case. It also stores the album and position
 * that onClick later reports.
 */
package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.MFile;

import java.io.File;
import java.text.NumberFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

public class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    ImageView icon;
    TextView name;
    TextView count;
    private View more;
    private AlbumInfo album;
    private int position;
    private RecycleItemClickListener<AlbumInfo, View> listener;

    public AlbumHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.imageview_album_icon);
        name = (TextView) itemView.findViewById(R.id.text_album_name);
        count = (TextView) itemView.findViewById(R.id.text_count);
        more = itemView.findViewById(R.id.btn_more);
        // Both the row and the more button go to onClick. The listener gets the tapped view, which
        // lets it tell the two apart.
        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.btn_more).setOnClickListener(this);
    }

    public void onBind(AlbumInfo itemData, int position, RecycleItemClickListener<AlbumInfo, View> listener) {
        int mleft=0,mright=0;

        // Even positions get 4 px of left padding and odd ones 4 px of right padding. For example,
        // position 3 gives (0, 0, 4, 0).
        switch (position % 2) {
            case 0:
                mright = 0;
                mleft = 4;
                break;
            case 1:
                mright = 4;
                mleft = 0;
                break;
        }
        itemView.setPadding(mleft, 0, mright, 0);
        name.setText(itemData.getName(name.getContext()));
        // No fraction digits, with locale grouping: 1234 becomes "1,234" in an English locale,
        // followed by the unit string.
        NumberFormat instance = NumberFormat.getNumberInstance();
        instance.setMaximumFractionDigits(0);
        String number = instance.format(itemData.fileCount);
        String val =String.format("%s %s",number,count.getResources().getString(R.string.album_item_unit));
        count.setText(val);

        // These are reset to VISIBLE first, because a reused holder may still carry INVISIBLE from
        // a locked or recycle album.
        count.setVisibility(View.VISIBLE);
        more.setVisibility(View.VISIBLE);
        String localThumbFilePath = RP.Local.getLocalThumbFilePath(itemData.iconUrl);
        File file = new File(localThumbFilePath);
        // Existence is checked so that a missing thumbnail falls through to a fixed drawable
        // instead of a Glide load.
        boolean isFileExists = file.exists();

        if (itemData.isRecycle()){
            // INVISIBLE keeps the button's space, so the bin row lays out like the others.
            more.setVisibility(View.INVISIBLE);
        }

        // Clears any color a previous bind left before a branch sets its own.
        icon.setBackgroundResource(R.color.transparent);

        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Order matters. The recycle check wins over the password check, and a locked album hides
        // its count and never shows its thumbnail.
        if (itemData.isRecycle()){
            icon.setBackgroundResource(R.color.album_recycle);
            icon.setImageResource(R.drawable.album_recycle_one);
        }else if(itemData.hasPwd()){
            count.setVisibility(View.INVISIBLE);
            icon.setBackgroundResource(R.color.album_main);
            icon.setImageResource(R.drawable.album_lock_one);
        }else if (!"default".equals(itemData.iconUrl) && isFileExists) {
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads through an MFile model as a bitmap, caches the transformed result on disk, and
            // shows pic_def until the image is ready.
            Glide.with(YMApplication.getInstance().getApplicationContext()).
                    from(MFile.class)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.pic_def)
                    .load(new MFile(localThumbFilePath))
                    .into(icon);
        }else {
            // Maps the built-in ids to a type: "main_1" gives 0 (video drawable), "main_2" gives 1
            // (files drawable), and any other id stays -1 (default drawable).
            int type = -1;
            String id = itemData.Id;
            switch (id){
                case "main_1":
                    type = 0;
                    break;
                case "main_2":
                    type = 1;
                    break;
            }
            switch (type){
                case 0:
                    icon.setBackgroundResource(R.color.album_video);
                    icon.setImageResource(R.drawable.album_video);
                    break;
                case 1:
                    icon.setBackgroundResource(R.color.album_file);
                    icon.setImageResource(R.drawable.album_files);
                    break;
                default:
                    icon.setBackgroundResource(R.color.album_main);
                    icon.setImageResource(R.drawable.album_def);
                    break;
            }

        }




        // Saved so that onClick reports the album, position and listener from the latest bind.
        this.album = itemData;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A tap before any bind has no listener and is ignored.
        if (listener != null) {
            listener.onItemClick(album, position, view);
        }
    }
}
