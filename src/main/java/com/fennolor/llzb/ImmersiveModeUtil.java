/*
 * Keeps the navigation and status bars hidden on devices that have a navigation bar. start
 * installs two triggers, a system UI visibility listener and a keyboard-hide observer, and applies
 * the flags once; onResume applies them again later. Every path ends in setMode, which does
 * nothing below KitKat or when no navigation bar is detected. Otherwise it adds any missing hide
 * and layout flags to the decor view.
 */
package com.fennolor.llzb;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;

/**
 * 沉浸模式工具类
 * <p>
 * 1. 手机有NavigationBar时隐藏NavigationBar和StatusBar
 * 2. 系统UI变化或软键盘收起后重新进入沉浸模式
 */

public class ImmersiveModeUtil {

    /**
     * Each call replaces the visibility listener but adds one more layout listener through a new
     * observer, so it is meant to run once per activity.
     */
    public static void start(final Activity activity) {
        if (activity != null) {
            setUiVisibleListener(activity);
            setMode(activity);
        }
    }

    /**
     * Waits one second before reapplying, so the flags are set after the window has settled on
     * resume; the listeners that start installed stay as they are.
     */
    public static void onResume(final Activity activity) {
        if (activity != null) {
            // new Handler() binds to the calling thread's looper, so onResume must be called on a
            // looper thread; runOnUiThread then keeps the view change on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMode(activity);
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Compares the full screen size with the usable size. For example, a real long side of 2340
     * and a usable long side of 2210 leave 130 pixels to the system, so it returns true. Equal
     * sides, or a zero from either call, give false. The long side is used because a navigation
     * bar along the bottom in portrait or the side in landscape shortens that side.
     */
    private static boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        d.getRealSize(realSize);
        int realLongSide = Math.max(realSize.y, realSize.x);
        Point usableSize = new Point();
        d.getSize(usableSize);
        int usableLongSide = Math.max(usableSize.y, usableSize.x);
        if (realLongSide > usableLongSide && usableLongSide != 0 && realLongSide != 0) {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }

    private static boolean canSet(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        } else {
            if (!hasNavigationBar(activity)) {
                return false;
            } else {

                return true;
            }
        }
    }

    private static void setUiVisibleListener(final Activity activity) {
        View rootview = activity.getWindow().getDecorView();
        rootview.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only reapplies while the window has focus, so the bars are not hidden again
                // while a dialog or other window holds focus.
                if (activity != null && activity.hasWindowFocus()) {
                    setMode(activity);
                }
            }
        });
        SoftKeyboardObserver observer = new SoftKeyboardObserver(activity);
        observer.setListener(new SoftKeyboardVisibleListener() {
            // The handler and runnable are created on the first hide and reused, so
            // removeCallbacks can find the pending run.
            private Handler mHandle;
            private Runnable mRunnable;

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {
                if(null == mHandle){
                    mHandle = new Handler();
                }
                if (null == mRunnable) {
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {

                            if (activity != null && activity.hasWindowFocus()) {
                                setMode(activity);
                            }
                        }
                    };
                }
                // Cancelling before posting collapses several hides within 500 ms into one setMode
                // call, made 500 ms after the last one.
                mHandle.removeCallbacks(mRunnable);
                mHandle.postDelayed(mRunnable, 500);
                System.out.println("soft keyboard hide");
            }
        });
    }

    static void setMode(Activity activity) {
        if (canSet(activity) == false) {
            return;
        }
        // Starts from the current flags so bits set elsewhere are kept.
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        int olduiOptions = uiOptions;
        // 沉浸式模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && (uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // Each branch runs only when its bit is 0, so the XOR here and below only ever sets
            // the bit, the same as an OR.
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && (uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && (uiOptions & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) == 0) {
            uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && (uiOptions & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0) {
            uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && (uiOptions & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (uiOptions & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // Writes only when at least one flag was added, so repeated calls from the listeners
        // change nothing once the mode is in place.
        if (olduiOptions != uiOptions) {
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
