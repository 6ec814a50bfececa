/*
 * Infers soft keyboard visibility from the decor view's visible height. A global layout listener
 * compares each new visible frame height with the last one. It reports a shrink or growth of more
 * than 200 pixels to the listener given through setListener.
 */
package com.fennolor.llzb;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class SoftKeyboardObserver {
    private SoftKeyboardVisibleListener mSoftKeyboardVisibleListener;

    private View mRootView;

    public SoftKeyboardObserver(final Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        if (rootView == null) {
            return;
        }
        mRootView = rootView;
        ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
        if (viewTreeObserver == null) {
            return;
        }
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int rootViewVisibleHeight = 0;

            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();

                // Heights are neither measured nor stored until a listener is set. Because the
                // stored height starts at 0, the first measured layout above 200 pixels reports
                // onHide.
                if( mRootView != null && mSoftKeyboardVisibleListener != null) {
                    mRootView.getWindowVisibleDisplayFrame(r);
                    final int visibleHeight = r.height();
                    // Example: the visible height falls from 1920 to 1100, a drop of 820, so
                    // onShow fires; rising back to 1920 fires onHide. Changes of 200 or less only
                    // update the stored height.
                    if (rootViewVisibleHeight - visibleHeight > 200) {
                        mSoftKeyboardVisibleListener.onShow();
                    } else if (visibleHeight - rootViewVisibleHeight > 200) {
                        mSoftKeyboardVisibleListener.onHide();
                    }
                    rootViewVisibleHeight = visibleHeight;
                }

            }
        });
    }

    public void setListener(SoftKeyboardVisibleListener t) {
        mSoftKeyboardVisibleListener = t;
    }
}
