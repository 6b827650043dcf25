package com.brinedor.photoplus.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.model.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.Glide;

//解密异步显示
public class DecryptImage {

    /**
     * The reference is weak so a pending load does not keep the view alive. While a path has an
     * entry, further binds for it are ignored, even with another view.
     */
    static Map<String, WeakReference<ImageView>> url_views = new HashMap<>();
    static Handler handler;

    public static void bind(final String path, final ImageView imageview) {
        // The handler is created lazily on the main looper and runs the Runnable carried in
        // msg.obj.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ((Runnable) msg.obj).run();
                }
            };

        if (!url_views.containsKey(path)) {
            url_views.put(path, new WeakReference<>(imageview));
            new Thread() {
                @Override
                public void run() {
                    // The file is read off the main thread, and all view work is posted back
                    // through the handler.
                    final byte[] datas = RP.Local.getFileByte(path);
                    final ImageView imageview = url_views.get(path).get();
                    if (imageview != null) {
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(imageview.getContext())
                                        .load(FileEnDecrypt.decryptByte(datas, DatabaseManager.getInstance().Uid))
                                        .centerCrop().placeholder(R.drawable.pic_def).into(imageview);
                                // The entry is cleared only here, after the image is applied, so a
                                // path can be bound again later.
                                url_views.remove(path);
                            }
                        };
                        Message msg = handler.obtainMessage();
                        msg.obj = run;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

}
