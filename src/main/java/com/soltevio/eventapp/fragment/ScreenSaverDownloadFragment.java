/*
 * Shows the screensaver's download explanation title and sets part of it in bold through
 * EventAppSpannableString. Titles of more than 21 characters switch to a smaller text size, so a
 * 22-character title shrinks while a 21-character one keeps the layout's size.
 */
package com.soltevio.eventapp.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.utils.EventAppSpannableString;

public class ScreenSaverDownloadFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not applied; the container decides
        // its size.
        View rootview = inflater.inflate(R.layout.fragment_download_screensaver, null);

        TextView text = (TextView) rootview.findViewById(R.id.fragment_screensaver_download_text);
        String entireTitle = getString(R.string.explanation_download_title);
        String boldTitle = getString(R.string.explanation_download_title_bold);
        if (entireTitle.length() > 21) // long titles get a smaller text size
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_medium_extra_large));
        EventAppSpannableString spannableString = new EventAppSpannableString(entireTitle);
        spannableString.addReplaceString(boldTitle, Typeface.BOLD);
        text.setText(spannableString);

        return rootview;
    }
}
