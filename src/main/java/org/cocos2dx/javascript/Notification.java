/*
 * Schedules local notifications by id with the same logic as Notice, using its own static context.
 * It also holds a push-open value that callers set and read. Jobs run AlarmService on Android O
 * and later; on older versions alarms broadcast to NoticeReceiver. setNotice and closeNotic depend
 * on init having set ctxt.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Notification {
    /**
     * Set by init. While it is null, clear throws a NullPointerException and openNotice returns
     * without scheduling.
     */
    public static Context ctxt = null;

    /**
     * One day in milliseconds.
     */
    public static final long NOTICE_DELAY = 86400000L;

    /**
     * 设置推送信息，重置该 id，并重新开启
     * */
    public static void setNotice(String delay, String tag) {
        int id = Integer.parseInt(tag);
        // Cancelling first means a repeated setNotice with the same tag replaces the earlier
        // schedule instead of adding a second one.
        clear(ctxt, id);
        openNotice(ctxt, delay, tag);
    }

    /**
     * 重置该 id，并重新开启该推送
     * */
    public static void resetNotic(Context context, String delay, String tag) {
        openNotice(context, delay, tag);
    }

    /**
     * 关闭推送
     * */
    public static void closeNotic(String tag) {
        clear(ctxt, Integer.parseInt(tag));
    }

    /**
     * The alarm branch rebuilds a PendingIntent equal to the one openNotice registered, with the
     * same request code and receiver, so cancel removes it.
     */
    public static void clear(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (null == scheduler) return;
            scheduler.cancel(id);
        } else {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (null == alarmManager) return;
            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.putExtra("tag", id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (null != pendingIntent){
                //取消闹钟
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    public static void init(Context context) {
        ctxt = context;
    }

    /**
     * 打开推送
     * */
    public static void openNotice(Context context, String delay, String tag) {
        if (null == context) return;
        // Seconds are converted to milliseconds in an int: "3600" becomes 3,600,000. Values above
        // 2,147,483 overflow.
        int second = Integer.parseInt(delay);
        second *= 1000;
        int id = Integer.parseInt(tag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (null == scheduler) return;
            // Any job with this id is cancelled before the new one is scheduled.
            scheduler.cancel(id);
            // Equal minimum latency and override deadline make the job due at exactly the delay.
            JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context.getPackageName(),
                    AlarmService.class.getName()));
            //线程任务开始时间
            builder.setMinimumLatency(second);
            //线程任务执行最晚时间
            builder.setOverrideDeadline(second);
            scheduler.schedule(builder.build());
        } else {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (null == alarmManager) return;
            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.putExtra("tag", id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP fires at an absolute wall-clock time and wakes the device.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + second,
                    pendingIntent);
        }
    }

    /**
     * 获取 push open 的 value 值
     * */
    public static String pushOpenValue = "-1";

    /**
     * Holds the value until it is replaced, and getPushOpenValue returns "-1" until the first
     * call.
     */
    public static void setPushOpenValue(String pushOpenValue) {
        Notification.pushOpenValue = pushOpenValue;
    }
    public static String getPushOpenValue() {
        return pushOpenValue;
    }
}
