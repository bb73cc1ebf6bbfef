// Stand-in for Android-Image-Slider's IndicatorAnimations (com.smarteist.autoimageslider).
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    THIN_WORM
}
