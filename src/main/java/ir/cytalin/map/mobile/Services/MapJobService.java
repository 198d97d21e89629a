/*
 * The periodic background job (API 21 and later), scheduled as job 1200 by
 * ToastHelper.scheduleJob at launch and after boot. Each run does MapIntentService's work on a
 * worker thread (empty tables filled, new notifications fetched and announced) and then
 * schedules the next run.
 */
package ir.cytalin.map.mobile.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import ir.cytalin.map.mobile.View.ToastHelper;

public class MapJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MapIntentService.checkServer(getApplicationContext());
                jobFinished(params, false);
                ToastHelper.scheduleJob(getApplicationContext());
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
