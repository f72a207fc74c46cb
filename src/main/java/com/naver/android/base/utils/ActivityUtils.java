/*
 * Answers questions about the foreground task and the current process through ActivityManager.
 * getRunningTaskInfo fetches the most recent running task, and the private base and top helpers
 * take that task's baseActivity or topActivity. The public name getters log and return that
 * component's package or class name, and the is* checks compare it with an activity class or with
 * this application's package. A missing context, service, task or component propagates as null and
 * ends as false in the boolean checks. Separate helpers test the process name by pid and whether
 * an activity is finishing or destroyed.
 */
package com.naver.android.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();

    /**
     * <p>현재 실행 중인 최상위 태스크의 정보를 반환합니다.</p>
     */
    public static RunningTaskInfo getRunningTaskInfo(Context context) {
        // check param
        if (context == null) {
            return null;
        }

        // get task info
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        // running task list
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // Asking for at most one task returns only the most recent one; a null or empty list
        // yields null.
        if (runningTaskInfos == null || CollectionUtils.isEmpty(runningTaskInfos)) {
            return null;
        }

        return runningTaskInfos.get(0);
    }

    /**
     * baseActivity is the activity that started the task, while topActivity, used by
     * getTopActivity, is the one currently at its front.
     */
    private static ComponentName getBaseActivity(Context context) {
        RunningTaskInfo taskInfo = getRunningTaskInfo(context);
        if (taskInfo == null) {
            return null;
        }
        return taskInfo.baseActivity;
    }

    public static String getBaseActivityPackageName(Context context) {
        ComponentName baseActivity = getBaseActivity(context);
        if (baseActivity == null) {
            return null;
        }

        NLog.i(TAG, "BaseActivity PackageName = %s", baseActivity.getPackageName());
        return baseActivity.getPackageName();
    }

    public static String getBaseActivityClassName(Context context) {
        ComponentName baseActivity = getBaseActivity(context);
        if (baseActivity == null) {
            return null;
        }

        NLog.i(TAG, "BaseActivity ClassName = %s", baseActivity.getClassName());
        return baseActivity.getClassName();
    }

    public static boolean isBaseActivity(Activity activity) {
        String baseActivityClassName = getBaseActivityClassName(activity);
        if (baseActivityClassName == null) {
            return false;
        }

        // getClass() gives the runtime class, so a subclass instance matches only its own fully
        // qualified name, not its parent's.
        return baseActivityClassName.equals(activity.getClass().getName());
    }

    private static ComponentName getTopActivity(Context context) {
        RunningTaskInfo taskInfo = getRunningTaskInfo(context);
        if (taskInfo == null) {
            return null;
        }
        return taskInfo.topActivity;
    }

    public static String getTopActivityPackageName(Context context) {
        ComponentName topActivity = getTopActivity(context);
        if (topActivity == null) {
            return null;
        }

        NLog.i(TAG, "TopActivity PackageName = %s", topActivity.getPackageName());
        return topActivity.getPackageName();
    }

    public static String getTopActivityClassName(Context context) {
        ComponentName topActivity = getTopActivity(context);
        if (topActivity == null) {
            return null;
        }

        NLog.i(TAG, "TopActivity ClassName = %s", topActivity.getClassName());
        return topActivity.getClassName();
    }

    public static boolean isTopActivity(Activity activity) {
        String topActivityClassName = getTopActivityClassName(activity);
        if (topActivityClassName == null) {
            return false;
        }

        return topActivityClassName.equals(activity.getClass().getName());
    }

    public static boolean isTopActivity(Context context, Class<?> cls) {
        String topActivityClassName = getTopActivityClassName(context);

        if (topActivityClassName == null || cls == null) {
            return false;
        }

        return topActivityClassName.equals(cls.getName());
    }

    public static boolean isTopApplication(Context context) {
        String topActivityPackageName = getTopActivityPackageName(context);
        if (topActivityPackageName == null) {
            return false;
        }

        // True only when the front task's top activity belongs to this application's own package.
        return topActivityPackageName.equals(context.getApplicationInfo().packageName);
    }

    public static boolean isProcess(Context context, String processName) {
        if (StringUtils.isEmpty(processName)) {
            return false;
        }

        // check process name
        int myPid = Process.myPid();
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcessInfoList = actManager.getRunningAppProcesses();
        // Matching both this process's pid and the given name tells whether the code runs in that
        // named process; an empty name has already returned false before any query.
        for (RunningAppProcessInfo appProcessInfo : runningAppProcessInfoList) {
            if (myPid == appProcessInfo.pid && processName.equals(appProcessInfo.processName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isFinishingOrDestroyed(Activity activity) {
        // A null activity counts as finishing, so callers can skip work on a missing activity with
        // one check.
        return activity == null || activity.isFinishing() || isDestroyed(activity);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDestroyed(Activity activity) {
        // Activity.isDestroyed was added in API 17, so it is only called when
        // VersionUtils.hasJellyBeanMR1() passes; otherwise a non-null activity is reported as not
        // destroyed.
        return activity == null || (VersionUtils.hasJellyBeanMR1() && activity.isDestroyed());
    }
}
