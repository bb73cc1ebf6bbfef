// Stand-in for Android-Image-Slider's SliderAnimations (com.smarteist.autoimageslider).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
