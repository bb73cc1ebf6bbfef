// Stand-in for record-view's RecordView (com.devlomi.record_view): holds the record settings and
// listeners that RecordButton drives, and shows the slide-to-cancel text while recording. It makes
// no sound and no animation; the app does the recording itself in its listener.
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecordView extends RelativeLayout {

    private final TextView slideToCancel;
    private float cancelBoundsPx;
    private boolean lessThanSecondAllowed;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEnd;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideToCancel = new TextView(context);
        slideToCancel.setText("Slide To Cancel");
        slideToCancel.setGravity(Gravity.CENTER);
        slideToCancel.setVisibility(GONE);
        addView(slideToCancel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Distance in dp that is taken off the slide needed to cancel (see RecordButton). */
    public void setCancelBounds(float dp) {
        cancelBoundsPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** No effect: the stand-in draws no mic. */
    public void setSmallMicColor(int color) {
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        lessThanSecondAllowed = allowed;
    }

    public void setSlideToCancelText(String text) {
        slideToCancel.setText(text);
    }

    /** Accepted but not played: the stand-in is silent. */
    public void setCustomSounds(int startSound, int finishedSound, int errorSound) {
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        basketAnimationEnd = listener;
    }

    float getCancelBoundsPx() {
        return cancelBoundsPx;
    }

    void onRecordStart() {
        slideToCancel.setVisibility(VISIBLE);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    void onRecordCancel() {
        slideToCancel.setVisibility(GONE);
        if (recordListener != null) {
            recordListener.onCancel();
        }
        if (basketAnimationEnd != null) {
            // This stub calls it right after onCancel, while the real RecordView first plays its
            // basket animation and calls this only when that animation ends.
            basketAnimationEnd.onAnimationEnd();
        }
    }

    /** Under a second (unless allowed) ends as onLessThanSecond, otherwise as onFinish(elapsedMillis). */
    void onRecordEnd(long elapsedMillis) {
        slideToCancel.setVisibility(GONE);
        if (recordListener == null) {
            return;
        }
        if (elapsedMillis < 1000 && !lessThanSecondAllowed) {
            recordListener.onLessThanSecond();
        } else {
            recordListener.onFinish(elapsedMillis);
        }
    }
}
