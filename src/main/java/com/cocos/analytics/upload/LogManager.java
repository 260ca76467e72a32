/*
 * Buffers analytics records in memory, writes them to the local Database under the "userEvent"
 * table and hands uploads to a single background executor. The constructor starts a one-thread
 * scheduler running two fixed-delay tasks, first after 30 and 60 seconds, plus the upload
 * executor. addRecord queues a record and a flush task; uploadLogs flushes the buffer and submits
 * an UploadTask when the database holds records. The static lock guards pendingRecords across all
 * instances, and heartbeatEnabled decides whether sendHeartbeat adds anything.
 */
package com.cocos.analytics.upload;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.report.BaseRecord;
import com.cocos.analytics.report.HeartbeatRecord;
import com.cocos.analytics.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.Database;
import unnamed.FlushPendingTask;
import unnamed.HeartbeatTask;
import unnamed.UploadTask;
import unnamed.UploadTimerTask;

public final class LogManager {

    public ScheduledExecutorService scheduler = null;
    public ExecutorService executor = null;
    public Future uploadFuture = null;
    public JSONArray pendingRecords = new JSONArray();
    public boolean heartbeatEnabled = false;

    public static final Object lock = new Object();

    public LogManager() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay counts from the end of each run, so a slow run pushes the next one back
        // instead of overlapping it; both tasks share the scheduler's one thread.
        scheduler.scheduleWithFixedDelay(new UploadTimerTask(this), 30, 30, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new HeartbeatTask(this) , 60, 60, TimeUnit.SECONDS);
        executor = Executors.newSingleThreadExecutor();
    }

    public final void addRecord(BaseRecord record) {
        if (pendingRecords != null) {
            synchronized (lock) {
                // toJson runs while the lock is held, so the record's fields are read when it is
                // queued, not when it is flushed.
                pendingRecords.put(record.toJson());
                scheduler.execute(new FlushPendingTask(this));
            }
        }
    }

    public static void uploadLogs(LogManager logManager) {
        Logger.logDebug("checkAndUploadLog");

        if (false == CAAgent.isInited()) {
            return;
        }

        if (false == Database.isOpen()) {
            Database.open();
        }

        // The open state is checked again after open(), since opening can fail; then nothing is
        // flushed or uploaded.
        if (false == Database.isOpen()) {
            Logger.logError("checkAndUploadLog, database is not open!");
            return;
        }

        logManager.flushPendingRecords();

        if (0 != Database.getRecordCount()) {
            // This path keeps one upload in flight: a new UploadTask is submitted only when none
            // exists yet or the previous Future has finished.
            if (logManager.uploadFuture == null || logManager.uploadFuture.isDone()) {
                logManager.uploadFuture = logManager.executor.submit(new UploadTask(logManager));
            }
        }
    }

    public final void destroy() {
        Logger.logDebug("destroy...");
        flushPendingRecords();
    }

    public final void flushPendingRecords() {
        if (pendingRecords != null) {
            synchronized (lock) {
                for (int i = 0; i < pendingRecords.length(); ++i) {
                    try {
                        // Each entry is saved as its JSON text; a failure on one entry is logged
                        // and the loop goes on, and the buffer is replaced afterwards whether or
                        // not each save succeeded.
                        saveRecord("userEvent", pendingRecords.get(i).toString());
                    }
                    catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
                pendingRecords = new JSONArray();
            }
        }
    }

    /**
     * Synchronized on this instance, so concurrent callers insert one record at a time.
     */
    public final synchronized void saveRecord(String tableName, String message) {
        if (false == Database.isOpen()) {
            Logger.logError("addRecordToDataBase, database init failed!");
            return;
        }
        Database.insert(tableName, toUtf8Bytes(message));
    }

    public static byte[] toUtf8Bytes(String s) {
        if (s != null) {
            try {
                return s.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }

    public static void sendHeartbeat(LogManager logManager) {
        if (logManager.heartbeatEnabled) {
            Logger.logDebug("send heartbeat event");

            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                HeartbeatRecord record = new HeartbeatRecord(context);
                logManager.addRecord(record);
            }
        }
    }

    public final void startHeartbeat() {
        heartbeatEnabled = true;
    }

    public final void stopHeartbeat() {
        heartbeatEnabled = false;
    }
}
