// Stand-in for Android-Image-Slider's DrawController (com.smarteist.autoimageslider.IndicatorView.draw.controller):
// only its indicator click listener.
package com.smarteist.autoimageslider.IndicatorView.draw.controller;

public class DrawController {

    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
