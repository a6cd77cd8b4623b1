package com.dortevel.ui.color;

import android.view.View;

/**
 * onColorPicked reports the final choice and onColorChanged reports intermediate values. Both pass
 * the source view and the colour int.
 */
public interface OnColorChangedListener {

    /**
     * Listen for a selected/picked color.
     */
    void onColorPicked(View v, int color);

    /**
     * Listen for a change in color.
     */
    void onColorChanged(View v, int color);

}
