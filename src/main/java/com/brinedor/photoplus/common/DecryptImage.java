package com.brinedor.photoplus.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.model.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.Glide;

//解密异步显示
public class DecryptImage {

    /**
     * The reference is weak so a pending load does not keep the view alive. While a path has an
     * entry, further binds for it are ignored, even with another view. The map is synchronized
     * because the worker threads read it while the main thread changes it.
     */
    static Map<String, WeakReference<ImageView>> url_views = Collections.synchronizedMap(new HashMap<>());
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
                                // The entry is cleared before the image is applied, so a path can
                                // be bound again later even if the load fails.
                                url_views.remove(path);
                                Glide.with(imageview.getContext())
                                        .load(FileEnDecrypt.decryptByte(datas, DatabaseManager.getInstance().Uid))
                                        .centerCrop().placeholder(R.drawable.pic_def).into(imageview);
                            }
                        };
                        Message msg = handler.obtainMessage();
                        msg.obj = run;
                        handler.sendMessage(msg);
                    } else {
                        // The view is gone, so the entry goes too and a later bind loads again.
                        url_views.remove(path);
                    }
                }
            }.start();
        }
    }

}
