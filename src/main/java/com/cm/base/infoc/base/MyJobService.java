/*
 * Runs JobScheduler work on an AsyncTask. onStartJob returns true, so the job stays open until
 * jobFinished is called. onStopJob cancels the running task and returns true to ask for a
 * reschedule. When the object from c.a() has a null a_6, the task ends the job at once; otherwise
 * it hands that object a callback and ends the job only when the callback runs.
 */
package com.cm.base.infoc.base;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;

import com.cm.base.infoc.e.h;

@TargetApi(Build.VERSION_CODES.LOLLIPOP) public class MyJobService extends JobService {
    private JobTask task;

    @Override public boolean onStartJob(JobParameters params) {
        h.a("onStartJob");
        task = new JobTask();
        task.execute(params);
        return true;
    }

    @Override public boolean onStopJob(JobParameters params) {
        h.a("onStopJob");
        if (task != null) {
            task.cancel(true);
        }
        return true;
    }

    final class JobTask extends AsyncTask<JobParameters, Void, Void> {

        @Override protected Void doInBackground(JobParameters... params) {
            final c reporter = c.a();
            if (reporter.a_6 == null) {
                h.b("初始化失败，关闭jobschedule");
                // Ends the job at once; true asks the scheduler to run it again later.
                jobFinished(params[0], true);
                return null;
            }
            h.a("jobschedule事件检查缓存数据");
            reporter.a(new com.cm.base.infoc.b.b() {
                @Override public void a() {
                    h.a("jobschedule执行上报完成");
                    if (Build.VERSION.SDK_INT >= 24) {
                        // On API 24 and up the job is finished with a reschedule request before
                        // reporter.b() runs; older versions finish without rescheduling.
                        MyJobService.this.jobFinished(params[0], true);
                        reporter.b();
                    } else {
                        jobFinished(params[0], false);
                    }
                }
            });
            return null;
        }
    }
}
