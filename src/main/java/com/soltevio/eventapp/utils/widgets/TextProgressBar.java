/*
 * Progress bar that, after drawing itself, paints the current text centred on it in white; setText
 * stores the text and asks for a redraw.
 */
package com.soltevio.eventapp.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text drawn centred over it, half as tall as the bar.
 */
public class TextProgressBar extends ProgressBar {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The size follows the view height on every draw, so a resized bar rescales the text.
		textPaint.setTextSize(getHeight() / 2f);
		// ascent is negative, so subtracting the average of ascent and descent centres the glyphs
		// on the middle line; height 40 puts that line at 20.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2f, y, textPaint);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
