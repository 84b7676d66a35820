/*
 * Inflates the update-notice layout and fills its text view with the app_need_to_be_updated
 * string, formatted with the store version last saved from the heartbeat.
 */
package com.soltevio.eventapp.fragment.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

/**
 * Fragment that shows that the app is older than the store version and needs to be updated
 */
public class AppNeedToBeUpdateFragment extends BaseFragment {

    // default public constructor
    public AppNeedToBeUpdateFragment() {
        super();
    }

    public static AppNeedToBeUpdateFragment newInstance() {
        // The arguments bundle stays empty, since newInstance takes no parameters and the fragment
        // has no state to restore.
        Bundle args = new Bundle();
        AppNeedToBeUpdateFragment fragment = new AppNeedToBeUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_need_update, container, false);

        // Show the store version
        TextView textView = (TextView) rootView.findViewById(R.id.fragment_app_need_update_textview);
        // The version is read only when the view is created, so a later heartbeat value appears
        // only after the view is rebuilt.
        textView.setText(getString(R.string.app_need_to_be_updated, EventAppMerchantSharedPreferences.getAppVersionFromHeartbeat()));

        return rootView;
    }
}
