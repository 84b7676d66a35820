/*
 * Loads Typefaces from asset paths and keeps them in a static map keyed by path, so a font is
 * reused after its first successful load.
 */
package com.soltevio.eventapp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.soltevio.eventapp.R;

import java.util.HashMap;
import java.util.Map;

public class CustomFontBuilder {
	
	public enum FontType {
		REGULAR,
		BOLD
	}
	
    private static Map<String, Typeface> sFonts = new HashMap<String, Typeface>();

    /**
     * Reads the customFont attribute of the TextViewWithFont styleable as an asset path, and
     * recycles the TypedArray only after the font is resolved.
     */
    public static Typeface getCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
        String customFont = typedArray.getString(R.styleable.TextViewWithFont_customFont);
        Typeface typeface = getCustomFont(ctx, customFont);
        typedArray.recycle();
        return typeface;
    }

    private static Typeface getCustomFont(Context ctx, String asset) {
        if (sFonts.containsKey(asset)) {
        	return sFonts.get(asset);
        }
        // A failed load is logged and returns null without caching, so the next call for that path
        // tries again.
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
            sFonts.put(asset, tf);
        } catch (Exception e) {
            Log.e("FONT", "Could not get typeface: " + e.getMessage());
        }
        return tf;
    }
    
    public static Typeface getTypefaceFont(FontType type) {
    	String font = "";
    	if(type == FontType.BOLD) {
    		font = "www/fonts/OpenSans-Bold-webfont.ttf";
    	} else if(type == FontType.REGULAR) {
    		font = "www/fonts/OpenSans-Regular-webfont.ttf";
    	}
    	
    	// Looks only in the cache: returns null until a font with that exact path has been loaded
    	// through getCustomFont.
    	return (sFonts.containsKey(font)) ? sFonts.get(font) : null;
    }

}
