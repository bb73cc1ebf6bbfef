// Stand-in for record-view's RecordButton (com.devlomi.record_view): press and hold records through
// its RecordView; releasing ends the recording, sliding left far enough cancels it.
package com.devlomi.record_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class RecordButton extends AppCompatImageView {

    private RecordView recordView;
    private long startTime;
    private float startX;
    private boolean recording;

    public RecordButton(Context context) {
        super(context);
        setImageResource(android.R.drawable.ic_btn_speak_now);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.ic_btn_speak_now);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    /** Never called back: like the real library while it listens for recording, the button sends no clicks. */
    public void setOnRecordClickListener(OnRecordClickListener listener) {
    }

    /**
     * DOWN starts; MOVE cancels once the finger is more than half the RecordView's width (at least
     * 100 dp) left of where it went down, less the cancel bounds; UP ends with the held time.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recording = true;
                startTime = SystemClock.elapsedRealtime();
                startX = event.getRawX();
                recordView.onRecordStart();
                break;
            case MotionEvent.ACTION_MOVE:
                float minSlide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                float slideToCancel = Math.max(recordView.getWidth() / 2f, minSlide) - recordView.getCancelBoundsPx();
                if (recording && startX - event.getRawX() > slideToCancel) {
                    recording = false;
                    recordView.onRecordCancel();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    recording = false;
                    recordView.onRecordEnd(SystemClock.elapsedRealtime() - startTime);
                }
                break;
        }
        return true;
    }
}
