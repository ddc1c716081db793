/*
 * Static pass-throughs that let callers reach job-service, foreground-service and window-layout
 * calls through one class; each method forwards its arguments unchanged to the object passed first
 * and keeps no state.
 */
package co.com.CyvaTor;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;
import android.view.WindowManager;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Static wrappers around platform API calls.
 */
public final class ApiModelHelper {
    public static Application getApplication(SystemJobService systemJobService) {
        return systemJobService.getApplication();
    }

    public static Context getApplicationContext(SystemJobService systemJobService) {
        return systemJobService.getApplicationContext();
    }

    /**
     * Assigns the field directly with no range check, so the caller must pass one of the
     * WindowManager.LayoutParams cutout-mode constants.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    public static void jobFinished(SystemJobService systemJobService, JobParameters params,
            boolean needsReschedule) {
        // needsReschedule true asks the scheduler to run the job again; false marks it done.
        systemJobService.jobFinished(params, needsReschedule);
    }

    public static void startForeground(
            SystemForegroundService foregroundService,
            int notificationId,
            Notification notification,
            int foregroundServiceType) {
        foregroundService.startForeground(notificationId, notification, foregroundServiceType);
    }

}
