/*
 * Builds and posts one notification per instance, as soon as it is constructed. Later calls reuse
 * the same builder and id to turn it into a download progress display. The usual order is
 * constructor, then setProgressStart, then setProgress repeatedly, then a setProgressOver variant.
 * Each step rebuilds the notification and reposts it under NF_ID.
 */
package com.welrotro.cartoon.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welrotro.cartoon.R;

/**
 * 通知栏管理
 */
public class UtilNotification {
    /**
     * 下载通知
     */
    public static final int NFID_DOWN = 4097;
    /**
     * These ids serve as notify ids and also as PendingIntent request codes, so each must be
     * unique.
     */
    public static final int NFID_COACH_NEWORDER = 4113;// 教练接单
    public static final int NFID_COACH_ORDER_SPARRING = 12305;// 教练接单请求陪练
    public static final int NFID_COACH_ORDERCAR_NEWSTU = 8209;
    /**
     * 用于应用内通知管理
     */
    private NotificationCompat.Builder noti = null;
    /**
     * Assigned in show, which every constructor calls, so the instance methods can rely on it.
     */
    private NotificationManager nm;
    private String mTitle;
    private String mContent;
    private int NF_ID;
    private Bundle mBundle = null;
    private Class<?> mActivityClass = null;
    private Bitmap largeIcon;
    private Context ctx;
    private boolean isAutoCancel;

    public UtilNotification(Context ctx, String title, String content, int NF_ID) {
        super();
        this.ctx = ctx;
        mTitle = title;
        mContent = content;
        this.NF_ID = NF_ID;
        largeIcon = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.ic_launcher);
        isAutoCancel = true;
        // Posting happens inside the constructor, so creating an instance shows the notification
        // at once.
        show();
    }

    public UtilNotification(Context ctx, String title, String content,
                            int NF_ID, Bitmap largeIcon, Class<?> mActivityClass, Bundle mBundle) {
        super();
        this.ctx = ctx;
        mTitle = title;
        mContent = content;
        this.NF_ID = NF_ID;
        this.mActivityClass = mActivityClass;
        this.mBundle = mBundle;
        this.largeIcon = largeIcon;
        isAutoCancel = true;
        show();
    }

    @SuppressWarnings("deprecation")
    private void show() {
        nm = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        noti = new NotificationCompat.Builder(ctx);
        noti.setAutoCancel(isAutoCancel);
        noti.setWhen(System.currentTimeMillis());
        noti.setTicker(mTitle);
        noti.setContentTitle(mTitle);
        noti.setContentText(mContent);
        noti.setSmallIcon(R.drawable.ic_launcher);
        // A null icon from the second constructor falls back to the launcher icon.
        noti.setLargeIcon(largeIcon == null ? BitmapFactory.decodeResource(
                ctx.getResources(), R.drawable.ic_launcher) : largeIcon);
        int remintype = 0;
        // The selected case sets the default effects: 0 is lights only, 1 adds vibration, 2 adds
        // sound, and 3 uses all three.
        switch (remintype) {
            case 0: {
                noti.setDefaults(Notification.DEFAULT_LIGHTS);
                break;
            }
            case 1: {
                noti.setDefaults(Notification.DEFAULT_LIGHTS
                        | Notification.DEFAULT_VIBRATE);
                break;
            }
            case 2: {
                noti.setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_LIGHTS);
                break;
            }
            case 3: {
                noti.setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_LIGHTS
                        | Notification.DEFAULT_VIBRATE);
                break;
            }
        }
        if (mActivityClass != null) {
            Intent i = new Intent(ctx, mActivityClass);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (mBundle != null)
                i.putExtras(mBundle);
            // Using NF_ID as the request code keeps each notification's intent separate, and
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same id.
            noti.setContentIntent(PendingIntent.getActivity(ctx, NF_ID, i,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // Before Honeycomb, a content intent is set even when there is no target activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                noti.setContentIntent(PendingIntent.getActivity(ctx, 0, null,
                        0));
            }
        }
        nm.notify(NF_ID, noti.build());
    }

    public void removeNotify(int nfId) {
        nm.cancel(nfId);
    }

    public static void removeNotify(Context ctx, int nfId) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nfId);
    }

    /**
     * While a download runs, the bar is indeterminate and the notification stays when tapped.
     */
    public void setProgressStart() {
        noti.setAutoCancel(false);
        noti.setDefaults(Notification.DEFAULT_LIGHTS);
        noti.setProgress(0, 0, true);
        nm.notify(NF_ID, noti.build());
    }

    public void setProgress(int max, int progress) {
        noti.setProgress(max, progress, false);
        // The suffix shows the raw progress value, which matches a percentage only when max is
        // 100; with a progress of 42 the text becomes the content plus "\t\t42%".
        noti.setContentText(mContent + "\t\t" + progress + "%");
        nm.notify(NF_ID, noti.build());
    }

    public void setProgressOver(String mContent, Class<?> mActivityClass,
                                Bundle mBundle) {
        noti.setAutoCancel(true);
        // Zero max and progress remove the bar, and auto-cancel is restored for the finished
        // state.
        noti.setProgress(0, 0, false);
        noti.setContentText(mContent);
        if (mActivityClass != null) {
            Intent i = new Intent(ctx, mActivityClass);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (mBundle != null)
                i.putExtras(mBundle);
            noti.setContentIntent(PendingIntent.getActivity(ctx, NF_ID, i,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                noti.setContentIntent(PendingIntent.getActivity(ctx, 0, null,
                        0));
            }
        }
        nm.notify(NF_ID, noti.build());
    }

    public void setProgressOver(String mContent, Intent intent) {
        noti.setAutoCancel(true);
        noti.setProgress(0, 0, false);
        noti.setContentText(mContent);
        if (intent != null) {
            // Overwrites any flags the caller had already set on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti.setContentIntent(PendingIntent.getActivity(ctx, NF_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                noti.setContentIntent(PendingIntent.getActivity(ctx, 0, null,
                        0));
            }
        }
        nm.notify(NF_ID, noti.build());
    }

    public void setDefaults(int defaults) {
        // The new defaults take effect only on the next call that reposts the notification.
        noti.setDefaults(defaults);
    }

    public void setProgressContent(String mContent) {
        noti.setContentText(mContent);
        nm.notify(NF_ID, noti.build());
    }
}
