// Stand-in for Android-Image-Slider's SliderViewAdapter (com.smarteist.autoimageslider): builds and
// binds the page views a SliderView shows.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private SliderView sliderView;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    /** Rebinds the page the slider shows. */
    public void notifyDataSetChanged() {
        // Does nothing before setSliderAdapter; if the count has shrunk below the shown position,
        // the slider is left empty.
        if (sliderView != null) {
            sliderView.showPage(sliderView.getCurrentPagePosition());
        }
    }

    void attach(SliderView sliderView) {
        this.sliderView = sliderView;
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
