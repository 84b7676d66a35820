/*
 * Fills the custom dialog with the app_need_to_be_updated text, formatted with the store version
 * saved from the heartbeat, and an OK listener that dismisses it, then returns the view built by
 * the parent dialog.
 */
package com.soltevio.eventapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

/**
 * Non-cancelable dialog telling the merchant that the installed app is older than the store
 * version reported by the heartbeat.
 */
public class AppNeedToBeUpdatedDialogFragment extends EventAppCustomDialog {

    public AppNeedToBeUpdatedDialogFragment() {
        super();
    }

    public static AppNeedToBeUpdatedDialogFragment newInstance() {
        return new AppNeedToBeUpdatedDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The version is read each time the view is created, so a recreated dialog shows the value
        // stored at that moment.
        setText(getActivity().getString(R.string.app_need_to_be_updated, EventAppMerchantSharedPreferences.getAppVersionFromHeartbeat()));

        setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the dialog; nothing else here reacts to it.
                dismiss();
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
