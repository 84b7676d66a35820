/*
 * Lists loyalty gifts from the LoyaltyGift content provider in a cursor-backed list, and lets an
 * active, verified customer pick one to confirm in a dialog. Each resume registers with the event
 * bus, recomputes desactiveItems from the stored active and verified flags and restarts loader 0.
 * The loader's cursor is handed to LoyaltyGiftAdapter in onLoadFinished. The adapter picks a
 * normal or disabled row layout from desactiveItems and from whether a gift costs more than the
 * stored loyalty points. The same flags gate clicks, sending other customers to the activity's
 * activation notice instead.
 */
package com.soltevio.eventapp.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.widgets.StampsTankView;

public class LoyaltyGiftListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private LoyaltyGiftAdapter mAdapter;
    private LoyaltyGift selectedGift;
    /**
     * Read by the adapter when it creates and binds rows: true makes each newly created row use
     * the disabled layout and draws the stamp tank as inactive.
     */
    public boolean desactiveItems = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gifts are shown disabled until the account is active and verified
        if(!EventAppCustomerSharedPreferences.getIsActive() || !EventAppCustomerSharedPreferences.getIsVerified())
            desactiveItems= true;

        return inflater.inflate(R.layout.fragment_loyalty_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new LoyaltyGiftAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Checked again on each click, so a change in stored account state takes effect without a
        // reload; rows the adapter reports as disabled are not clickable and never reach here.
        if(EventAppCustomerSharedPreferences.getIsActive() && EventAppCustomerSharedPreferences.getIsVerified()) {
            Cursor cursor = mAdapter.getCursor();
            // No header is added to this list, so the click position indexes the cursor directly;
            // if moveToPosition fails the click is ignored.
            if (cursor != null && cursor.moveToPosition(position)) {
                selectedGift = new LoyaltyGift(cursor);

                // Concatenating with an empty string turns the name and cost into text, so a null
                // name shows as the word null instead of failing.
                String focusText = getString(R.string.are_you_sure_xxx_order_for_xxx_cc, "" + selectedGift.getGiftName(), "" + selectedGift.getGiftCost());

                ConfirmLoyaltyGiftDialogFragment offerDialog = ConfirmLoyaltyGiftDialogFragment.newInstance(focusText, selectedGift.getGiftName(), selectedGift.getGiftImage(), selectedGift.getGiftId(), true);
                // Setting this fragment as target lets the dialog reach it through
                // getTargetFragment.
                offerDialog.setTargetFragment(this, 0);
                offerDialog.show(getFragmentManager(), null);
            }
        }
        else{
            EventAppLog.d("********************************ON CLICK");
            ((MainActivity)getActivity()).displayAccountActivationNotification(true, true);
        }
    }

    public void refreshOfferList(){
        // Restarting loader 0 drops any earlier query and calls onCreateLoader again, so the gifts
        // are re-read from the provider on every resume.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventAppApplication.getEventBus().register(this);

        EventAppLog.d("ON RESUME");
        // Recomputed before the reload so rows created for the new cursor use the layout that
        // matches the current account state.
        if(EventAppCustomerSharedPreferences.getIsActive() && EventAppCustomerSharedPreferences.getIsVerified())
            desactiveItems = false;
        else
            desactiveItems = true;


        refreshOfferList();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventAppApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onUpdateGiftList(BusEvents.UpdateGiftList event) {

        EventAppLog.d("onUpdateGiftList");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The cursor's columns carry the loyaltyGifts prefix, as bindView also assumes; sorting by
        // cost ascending lists the cheapest gift first.
        return new CursorLoader(getActivity(), LoyaltyGift.CONTENT_URI,
                null, null, null, "loyaltyGiftsgift_cost ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        EventAppLog.v("LoyaltyGif list count: " + cursor.getCount());

        // changeCursor also closes the previous cursor, if there was one.
        mAdapter.changeCursor(cursor);
        mAdapter.notifyDataSetChanged();
        getActivity().onWindowFocusChanged(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    class LoyaltyGiftAdapter extends CursorAdapter {

        public LoyaltyGiftAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            EventAppLog.d("Desactive items  "+desactiveItems);

            View view;

            // When items are not deactivated, the view type decides: type 0 gets the normal row
            // and type 1 the disabled row, and any other value falls into case 0.
            if(desactiveItems )
                view = LayoutInflater.from(context).inflate(R.layout.fragment_loyalty_row_disabled, viewGroup, false);
            else
                switch (getItemViewType(cursor.getPosition())) {
                    default:
                    case 0:
                        view = LayoutInflater.from(context).inflate(R.layout.fragment_loyalty_row, viewGroup, false);
                        break;
                    case 1:
                        view = LayoutInflater.from(context).inflate(R.layout.fragment_loyalty_row_disabled, viewGroup, false);
                }


            return view;
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            final TextView titleTextView = (TextView) view.findViewById(R.id.offer_row_title);
            final TextView subTitleTextView = (TextView) view.findViewById(R.id.offer_row_subtitle);
            final StampsTankView stampTankView = (StampsTankView) view.findViewById(R.id.offer_row_stamp_tank_view);

            titleTextView.setText(cursor.getString(cursor.getColumnIndex("loyaltyGiftsgift_name")));
            subTitleTextView.setText(cursor.getString(cursor.getColumnIndex("loyaltyGiftsgift_description")));

            // The cost is read as a string and parsed, so a non-integer value throws
            // NumberFormatException while binding.
            stampTankView.setValue(Integer.parseInt(cursor.getString(cursor.getColumnIndex("loyaltyGiftsgift_cost"))));
            stampTankView.setBalance(EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints(), EventAppCustomerSharedPreferences.getCustomerOldLoyaltyPoints(), !desactiveItems);

            titleTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs once the title's line count is known after layout: a one-line title
                    // leaves the subtitle two lines, while a wrapped title is capped at two and
                    // the subtitle at one.
                    if (titleTextView.getLineCount() == 1) {
                        subTitleTextView.setSingleLine(false);
                        subTitleTextView.setMaxLines(2);
                    } else {
                        titleTextView.setMaxLines(2);
                        subTitleTextView.setMaxLines(1);
                        subTitleTextView.setSingleLine();
                    }
                }
            });
        }

        @Override
        public boolean isEnabled(int position) {
            // An inactive or unverified account falls through with true; its rows still look
            // disabled because newView checks desactiveItems.
            boolean enabled = true;

            // A gift is disabled when it costs more than the customer's loyalty points
            if (EventAppCustomerSharedPreferences.getIsActive() && EventAppCustomerSharedPreferences.getIsVerified()) {

                Cursor cursor = getCursor();

                if (cursor.moveToPosition(position)) {
                    LoyaltyGift loyaltyGift = new LoyaltyGift(cursor);

                    int loyaltyPoints = EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints();
                    // Example: a gift costing 120 against 100 stored points is disabled, so
                    // getItemViewType returns 1; with 150 points it returns 0.
                    if (loyaltyGift.getGiftCost() > loyaltyPoints) {
                        enabled = false;
                    }
                } else {
                    enabled = super.isEnabled(position);
                }
            }
            return enabled;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching the 0 and 1 from getItemViewType, so the list recycles normal
            // and disabled rows separately.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isEnabled(position) ? 0 : 1;

        }
    }
}
