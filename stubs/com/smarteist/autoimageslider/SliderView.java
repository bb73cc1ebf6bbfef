// Stand-in for Android-Image-Slider's SliderView (com.smarteist.autoimageslider): a FrameLayout that
// shows one adapter page at a time and, when auto-cycling, moves to the next page every scroll time.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;

public class SliderView extends FrameLayout {

    private SliderViewAdapter adapter;
    private int position;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private DrawController.ClickListener indicatorClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                // Wraps after the last page, e.g. with 3 pages it shows 0, 1, 2, 0.
                showPage((position + 1) % adapter.getCount());
            }
            // Reposts itself even while the adapter is empty, so cycling runs until stopAutoCycle
            // or detach.
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        // Attaching lets the adapter's notifyDataSetChanged rebind the shown page.
        adapter.attach(this);
        showPage(0);
    }

    public SliderViewAdapter getSliderAdapter() {
        return adapter;
    }

    /** Replaces the shown view with the adapter's page at position (nothing while the adapter is empty). */
    @SuppressWarnings("unchecked")
    void showPage(int position) {
        removeAllViews();
        // An out-of-range position clears the slider but keeps the old position for the next cycle
        // step.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        this.position = position;
        // A fresh holder is built for every page shown, so onCreateViewHolder runs on each page
        // change and each notifyDataSetChanged.
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView);
    }

    public int getCurrentPagePosition() {
        return position;
    }

    public void setCurrentPagePosition(int position) {
        showPage(position);
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    /** Starts moving to the next page every scroll time, if auto-cycle is on. */
    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        if (autoCycle) {
            handler.postDelayed(cycle, scrollTimeInSec * 1000L);
        }
    }

    public void stopAutoCycle() {
        handler.removeCallbacks(cycle);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoCycle();
        super.onDetachedFromWindow();
    }

    // The stand-in draws no indicator and no page transition and always cycles forward (direction 0),
    // so these settings have no effect.
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
    }

    public void setIndicatorUnselectedColor(int color) {
    }

    /** The stand-in draws no indicator dots; the listener is kept for a caller to fire. */
    public void setOnIndicatorClickListener(DrawController.ClickListener listener) {
        indicatorClickListener = listener;
    }

    public DrawController.ClickListener getOnIndicatorClickListener() {
        return indicatorClickListener;
    }
}
