/*
 * A Button whose two constructors that receive layout attributes set the typeface
 * CustomFontBuilder derives from those attributes, while the context-only constructor keeps the
 * default typeface.
 */
package com.soltevio.eventapp.utils.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.soltevio.eventapp.utils.CustomFontBuilder;

import java.util.HashMap;
import java.util.Map;

public class ButtonWithFont extends Button {

	// Font cache
	private static Map<String, Typeface> sFonts = new HashMap<String, Typeface>();

	/**
	 * Created from code without an AttributeSet, so no custom font is looked up.
	 */
	public ButtonWithFont(Context context) {
		super(context);
	}

	public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(CustomFontBuilder.getCustomFont(context, attrs));
	}

	public ButtonWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(CustomFontBuilder.getCustomFont(context, attrs));
	}
}
