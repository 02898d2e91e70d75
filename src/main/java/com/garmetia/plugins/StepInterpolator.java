/*
 * Turns smooth animation progress into 12 equal jumps.
 */
package com.garmetia.plugins;

import android.view.animation.Interpolator;

public class StepInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float alpha) {

                // Quantize the progress into 12 discrete steps
                float factor = 12;

                // The cast truncates, so 0.99 gives 11/12 ≈ 0.917, 0.5 gives 0.5, and only 1.0
                // reaches 1.0.
                return (int)( alpha * factor ) / factor;
        }
}
