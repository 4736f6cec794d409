package com.evrania.helper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.evrania.services.UploadJobService;

/**
 * Schedules {@link UploadJobService}, which starts the upload service and schedules itself again,
 * so pending uploads run about once a minute while a network is available.
 */
public class JobUtil {

    /**
     * With a fixed id, scheduling again replaces the pending job instead of adding a second one.
     */
    private static final int UPLOAD_JOB_ID = 1;

    public static void scheduleJob(Context context) {
        // The job waits at least 60 seconds; the system may run it later.
        JobInfo job = new JobInfo.Builder(UPLOAD_JOB_ID, new ComponentName(context, UploadJobService.class))
                .setMinimumLatency(60 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }
}
