/*
 * Callbacks for the soft keyboard appearing and going away.
 */
package com.fennolor.llzb;

interface SoftKeyboardVisibleListener {

    void onShow();

    void onHide();
}
