/*
 * Lists the merchant's spots from Spot.CONTENT_URI in a grid that a CursorLoader fills, and
 * records the spot the user picks. A spot is chosen by a tap, or automatically when the loaded
 * cursor has exactly one row and settings mode is off. Choosing stores its id in the merchant
 * preferences, marks the merchant logged in, starts the spot_selected service call and shows the
 * progress dialog of the host activity. The adapter reads the stored id on every bind and click
 * check to highlight the selected row and disable clicks on it.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MerchantDashBoardActivity;
import com.soltevio.eventapp.activity.MerchantSpotsListActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

/**
 * Fragment containing a list of spots
 */
public class MerchantSpotsListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key. When it is true the grid uses one column with inside-overlay scrollbars, and
     * onLoadFinished skips the single-spot auto-selection.
     */
    public static final String IS_SETTINGS = "IS_SETTINGS";
    //UI
    private GridView gridView;

    //Properties
    private SpotAdapter spotAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_merchant_spots_list, null);
        assert rootview != null;
        gridView = (GridView) rootview.findViewById(R.id.fragment_merchant_spots_list_gridview);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts with no cursor; onLoadFinished later supplies one through
        // changeCursor.
        spotAdapter = new SpotAdapter(EventAppApplication.getContext(), null, 0);
        gridView.setAdapter(spotAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor cursor = spotAdapter.getCursor();
                // The null check and moveToPosition guard against a missing cursor or an
                // out-of-range position; the id passed on comes from the cursor's _id column.
                if(cursor != null && cursor.moveToPosition(position))
                    setSelectedSpot(id, cursor.getString(cursor.getColumnIndex("spotslogo")));
            }
        });

        if(getArguments() != null && getArguments().getBoolean(IS_SETTINGS, false)){
            gridView.setNumColumns(1);
            gridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }

        // Loader id 0 with no arguments. The LoaderManager calls onCreateLoader once and then
        // delivers results to onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    private void setSelectedSpot(long spotId, String image) {
        EventAppMerchantSharedPreferences.setMerchantSelectedSpotId(spotId);

        // The logged-in flag is written only when it is not already set.
        if(!EventAppMerchantSharedPreferences.isLoggedIn())
            EventAppMerchantSharedPreferences.setLoggedIn(true);

        //Call service with selected id
        Intent i = new Intent(EventAppApplication.getContext(), EventAppService.class);
        i.putExtra("call_type", CallType.spot_selected.toString());
        EventAppApplication.getContext().startService(i);

        // Only the two known host activities expose showProgressDialog, so any other host gets no
        // dialog. On the dashboard the adapter is also refreshed, which moves the highlight and
        // the disabled row to the new selection at once.
        if(getActivity() != null && getActivity() instanceof MerchantSpotsListActivity)
            ((MerchantSpotsListActivity) getActivity()).showProgressDialog();
        else if(getActivity() != null && getActivity() instanceof MerchantDashBoardActivity) {
            ((MerchantDashBoardActivity) getActivity()).showProgressDialog();
            spotAdapter.notifyDataSetChanged();
        }
    }

    // LOADERCALLBACKS

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection, selection and sort order query every column of every spot in the
        // provider's default order.
        return new CursorLoader(getActivity(), Spot.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // changeCursor closes the previous cursor, unlike swapCursor.
        spotAdapter.changeCursor(cursor);

        // Example: a merchant with exactly one spot, outside settings mode, gets that spot
        // selected without a tap. With two or more spots, or in settings mode, the user has to
        // choose.
        if(cursor.getCount() == 1 && (getArguments() == null || !getArguments().getBoolean(IS_SETTINGS))){
            cursor.moveToFirst();
            setSelectedSpot(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("spotslogo")));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    private class SpotAdapter extends CursorAdapter {

        public SpotAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public boolean areAllItemsEnabled(){
            // Returning false makes the grid ask isEnabled for each row instead of treating every
            // row as clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position){
            // Moves the shared cursor to the row and disables only the row whose _id equals the
            // stored selected spot id; every other row stays clickable.
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            return cursor.getLong(cursor.getColumnIndex("_id")) != EventAppMerchantSharedPreferences.getMerchantSelectedSpotId();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.fragment_merchant_spots_list_row, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView titleTextView = (TextView) view.findViewById(R.id.fragment_merchant_spots_list_row_title);
            TextView subTitleTextView = (TextView) view.findViewById(R.id.fragment_merchant_spots_list_row_subtitle);

            titleTextView.setText(cursor.getString(cursor.getColumnIndex("spotsname")));
            // The subtitle has the form "city postal_code - street " with a trailing space; for
            // example, city C, postal code P and street S give "C P - S ".
            subTitleTextView.setText(cursor.getString(cursor.getColumnIndex("spotscity")) + " " +
                    cursor.getString(cursor.getColumnIndex("spotspostal_code")) + " - " +
                    cursor.getString(cursor.getColumnIndex("spotsstreet"))+ " ");


            // Both branches set the background and the image visibility, because recycled row
            // views would otherwise keep the look of the row they showed before.
            if(cursor.getLong(cursor.getColumnIndex("_id")) ==
                    EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()) {
                view.findViewById(R.id.fragment_merchant_spots_list_row).setBackgroundResource(R.drawable.rounded_left_side_white_button);
                view.findViewById(R.id.fragment_merchant_spots_list_row_imageview).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.fragment_merchant_spots_list_row).setBackgroundResource(R.drawable.rounded_white_button);
                view.findViewById(R.id.fragment_merchant_spots_list_row_imageview).setVisibility(View.GONE);
            }
        }
    }
}
