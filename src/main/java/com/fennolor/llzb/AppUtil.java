/*
 * Finds process records through the activity manager. A helper turns the running-process list into
 * an iterator, or null when there is nothing to scan. getCurrentProcessName matches this process's
 * pid to get its name. exitGameProcess matches the package name to find the main process, then
 * finishes the activity and ends the process.
 */
package com.fennolor.llzb;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class AppUtil {
    /**
     * 获取当前的进程名
     */
    public static String getCurrentProcessName(Context context) {
        // Stays null when the list is empty or no entry has this pid, so callers must handle a
        // null name.
        String currentProcessName = null;
        Iterator<ActivityManager.RunningAppProcessInfo> runningProcess = listRunningProcess(context);
        if (runningProcess != null) {
            while (runningProcess.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = runningProcess.next();
                if (processInfo.pid == android.os.Process.myPid()) {
                    currentProcessName = processInfo.processName;
                    break;
                }
            }
        }
        return currentProcessName;
    }

    /**
     * 退出游戏主进程和SDK Activity
     */
    public static void exitGameProcess(Activity activity) {
        try {
            // Zero means no process named after the package was found; killProcess is then skipped
            // and only System.exit ends the caller.
            int pid = 0;
            Iterator<ActivityManager.RunningAppProcessInfo> runningProcess = listRunningProcess(activity);
            if (runningProcess != null) {
                String mainProcessName = activity.getPackageName();
                while (runningProcess.hasNext()) {
                    ActivityManager.RunningAppProcessInfo processInfo = runningProcess.next();
                    if (processInfo.processName.equals(mainProcessName)) {
                        pid = processInfo.pid;
                        break;
                    }
                }
            }

            if (!activity.isFinishing()) {
                activity.finish();
            }
            if (pid != 0) {
                android.os.Process.killProcess(pid);
            }
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null rather than an empty iterator when the list is null or empty, which is why both
     * callers test for null before looping.
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> listRunningProcess(Context context) {
        Iterator<ActivityManager.RunningAppProcessInfo> processes = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList != null && !procList.isEmpty()) {
            processes = procList.iterator();
        }
        return processes;
    }
}
