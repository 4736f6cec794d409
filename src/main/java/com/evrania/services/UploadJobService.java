package com.evrania.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.evrania.helper.JobUtil;

public class UploadJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent(getApplicationContext(), UploadService.class);
        getApplicationContext().startService(intent);

        // Each run starts UploadService and then calls JobUtil.scheduleJob from inside the current
        // run.
        JobUtil.scheduleJob(getApplicationContext());
        return false; // Answers the question: "Is there still work going on?" No: UploadService does it.
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true; // Answers the question: "Should this job be retried?"
    }
}
