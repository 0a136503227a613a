/*
 * Application subclass that keeps the application context in a static field for the util helpers.
 * It starts ShareSDK and FileDownloader, with an OkHttp client that has a 15-second connect
 * timeout and no proxy. It creates the comic and video cache folders under the app's external
 * files directory. Static helpers rebuild those paths and supply default error texts from string
 * resources.
 */
package com.welrotro.cartoon.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.welrotro.cartoon.R;

import java.io.File;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SoftApplication extends Application {
    public static final boolean DEBUG = true; // DEBUG模式开关
    /**
     * Set in onCreate; every static helper here dereferences it, so they must not be called before
     * the application is created.
     */
    private static Context mContext = null;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        ShareSDK.initSDK(this);

        // Turns off the downloader's own logging.
        FileDownloadLog.NEED_LOG = false;
        FileDownloader.init(getApplicationContext(), new FileDownloadHelper.OkHttpClientCustomMaker() {
            @Override
            public OkHttpClient customMake() {
                // just for OkHttpClient customize.
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // set the connection timeout.
                builder.connectTimeout(15_000, TimeUnit.MILLISECONDS);
                // set the HTTP proxy.
                builder.proxy(Proxy.NO_PROXY);
                return builder.build();
            }
        });
        // mkdir creates only the last folder level, so these calls rely on the external files
        // directory already existing.
        File dir = new File(getExternalFilesDir(null) + "/comic");
        File diraudio = new File(getExternalFilesDir(null) + "/video");
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!diraudio.exists()) {
            diraudio.mkdir();
        }
    }

    public static String getCacheComicPath() {

        // Rebuilds the same path that onCreate created, so both must keep the same folder name.
        return new File(SoftApplication.getContext().getExternalFilesDir(null) + "/comic").getPath();

    }

    public static String getCacheVideoPath() {

        return new File(SoftApplication.getContext().getExternalFilesDir(null) + "/video").getPath();
    }

    public static String getDefErrTips(String realErr) {

        // An empty or null realErr falls back to the generic data error text, while any other
        // message is passed through unchanged.
        return TextUtils.isEmpty(realErr) ? getContext().getString(R.string.get_data_err_tips) : realErr;
    }

    public static String getDefErrNetwork() {

        return getContext().getString(R.string.get_data_err_network);
    }
}
