package com.dortevel.ui.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.torteren.dock.R;

/**
 * Picks a colour by hue (colorcircle), saturation and value, starting at the given colour. Each
 * move reports onColorChanged; OK reports onColorPicked and closes, back just closes.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private final OnColorChangedListener listener;
    private final int initialColor;
    private int color;
    private SeekBar hue;
    private SeekBar saturation;
    private SeekBar value;
    private View preview;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int color) {
        super(context);
        this.listener = listener;
        this.initialColor = color;
        this.color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);
        setTitle(R.string.title_pick_color);
        preview = findViewById(R.id.background);
        hue = (SeekBar) findViewById(R.id.colorcircle);
        saturation = (SeekBar) findViewById(R.id.saturation);
        value = (SeekBar) findViewById(R.id.value);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        hue.setProgress(Math.round(hsv[0]));
        saturation.setProgress(Math.round(hsv[1] * 100));
        value.setProgress(Math.round(hsv[2] * 100));
        preview.setBackgroundColor(initialColor);
        hue.setOnSeekBarChangeListener(this);
        saturation.setOnSeekBarChangeListener(this);
        value.setOnSeekBarChangeListener(this);
        findViewById(R.id.button_color_ok).setOnClickListener(this);
        findViewById(R.id.button_color_back).setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        color = Color.HSVToColor(Color.alpha(initialColor),
                new float[]{hue.getProgress(), saturation.getProgress() / 100f, value.getProgress() / 100f});
        preview.setBackgroundColor(color);
        listener.onColorChanged(seekBar, color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_color_ok) {
            listener.onColorPicked(view, color);
        }
        dismiss();
    }
}
