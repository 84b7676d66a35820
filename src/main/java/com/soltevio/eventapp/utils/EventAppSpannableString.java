/*
 * Styles every occurrence of a chosen substring in fixed text with a sans-serif typeface span,
 * plus optional underline and text colour. The three shorter overloads pass through to the full
 * method, using false for underline and 0 for colour. Spans are added on top of earlier ones, so
 * calling again with other substrings layers more styling.
 */
package com.soltevio.eventapp.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

public class EventAppSpannableString extends SpannableString {

    /**
     * Plain copy of the text, used for searching; adding spans never changes it.
     */
    private String value;

    public EventAppSpannableString(CharSequence source) {
        super(source);
        this.value = source.toString();
    }

    public void addReplaceString(String replaceString, int typeface){
        addReplaceString(replaceString,typeface,false,0);
    }

    public void addReplaceString(String replaceString, int typeface, boolean underline){
        addReplaceString(replaceString,typeface,underline,0);
    }

    public void addReplaceString(String replaceString, int typeface, int color){
        addReplaceString(replaceString,typeface,false,color);
    }

    /**
     * Occurrences may overlap because each search resumes one character after the last match:
     * "aaa" with "aa" styles ranges 0–2 and 1–3. Colour 0 means no colour span, and any typeface
     * other than BOLD or ITALIC, BOLD_ITALIC included, gets the regular span. An empty or null
     * substring adds nothing.
     */
    public void addReplaceString(String replaceString, int typeface, boolean underline, int color){
        if (replaceString == null || replaceString.length() == 0){
            return;
        }

        for (int startIndex = value.indexOf(replaceString);
                 startIndex >= 0;
                 startIndex = value.indexOf(replaceString, startIndex + 1)) {

            CustomTypefaceSpan typefaceSpan;
            switch (typeface){
                case Typeface.BOLD:
                    typefaceSpan = new CustomTypefaceSpan("sans-serif", CustomTypefaceSpan.typeFaceBold);
                    break;
                case Typeface.ITALIC:
                    typefaceSpan = new CustomTypefaceSpan("sans-serif", CustomTypefaceSpan.typeFaceItalic);
                    break;
                default:
                    typefaceSpan = new CustomTypefaceSpan("sans-serif", CustomTypefaceSpan.typeFaceRegular);
            }

            if (underline) {
                this.setSpan(new UnderlineSpan(), startIndex, startIndex + replaceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            }
            if (color != 0){
                this.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + replaceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            this.setSpan(typefaceSpan, startIndex, startIndex + replaceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
}
