/*
 * Text span that forces a given Typeface, with four shared typefaces loaded from assets once, when
 * the class is initialized.
 */
package com.soltevio.eventapp.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.soltevio.eventapp.EventAppApplication;

public class CustomTypefaceSpan extends TypefaceSpan {
	
	private final Typeface typeface;
	
	/**
	 * These load during class initialization, so the application context must already be available
	 * when this class is first used.
	 */
	public static final Typeface typeFaceExtraBold = Typeface.createFromAsset(EventAppApplication.getContext().getAssets(), "www/fonts/OpenSans-ExtraBold-webfont.ttf");
	public static final Typeface typeFaceBold = Typeface.createFromAsset(EventAppApplication.getContext().getAssets(), "www/fonts/OpenSans-Bold-webfont.ttf");
	public static final Typeface typeFaceItalic = Typeface.createFromAsset(EventAppApplication.getContext().getAssets(), "www/fonts/OpenSans-Italic-webfont.ttf");
	public static final Typeface typeFaceRegular = Typeface.createFromAsset(EventAppApplication.getContext().getAssets(), "www/fonts/OpenSans-Regular-webfont.ttf");	

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);

		typeface = type;
	}

	/**
	 * Drawing and measuring set the same typeface, so text is measured in the font it is drawn
	 * with; the family name passed to the superclass does not decide the typeface here.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint, typeface);
	}

	private static void apply(Paint paint, Typeface tf) {
		paint.setTypeface(tf);
	}
}
