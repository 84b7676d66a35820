/*
 * An EditText whose two constructors that receive layout attributes apply the typeface
 * CustomFontBuilder derives from them, while the context-only constructor keeps the default.
 */
package com.soltevio.eventapp.utils.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.soltevio.eventapp.utils.CustomFontBuilder;

import java.util.HashMap;
import java.util.Map;

public class EditTextWithFont extends EditText {

	private static final String TAG = "TextView";

	// Font cache
	private static Map<String, Typeface> sFonts = new HashMap<String, Typeface>();

	/**
	 * No AttributeSet is available when built from code, so no custom font is looked up.
	 */
	public EditTextWithFont(Context context) {
		super(context);
	}

	public EditTextWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(CustomFontBuilder.getCustomFont(context, attrs));
	}

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		this.setTypeface(CustomFontBuilder.getCustomFont(context, attrs));
    }
}
