// Stand-in for record-view's OnRecordListener (com.devlomi.record_view).
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    /** recordTime: how long the button was held, in ms. */
    void onFinish(long recordTime);

    void onLessThanSecond();
}
