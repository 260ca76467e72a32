/*
 * Checks local notices that Notice and Notification schedule as JobScheduler jobs run by
 * AlarmService. Each test schedules a job, runs it by hand through runJob, and then inspects the
 * shown notifications, the pending jobs and the analytics log. Tag 1 gets the custom small and big
 * layouts and is scheduled again a day later. Tag 2 shows a plain notice, and tapping a notice
 * opens AppActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JobScheduler scheduler;
    private NotificationManager notices;

    @Before
    public void setUp() {
        // Both classes are initialised with the application before any scheduling call.
        Notice.init(app);
        Notification.init(app);
        scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the scheduled job as the system would: AlarmService started with the job's id. */
    private void runJob(int id) throws Exception {
        // Builds JobParameters by reflection from the constructor with the most parameters,
        // filling each argument by type. The first int gets the job id, later ints get 0, booleans
        // get false, and all other arguments stay null. For a constructor (int, ..., int,
        // boolean), the id lands in the first int slot.
        Constructor<?> widest = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > widest.getParameterCount()) widest = c;
        }
        Object[] args = new Object[widest.getParameterCount()];
        boolean idGiven = false;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = widest.getParameterTypes()[i];
            if (type == int.class) {
                args[i] = idGiven ? 0 : id;
                idGiven = true;
            } else if (type == boolean.class) {
                args[i] = false;
            }
        }
        widest.setAccessible(true);
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        // onStartJob returns false, so the job counts as finished on return; idling the main
        // looper then runs any work it posted.
        assertEquals(false, service.onStartJob((JobParameters) widest.newInstance(args)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean eventSent(String name) {
        return ShadowLog.getLogsForTag("AnalyticsControl").stream().anyMatch(l -> l.msg.startsWith(name));
    }

    @Test
    public void dailyNoticeIsScheduledShownAndScheduledAgain() throws Exception {
        // A delay of 60 seconds becomes a minimum latency of 60000 ms on job id 1, the tag.
        Notice.setNotice("60", "1");
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(60000, job.getMinLatencyMillis());
        assertEquals(AlarmService.class.getName(), job.getService().getClassName());

        runJob(1);

        android.app.Notification shown = shadowOf(notices).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle());
        assertEquals(app.getString(R.string.notification_small_title), shadowOf(shown).getContentText());
        assertEquals(R.mipmap.ic_small_icon, shown.getSmallIcon().getResId());
        assertEquals(R.layout.notification_small, shown.contentView.getLayoutId());
        assertEquals(R.layout.notification_big, shown.bigContentView.getLayoutId());
        assertTrue(eventSent("g_notice_show"));
        // After showing, job 1 is scheduled again 86400000 ms, one day, later.
        assertEquals(86400000, scheduler.getPendingJob(1).getMinLatencyMillis());

        // Closing the tag cancels its pending job, so no further daily notice follows.
        Notification.closeNotic("1");
        assertNull(scheduler.getPendingJob(1));
    }

    @Test
    public void otherTagsShowThePlainNoticeOnce() throws Exception {
        // Scheduled through Notification and cancelled through Notice below, so both classes reach
        // the same job id.
        Notification.setNotice("30", "2");
        assertEquals(30000, scheduler.getPendingJob(2).getMinLatencyMillis());
        runJob(2);

        android.app.Notification shown = shadowOf(notices).getAllNotifications().get(0);
        assertNull(shown.contentView);
        assertNull(shown.bigContentView);
        List<JobInfo> pending = scheduler.getAllPendingJobs();
        // One job is still pending after the run, and closeNotic removes it.
        assertEquals(1, pending.size());
        Notice.closeNotic("2");
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void tappingTheNoticeOpensTheGame() throws Exception {
        Notice.setNotice("1", "3");
        runJob(3);
        android.app.Notification shown = shadowOf(notices).getAllNotifications().get(0);

        // Sends the PendingIntent as a tap would; idling lets the started activity be recorded.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(eventSent("g_notice_click"));
    }
}
