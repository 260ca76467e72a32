package org.cocos2dx.javascript;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The job that Notice schedules on Android O and later: it fires NoticeReceiver with the job id as
 * the tag, as the alarm does below O.
 */
public class AlarmService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        sendBroadcast(new Intent(this, NoticeReceiver.class).putExtra("tag", params.getJobId()));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
