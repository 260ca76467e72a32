/*
 * Builds and posts one notification. The constructor picks the platform Notification.Builder with
 * a NotificationChannel on Android O and later, or NotificationCompat.Builder on older versions,
 * so exactly one of the builders is non-null. The fluent setters write to whichever builder
 * exists. showNotification attaches a broadcast PendingIntent, adds custom layouts in one case,
 * creates the channel when needed and posts the result.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.plugins.lib.base.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationBuilder
{
    /**
     * Used on Android O and later, null otherwise.
     */
    public android.app.Notification.Builder mBuilder = null;
    /**
     * Used before Android O, null otherwise.
     */
    public NotificationCompat.Builder mCompatBuilder = null;
    public Context mContext = null;
    /**
     * Channel whose id is the tag as text; on O and later it is registered in showNotification
     * before posting.
     */
    public NotificationChannel mChannel = null;

    public NotificationBuilder(Context context, int tag) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder = new android.app.Notification.Builder(context, tag + "");
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
            // A nonzero tag gets a default-importance channel with the default sound, while tag 0
            // gets a low-importance silent channel. For example, tag 1 gives channel "1" with
            // sound.
            if (0 != tag){
                mChannel = new NotificationChannel(tag + "", "notice", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
            } else {
                mChannel = new NotificationChannel(tag + "", "notice", NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                mChannel.setSound(null, null);
            }
        } else {
            // This constructor takes no channel id. The default sound is requested only for
            // nonzero tags.
            mCompatBuilder = new NotificationCompat.Builder(context);
            if (0 != tag){
                mCompatBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
            }
            mCompatBuilder.setAutoCancel(true);
        }
    }

    /**根据不同的通知id，得到相对应的布局*/
    private List<Integer> getLayoutByTag(){
        List<Integer> layouts = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layouts.add(R.layout.notification_small);
            layouts.add(R.layout.notification_big);
        }else {
            layouts.add(R.layout.notification_small);
            layouts.add(R.layout.notification_big);
        }
        return layouts;
    }

    /**
     * Color.parseColor needs a form such as "#be6b40" and throws IllegalArgumentException
     * otherwise. mBuilder exists only on O and later, so the LOLLIPOP check is always true when it
     * is reached.
     */
    public NotificationBuilder setColor(String colorValue) {
        if (null != mCompatBuilder){
            mCompatBuilder.setColor(Color.parseColor(colorValue));
        }
        if (null != mBuilder && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mBuilder.setColor(Color.parseColor(colorValue));
        }
        return this;
    }

    public NotificationBuilder setContentText(String text) {
        if (null != mCompatBuilder){
            mCompatBuilder.setContentText(text);
        }
        if (null != mBuilder){
            mBuilder.setContentText(text);
        }
        return this;
    }

    public NotificationBuilder setContentTitle(String title) {
        if (null != mCompatBuilder){
            mCompatBuilder.setContentTitle(title);
        }
        if (null != mBuilder){
            mBuilder.setContentTitle(title);
        }
        return this;
    }

    public NotificationBuilder setIcon(int iconId) {
        if (null != mCompatBuilder){
            mCompatBuilder.setSmallIcon(iconId);
        }
        if (null != mBuilder){
            mBuilder.setSmallIcon(iconId);
        }
        return this;
    }

    /**
     * Only one builder is non-null, so the bitmap is decoded once per call.
     */
    public NotificationBuilder setLargeIcon(Context context, int iconId) {
        if (null != mCompatBuilder){
            mCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
        }
        if (null != mBuilder){
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
        }
        return this;
    }

    public void showNotification(Intent intent, int tag) {
        // A null intent shows nothing.
        if (null == intent) return;
        intent.putExtra("tag", tag);
        // Every call uses request code 0 with FLAG_UPDATE_CURRENT, so all calls share one
        // PendingIntent and its extras, including "tag", are replaced by the latest call.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> layout = getLayoutByTag();
        int smallLayout = layout.get(0);//小布局
        int bigLayout = layout.get(1);//大布局
        if (nm != null){
            // pushType comes from the "NoticePushType" preferences and defaults to "2".
            SharedPreferencesUtils spu = new SharedPreferencesUtils(mContext, "NoticePushType");
            String pushType = spu.get("pushType", "2");// "2"表示大小资源
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mBuilder.setContentIntent(contentIntent);
                // Custom small and big layouts are applied only when pushType is "2" and tag is 1;
                // every other case shows the standard title and text.
                if (pushType.equals("2") && tag == 1){
                    RemoteViews smallView = new RemoteViews(mContext.getPackageName(), smallLayout);
                    mBuilder.setCustomContentView(smallView);
                    RemoteViews bigView = new RemoteViews(mContext.getPackageName(), bigLayout);
                    mBuilder.setCustomBigContentView(bigView);
                }
                //创建消息渠道
                nm.createNotificationChannel(mChannel);
                // The channel is created just before this, since on O and later a notification is
                // posted to a channel that must exist. The notify id is always 0, so each new
                // notification replaces the one shown before, whatever its tag.
                nm.notify(0, mBuilder.build());
            } else {
                mCompatBuilder.setContentIntent(contentIntent);
                if (pushType.equals("2") && tag == 1){
                    RemoteViews smallView = new RemoteViews(mContext.getPackageName(), smallLayout);
                    mCompatBuilder.setCustomContentView(smallView);
                    RemoteViews bigView = new RemoteViews(mContext.getPackageName(), bigLayout);
                    mCompatBuilder.setCustomBigContentView(bigView);
                }
                // Also posted with id 0, so it replaces any earlier notification from this
                // builder.
                nm.notify(0, mCompatBuilder.build());
            }
        }
    }
}
