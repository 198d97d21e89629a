/*
 * Stand-in for Android-Image-Cropper's CropImageView: only the guideline modes the callers name.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
