/*
 * Supplies the title, text, info, ticker, icons, custom view and style for a notification;
 * MaaS360DLPSDK stores one as its blocking notification.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.app.Notification;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public interface IMaaS360SDKNotificationConfig {

    String getContentTitle();

    String getContentText();

    String getContentInfo();

    String getTickerText();

    int getSmallIconResId();

    Bitmap getLargeIcon();

    RemoteViews getContentView();

    Notification.Style getStyle();
}
