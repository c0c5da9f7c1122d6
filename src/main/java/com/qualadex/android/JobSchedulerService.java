package com.qualadex.android;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the jobs {@link TransitionHelper} schedules (in-app and push notifications of a
 * transition): each job's extras go to
 * {@link TransitionHelper#processJobScheduler(android.content.Context, android.os.PersistableBundle)}.
 */
public class JobSchedulerService extends JobService {

    /**
     * Processes the job at once.
     *
     * @return false: no work is left running
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("jobId: %d", params.getJobId());

        TransitionHelper.processJobScheduler(this, params.getExtras());
        return false;
    }

    /**
     * @return false: a stopped job is not rescheduled
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("jobId: %d", params.getJobId());
        return false;
    }
}
