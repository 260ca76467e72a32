/*
 * Schedules and cancels local notifications keyed by an integer id parsed from a string tag. On
 * Android O and later each notification is a JobScheduler job that runs AlarmService. On older
 * versions it is a one-shot RTC_WAKEUP alarm that broadcasts to NoticeReceiver with the id in a
 * "tag" extra. setNotice and closeNotic use the static context, so init must run first; openNotice
 * takes a context so receivers can reschedule.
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

public class Notice {
    /**
     * Set by init. While it is null, clear throws a NullPointerException and openNotice just
     * returns.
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
        // tag must be a decimal integer or parseInt throws NumberFormatException.
        int id = Integer.parseInt(tag);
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
     * On the alarm path the PendingIntent is rebuilt with the same request code and target as in
     * openNotice, so it matches the pending alarm. Extras play no part in that match.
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
        // delay is in seconds and is converted to milliseconds in an int: "86400" becomes
        // 86,400,000. Anything above 2,147,483 seconds overflows.
        int second = Integer.parseInt(delay);
        second *= 1000;
        int id = Integer.parseInt(tag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (null == scheduler) return;
            scheduler.cancel(id);
            // Minimum latency and override deadline are both set to the delay, so the job becomes
            // due at exactly that time.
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
            // Uses wall-clock time and wakes the device when due.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + second,
                    pendingIntent);
        }
    }
}
