/*
 * Shows a start button and, every time the fragment starts, asks EventAppService for a merchant
 * update while a progress dialog is shown. The fragment is registered on the event bus only
 * between onStart and onStop, so the update result events reach it only while it is started. A
 * success event or either error event hides the dialog, and the error events also show an error
 * dialog. Pressing the button opens MainActivity and finishes the host activity.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.dialog.EventAppProgressDialog;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.MixPanelEvents;

public class MerchantNavigationBarFragment extends BaseFragment {
    //UI
    private Button navigationBarStartButton;
    /**
     * Created by showProgressDialog; hideProgressDialog dismisses it but does not clear this
     * field, so showProgressDialog shows at most one dialog per fragment instance.
     */
    private EventAppProgressDialog mProgressDialog;

    private MixpanelAPI mixpanel_citylife_pro;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The Mixpanel instance is obtained here and flushed in onDestroy, which sends the queued
        // analytics events when the fragment is destroyed.
        mixpanel_citylife_pro = MixpanelAPI.getInstance(EventAppApplication.getContext(),
                getString(R.string.mixpanel_citylife_pro_key));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mixpanel_citylife_pro.flush();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_merchant_navigationbar, container, false);
        assert rootview != null;
        navigationBarStartButton = (Button) rootview.findViewById(R.id.fragment_navigationbar_start_button);

        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        navigationBarStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabling the button before navigating stops a second tap from starting
                // MainActivity again while the host activity is finishing.
                view.setEnabled(false);
                goToNextScreen();
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registering before the update request below lets the result events be delivered here
        // once they are posted.
        EventAppApplication.getEventBus().register(this);

        showProgressDialog();

        // Request an update of the merchant data
        Intent intent = new Intent(getActivity(), EventAppService.class);
        // The request type is passed as the string name of the CallType constant under the
        // call_type key, the same way the other merchant fragments start EventAppService.
        intent.putExtra("call_type", CallType.gcm_merchant_update.toString());
        getActivity().startService(intent);

        MixPanelEvents.MIXPANEL_DATA_SYNC_EVENT(mixpanel_citylife_pro);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventAppApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onUpdateMerchantSuccess(BusEvents.UpdateMerchantSuccess event){
        EventAppLog.d("onMerchantLoginSuccess");
        hideProgressDialog();
    }

    @Subscribe
    public void onUpdateMerchantError(BusEvents.UpdateMerchantError event){
        hideProgressDialog();
        // This path always shows the fixed internal server error text, not a message taken from
        // the event.
        ErrorDialogFragment.newInstance(getString(R.string.internal_server_error)).show(getFragmentManager(),"error");
    }

    public void goToNextScreen(){
        startActivity(new Intent(getActivity(),MainActivity.class));
        // Finishing the host activity means Back from MainActivity does not return to this screen.
        getActivity().finish();
    }

    @Subscribe
    public void onMerchantLoginVerifyError(BusEvents.MerchantLoginVerifyErrorEvent event){
        // The event is dropped when the fragment has no activity; otherwise the dialog work is
        // posted to the UI thread, where dialogs must be shown.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    hideProgressDialog();
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.errorMessage);
                    errorDialogFragment.show(getFragmentManager(),"error");
                }
            });
        }
    }

    private void showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new EventAppProgressDialog();
            mProgressDialog.setText(getString(R.string.updating));
            mProgressDialog.show(getFragmentManager(),"progress_dialog");
        }
    }

    private void hideProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }
}
