/*
 * Shows an "app updated" notice with a date string supplied by the caller. newInstance puts the
 * date in the arguments, and onCreateView inflates the layout and finds the date TextView.
 * onViewCreated then reads the argument and writes it into that view, falling back to empty text
 * when there are no arguments.
 */
package com.soltevio.eventapp.fragment.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;

/**
 * Fragment that shows that the app has been updated
 */
public class AppUpdatedNotificationFragment extends BaseFragment {

    // ---- static attributes ----//
    private static final String APP_UPDATED_NOTIFICATION_FRAGMENT_MESSAGE_DATE = "APP_UPDATED_NOTIFICATION_FRAGMENT_MESSAGE_DATE";


    // Main views
    private TextView    dateView;

    /**
     * Display text for the date. It is null when the arguments lack the key, in which case
     * TextView.setText shows empty text.
     */
    private String messageDate;

    // default public constructor
    public AppUpdatedNotificationFragment() {
        super();
    }

    public static AppUpdatedNotificationFragment newInstance(String messageDate) {
        Bundle args = new Bundle();
        AppUpdatedNotificationFragment fragment = new AppUpdatedNotificationFragment();

        // The date is stored as given; nothing here formats it, so the caller passes ready-to-show
        // text.
        args.putString(APP_UPDATED_NOTIFICATION_FRAGMENT_MESSAGE_DATE, messageDate);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only delegates to the base class; all argument reading happens in onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_updates, container, false);

        this.dateView = (TextView) rootView.findViewById(R.id.fragment_app_updates_date_textview);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get arguments
        this.messageDate    = getArguments() != null ? getArguments().getString(APP_UPDATED_NOTIFICATION_FRAGMENT_MESSAGE_DATE) : "";

        // Show the date
        this.dateView.setText(this.messageDate);
    }
}
