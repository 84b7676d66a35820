/*
 * Runs the two-pane merchant dashboard. A menu list on the left, built from paired label and image
 * resource arrays, swaps the fragment in the right pane. The screen stays on, and the static
 * auto-logout timer restarts on each user interaction and stops when the activity is destroyed.
 * Ordering cards starts EventAppService and shows a progress dialog; the outcome comes back as
 * Otto bus events, which reach this activity only between onStart and onStop. mProgressDialog is
 * shared by the show and hide helpers and the bus handlers, so at most one progress dialog is up
 * at a time.
 */
package com.soltevio.eventapp.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.dialog.EventAppProgressDialog;
import com.soltevio.eventapp.fragment.AppNeedToBeUpdatedDialogFragment;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.fragment.merchant.MerchantDashBoardConcerningPadFragment;
import com.soltevio.eventapp.fragment.merchant.MerchantDashBoardContactFragment;
import com.soltevio.eventapp.fragment.merchant.MerchantDashBoardSafeGuardFragment;
import com.soltevio.eventapp.fragment.merchant.MerchantNavigationBarFragment;
import com.soltevio.eventapp.fragment.merchant.MerchantSpotsListFragment;
import com.soltevio.eventapp.fragment.merchant.PartnersFragment;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.HeartBeatUtils;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;

public class MerchantDashBoardActivity extends EventAppBaseListActivity implements ErrorDialogFragment.ErrorDialogFragmentListener {

    /**
     * Only the presence of this extra matters; whatever its value, its presence opens
     * WhatsNewActivity.
     */
    public static final String WHAT_NEWS_AVAILABLE = "WHAT_NEWS_AVAILABLE";

    /**
     * Pairs each label with the image at the same index of a TypedArray, one row per label.
     */
    private class CustomArrayAdapter extends ArrayAdapter<String> {

        private final Context context;
        private final String[] values;
        private final LayoutInflater inflater;
        private final TypedArray images;

        public CustomArrayAdapter(Context context, String[] objects, TypedArray images) {
            super(context, R.layout.dualpane_row_layout, objects);
            this.context = context;
            values = objects;
            this.images = images;
            // The two arrays must stay the same length; for example, 5 labels with 4 images throws
            // here while the activity is being created.
            if (values.length != this.images.length())
                throw new IllegalArgumentException("object length must be equal of images length");
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused; a row is inflated only when the list has none to give
            // back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dualpane_row_layout, parent, false);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.dualpane_row_title);
            titleTextView.setText(values[position]);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.dualpane_row_imageview);
            // getResourceId falls back to -1 when the entry at that position is not a resource.
            imageView.setImageResource(images.getResourceId(position, -1));

            return convertView;
        }
    }

    /**
     * Starts at 0 to match the checked row and the SafeGuard fragment placed in onCreate, so a
     * click on row 0 before any other row is ignored.
     */
    private int lastPosition;

    /**
     * Null means no progress dialog is showing; the show and hide helpers and the bus handlers
     * test and reset it.
     */
    EventAppProgressDialog mProgressDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_dashboard);
        // Keeps the display on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MerchantNavigationBarFragment navigationBarFragment = new MerchantNavigationBarFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_navigationbar, navigationBarFragment).commit();


        // The right pane opens on the SafeGuard fragment before the user picks anything.
        getFragmentManager().beginTransaction().replace(R.id.activity_merchant_right_pane_dashboard, new MerchantDashBoardSafeGuardFragment()).commit();

        // Only the row count is used, so just _id is read.
        Cursor merchantCursor = getContentResolver().query(Spot.CONTENT_URI, new String[]{
                "_id"
        }, null, null, null);
        String values[];
        TypedArray images;

        // With zero or one spot the menu has no settings entry. For example, 1 spot uses the short
        // arrays and 3 spots use the full ones.
        if (merchantCursor.getCount() <= 1) {
            values = getResources().getStringArray(R.array.drawer_items_without_settings_case);
            images = getResources().obtainTypedArray(R.array.drawer_items_images_without_settings_case);
        } else {
            values = getResources().getStringArray(R.array.drawer_items);
            images = getResources().obtainTypedArray(R.array.drawer_items_images);
        }
        merchantCursor.close();

        setListAdapter(new CustomArrayAdapter(this, values, images));

        getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Do not load fragment if already loaded
                        if (lastPosition != position) {
                            lastPosition = position;

                            // Dispatches by comparing the row's label with string resources, not
                            // by position. A label that matches none of them leaves the pane
                            // unchanged, but lastPosition still moves.
                            String itemClick = (String) getListAdapter().getItem(position);
                            if (itemClick.equals(getString(R.string.safeguard))) {
                                getFragmentManager().beginTransaction().replace(R.id.activity_merchant_right_pane_dashboard, new MerchantDashBoardSafeGuardFragment()).commit();
                            } else if (itemClick.equals(getString(R.string.setting_case))) {
                                Fragment fragment = new MerchantSpotsListFragment();
                                Bundle args = new Bundle();
                                // The spot list fragment gets IS_SETTINGS = true in its arguments.
                                args.putBoolean("IS_SETTINGS", true);
                                fragment.setArguments(args);
                                getFragmentManager().beginTransaction().replace(R.id.activity_merchant_right_pane_dashboard, fragment).commit();
                            } else if (itemClick.equals(getString(R.string.contact))) {
                                getFragmentManager().beginTransaction().replace(R.id.activity_merchant_right_pane_dashboard, new MerchantDashBoardContactFragment()).commit();
                            } else if (itemClick.equals(getString(R.string.concerning_pad))) {
                                getFragmentManager().beginTransaction().replace(R.id.activity_merchant_right_pane_dashboard, new MerchantDashBoardConcerningPadFragment()).commit();
                            } else if (itemClick.equals(getString(R.string.partners))) {
                                getFragmentManager().beginTransaction().replace(R.id.activity_merchant_right_pane_dashboard, new PartnersFragment()).commit();
                            }
                        }
                    }
                });

        // Marks row 0 as selected, matching lastPosition and the initial fragment.
        getListView().setItemChecked(0, true);

        // Start Timer
        AutoLogoutTimer.restart(this);

        if (getIntent().hasExtra(WHAT_NEWS_AVAILABLE)) {
            Intent intent = new Intent(this, WhatsNewActivity.class);
            // Tells WhatsNewActivity that it was opened from this flow.
            intent.putExtra(Constants.NEWSLETTER_FROM_SCANNING, true);
            startActivity(intent);
        }

        // This runs on every onCreate, so when the activity is recreated the update dialog can
        // appear again.
        isAppNeedToBeUpdated();

    }

    public void isAppNeedToBeUpdated() {
        if (HeartBeatUtils.isApplicationNeedToBeUpdated(this)) {
            AppNeedToBeUpdatedDialogFragment dialogFragment = AppNeedToBeUpdatedDialogFragment.newInstance();
            dialogFragment.show(getFragmentManager(), null);
        }
    }


    /**
     * Starts EventAppService with the order_cards call type, then shows the progress dialog. The
     * result comes back as SendInfoMailSuccess or SendInfoMailError on the bus.
     */
    public void orderCards() {
        Intent intent = new Intent(this, EventAppService.class);
        intent.putExtra(Constants.CALL_TYPE, CallType.order_cards.toString());
        startService(intent);
        showProgressDialog();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus subscription lasts from onStart to onStop. Otto does not hold events for
        // unregistered subscribers, so results posted while stopped never reach these handlers.
        EventAppApplication.getEventBus().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventAppApplication.getEventBus().unregister(this);


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onUserInteraction() {
        // Every touch or key press pushes the auto-logout deadline back.
        super.onUserInteraction();

        // Restart the timer
        AutoLogoutTimer.restart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop the timer
        AutoLogoutTimer.stop();
    }

    @Override
    public void onOKClicked(boolean shouldPopToPreviousScreen) {

    }

    @Subscribe
    public void onOrderedCardSuccess(final BusEvents.SendInfoMailSuccess event) {
        EventAppLog.d("onOrderedCardSuccess");
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        CardsOrderedDialogFragment ordered = new CardsOrderedDialogFragment();
        ordered.show(getFragmentManager(), "ORDERED");
    }

    @Subscribe
    public void onOrderedCardError(final BusEvents.SendInfoMailError event) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.error_ordering_cards));
        errorDialogFragment.show(getFragmentManager(), "error");
    }

    /**
     * Static with a public no-argument constructor so the framework can recreate it. Its OK button
     * only closes the dialog.
     */
    public static class CardsOrderedDialogFragment extends EventAppCustomDialog {


        public CardsOrderedDialogFragment() {
            super();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            setText(getActivity().getString(R.string.scouts_have_been_notified));

            setOkOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Subscribe
    public void onUpdateSpotSuccess(final BusEvents.UpdateSpotSuccess event) {
        hideProgressDialog();
    }

    @Subscribe
    public void onUpdateSpotError(final BusEvents.UpdateSpotError event) {
        hideProgressDialog();
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.message);
        errorDialogFragment.show(getFragmentManager(), "error");

    }

    /**
     * Uses the "updating" string as the default title.
     */
    public void showProgressDialog() {
        showProgressDialog(getString(R.string.updating));
    }

    public void showProgressDialog(String title) {
        // If a dialog is already showing, nothing happens, so the first dialog's title stays.
        if (mProgressDialog == null) {
            mProgressDialog = new EventAppProgressDialog();
            mProgressDialog.setText(title);
            mProgressDialog.show(getFragmentManager(), null);
        }
    }

    public void hideProgressDialog() {
        // Clearing the field lets the next showProgressDialog create a fresh dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
