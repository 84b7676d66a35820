/*
 * Shows the screensaver title and sets its card part in bold through EventAppSpannableString, with
 * no sizing logic and no arguments. Both strings come from resources, so the bold part depends on
 * the localized title containing the localized card text.
 */
package com.soltevio.eventapp.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.utils.EventAppSpannableString;

public class ScreenSaverFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_screensaver, null);

        TextView text = (TextView) rootview.findViewById(R.id.fragment_screensaver_text);
        String entireTitle = getString(R.string.screensaver_title);
        String boldTitle = getString(R.string.screensaver_title_card);
        // The whole title is the base text; boldTitle names the part to restyle.
        EventAppSpannableString spannableString = new EventAppSpannableString(entireTitle);
        spannableString.addReplaceString(boldTitle, Typeface.BOLD);
        text.setText(spannableString);

        return rootview;
    }
}
