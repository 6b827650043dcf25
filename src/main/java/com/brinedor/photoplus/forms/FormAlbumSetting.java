/*
 * Shows the settings screen for one album: its name, a lock switch that reflects whether a
 * password is set, and an icon, plus delete and rename buttons that are hidden when the album does
 * not allow those actions. The album arrives through onValue and must be set before onCreateView,
 * which reads info at once. Each button opens a dialog whose confirm action posts a request event
 * carrying the album Id. The form then updates info and its own widgets without waiting for a
 * reply, and it closes itself when REP_ALBUM_DEL_SUCCESS comes back through onMessage.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.MFile;

import android.support.v7.app.AlertDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

public class FormAlbumSetting extends Form {
    TextView     text_album_name;
    SwitchCompat btn_lock;
    ImageView    icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and cached, so later calls return it unchanged and do not
        // reread info.
        if (view == null) {
            view = inflater.inflate(R.layout.form_album_setting, null);
            text_album_name = (TextView) ViewIndect(view, R.id.text_album_name);
            btn_lock = (SwitchCompat) ViewIndect(view, R.id.btn_lock);
            icon = (ImageView) ViewIndect(view, R.id.imageview_album_icon);
            text_album_name.setText(info.getName(getContext()));
            // The switch is on exactly when pwd is non-null and non-empty; onClick applies the
            // same test to choose between unlocking and locking.
            btn_lock.setChecked(info.pwd != null && info.pwd.length() != 0);
            // When the icon id resolves to no source path, nothing is loaded and the layout's own
            // image stays.
            String sourcePicById = RP.Local.getSourcePicById(info.iconUrl);
            if (sourcePicById != null) {
                String result;
                // For a source path ending in mp4, the local thumbnail path is loaded instead; any
                // other path is loaded as it is.
                if (sourcePicById.endsWith("mp4")) {
                    result = RP.Local.getLocalThumbFilePath(info.iconUrl);
                } else {
                    result = sourcePicById;
                }
                // Glide loads through the application context, caches only the transformed result
                // on disk, and shows pic_def until the bitmap arrives.
                Glide.with(YMApplication.getInstance().getApplicationContext()).from(MFile.class).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.pic_def).load(new MFile(result)).into(icon);
            }
            // INVISIBLE hides the button but keeps its space, so the rest of the layout does not
            // shift.
            if (!info.isCanDelte()) {
                (view.findViewById(R.id.btn_album_del)).setVisibility(View.INVISIBLE);
            }
            if (!info.isCanEdit()) {
                (view.findViewById(R.id.btn_edit_name)).setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onValue(Object object) {
        if (object instanceof AlbumInfo) {
            info = (AlbumInfo) object;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            sendMessage(Event.REQ_FORM_BACK);
        } else if (id == R.id.btn_edit_name) {
            View viewInput = View.inflate(getContext(), R.layout.view_input, null);
            EditText edit = (EditText) viewInput.findViewById(R.id.edit_input);
            edit.setText(info.getName(getContext()));
            new AlertDialog.Builder(getContext()).setView(viewInput).setTitle(R.string.edit_album_name).setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // An empty entry is ignored and the dialog still closes. Otherwise the rename
                    // request is posted and the label changes at once, before any reply.
                    if (edit.getText().length() > 0) {
                        String newName = edit.getText().toString();
                        sendMessage(Event.REQ_ALBUM_EDIT_NAME, new String[] { info.Id, newName });
                        text_album_name.setText(newName);
                        text_album_name.invalidate();
                    }
                }
            }).setNegativeButton(R.string.btn_cancel, null).create().show();

        } else if (id == R.id.btn_lock) {
            // The branch follows the stored password, not the switch. The switch has already
            // toggled when the click arrives, so each dialog puts it back on cancel or on a wrong
            // password.
            if (info.pwd != null && info.pwd.length() != 0) {
                View viewInput = View.inflate(getContext(), R.layout.view_input, null);
                EditText edit = (EditText) viewInput.findViewById(R.id.edit_input);
                new AlertDialog.Builder(getContext()).setView(viewInput).setTitle(R.string.un_lock_album).setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Unlocking needs an exact match with the stored password. On a match an
                        // empty string is sent as the new password and info.pwd is cleared;
                        // otherwise a toast is requested and the switch is forced back on.
                        if (edit.getText().toString().equals(info.pwd)) {
                            sendMessage(Event.REQ_ALBUM_UPDATE_PWD, new String[] { info.Id, "" });
                            info.pwd = null;
                        } else {
                            sendMessage(Event.REQ_TOAST, R.string.album_pwd_error);
                            btn_lock.setChecked(true);

                        }
                    }
                }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        btn_lock.setChecked(true);
                    }
                }).create().show();
            } else {
                View viewInput = View.inflate(getContext(), R.layout.view_input, null);
                EditText edit = (EditText) viewInput.findViewById(R.id.edit_input);
                // info.pwd is null or empty on this path, so the field starts blank.
                edit.setText(info.pwd);
                new AlertDialog.Builder(getContext()).setView(viewInput).setTitle(R.string.lock_album_pwd).setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only a non-empty entry is sent and kept in info.pwd, so the next click
                        // on the switch takes the unlock path.
                        if (edit.getText().length() > 0) {
                            String newPwd = edit.getText().toString();
                            sendMessage(Event.REQ_ALBUM_UPDATE_PWD, new String[] { info.Id, newPwd });
                            info.pwd = newPwd;

                        }
                    }
                }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        btn_lock.setChecked(false);
                    }
                }).create().show();
            }
        } else if(id == R.id.btn_album_del){
            // Confirming only posts REQ_ALBUM_DEL. Closing the form waits for
            // REP_ALBUM_DEL_SUCCESS in onMessage.
            new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.form_album_delete_album)).setPositiveButton(getContext().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    sendMessage(Event.REQ_ALBUM_DEL, info.Id);

                }
            }).setNegativeButton(getContext().getString(R.string.dialog_nagetive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                }
            }).create().show();

        }
    }

    private View view;
    /**
     * Set by onValue and read by every handler, including the dialog callbacks, which see any
     * later change to pwd.
     */
    AlbumInfo   info;

    @Override
    public void onPush(boolean reused) {
        setFormtype(Form.FormType.FORM_TOP);
    }

    @Override
    public boolean onMessage(Event event, Object object) {
        switch (event) {
            // When a delete succeeds the form pops itself. Every other event returns false so that
            // it can be handled elsewhere.
            case REP_ALBUM_DEL_SUCCESS: {
                sendMessage(Event.REQ_FORM_BACK);
                return true;
            }
        }

        return false;
    }
}
