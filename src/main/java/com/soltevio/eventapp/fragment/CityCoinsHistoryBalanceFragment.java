/*
 * Lists the customer's balance transactions from a content provider, one row per transaction, with
 * a positive or negative row layout chosen by the sign of the amount. onViewCreated creates the
 * cursor adapter and restarts loader 0, whose CursorLoader queries Transaction.CONTENT_URI.
 * onLoadFinished then hands the cursor to the adapter and attaches it to the list, or shows an
 * empty message when no rows came back. While the list is empty, a spinner and a text view stand
 * in for it, and dataLoaded switches between them. Each row shows the absolute amount, a label
 * built from string resources, and the date reformatted from ISO 8601.
 */
package com.soltevio.eventapp.fragment;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.model.Transaction;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.ISO8601DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Display all the customer balance earned or spent.
 */
public class CityCoinsHistoryBalanceFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onViewCreated with no cursor; it only receives one in onLoadFinished, and only
     * when rows exist.
     */
    TransactionListAdapter adapter;
    /**
     * Header inflated with the application context; the three lostCityCoins text views come from
     * its lost coins row.
     */
    private View headerView;
    /**
     * Loading footer; setupFooter removes it when the list already has a footer.
     */
    private View progressBarFooterListView;
    private TextView lostCityCoinsLabel;
    private TextView lostCityCoinsDate;
    private TextView lostCityCoinsValue;

    private boolean dataIsLoaded;

    /**
     * Spinner shown while the list is empty; every dataLoaded call hides it.
     */
    private ProgressBar emptySpinner;

    /**
     * Shows the failure or empty message and is hidden once rows are displayed.
     */
    private TextView emptyTextView;

    /**
     * Cleared when a load finishes and read by the scroll listener.
     */
    private boolean isLoading;

    private BroadcastReceiver bCastReceiver;

    public CityCoinsHistoryBalanceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the view is not attached here and the fragment manager places it.
        View rootView = inflater.inflate(R.layout.fragment_citycoins_balance_history, null, false);

        emptySpinner = (ProgressBar) rootView.findViewById(R.id.fragment_citycoins_balance_history_empty_spinner);
        emptyTextView = (TextView) rootView.findViewById(R.id.fragment_citycoins_balance_history_empty_textview);

        headerView = LayoutInflater.from(EventAppApplication.getContext()).inflate(R.layout.fragment_citycoins_balance_history_listview_header, null, false);
        View v = headerView.findViewById(R.id.fragment_citycoins_balance_history_listview_header_lost_citycoins);
        lostCityCoinsLabel = (TextView) v.findViewById(R.id.row_citycoins_balance_history_label);
        lostCityCoinsDate = (TextView) v.findViewById(R.id.row_citycoins_balance_history_date);
        lostCityCoinsValue = (TextView) v.findViewById(R.id.row_citycoins_balance_history_value);

        // This uses the activity's inflater service, so it needs an attached activity.
        progressBarFooterListView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.listview_transaction_footer_loading, null, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must exist before the query runs, because onLoadFinished and onLoaderReset
        // use it.
        adapter = new TransactionListAdapter(getActivity(), null, 0);
        queryAndDisplayLoadedData();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!isLoading) {

                }
            }
        }
    };


    /*****************
     * Data loading
     ********************/
    public void dataLoaded(boolean success) {
        // On failure, the error message takes the spinner's place. On success, only the spinner is
        // hidden and the text view keeps its current state.
        if (!success) {
            emptyTextView.setText(R.string.your_timeline_has_failed_to_load);
            emptyTextView.setVisibility(View.VISIBLE);
        }
        emptySpinner.setVisibility(View.GONE);
    }


    /**
     * Check if we display the "Loading more transactions"
     */
    private void setupFooter() {
        EventAppLog.i("SetupFooter()");
        // With no footer attached, the scroll listener is installed; otherwise the loading footer
        // is removed and the listener is cleared.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().setOnScrollListener(scrollListener);
        } else {
            getListView().removeFooterView(progressBarFooterListView);
            getListView().setOnScrollListener(null);
        }
    }

    private void queryAndDisplayLoadedData() {
        if (getActivity() != null) {
            // Hides the spinner before the query starts, treating the load as successful.
            dataLoaded(true);

            // restartLoader discards any earlier loader 0 and its results, so each call runs a
            // fresh query, with this fragment receiving the callbacks.
            getLoaderManager().restartLoader(0, null, this);
        }

    }

    /**
     * Implementation of the cursor loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorAdapter needs a column named _id, hence the explicit alias; the other columns are
        // the ones bindView and getItemViewType read.
        String[] PROJECTION = new String[]{"_id AS _id", "transactionstype", "transactionsamount",
                "transactionsdescription", "transactionsdate", "transactionsmerchantName"};

        // There is no selection, argument or sort order, so every row comes back in the provider's
        // default order.
        return new CursorLoader(getActivity(), Transaction.CONTENT_URI, PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null)
            EventAppLog.i("onLoadFinished : " + data.getCount());

        // Cleared before the header and footer are updated.
        isLoading = false;

        refreshHeader();
        setupFooter();

        if (data != null && data.getCount() > 0) {
            // changeCursor closes the cursor the adapter held before, and the adapter is attached
            // only once it has rows.
            adapter.changeCursor(data);
            setListAdapter(adapter);
            emptyTextView.setVisibility(View.GONE);
        } else {
            // A null cursor or zero rows shows the empty message and leaves the adapter as it was.
            emptyTextView.setText(R.string.your_timeline_is_empty);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshHeader() {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops and closes the adapter's cursor so rows stop referring to data the loader is
        // releasing.
        adapter.changeCursor(null);
    }

    /*****************
     * Custom CursorAdapter
     ********************/
    class TransactionListAdapter extends CursorAdapter {
        /**
         * View type ids must lie in 0 to getViewTypeCount() minus 1, which 0 and 1 do.
         */
        private static final int TYPE_HISTORY_NEGATIVE = 0;
        private static final int TYPE_HISTORY_POSITIVE = 1;

        public TransactionListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The type comes from the amount: 5 gives the positive layout, while 0 or -5 gives the
            // negative one.
            int type = getItemViewType(cursor.getPosition());
            int layoutRowId = R.layout.row_citycoins_balance_history_positive;
            switch (type) {

                case TYPE_HISTORY_NEGATIVE:
                    layoutRowId = R.layout.row_citycoins_balance_history_negative;
                    break;
                case TYPE_HISTORY_POSITIVE:
                    layoutRowId = R.layout.row_citycoins_balance_history_positive;
                    break;
            }
            return li.inflate(layoutRowId, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder caches the three text views in the view's tag, so the lookups happen once
            // per inflated row and are reused when ListView recycles it within the same type.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.setTextViewValue((TextView) view
                        .findViewById(R.id.row_citycoins_balance_history_value));
                viewHolder.setTextViewLabel((TextView) view
                        .findViewById(R.id.row_citycoins_balance_history_label));
                viewHolder.setTextViewDate((TextView) view
                        .findViewById(R.id.row_citycoins_balance_history_date));
                view.setTag(viewHolder);
            }

            int amount;
            String merchantName = cursor.getString(cursor.getColumnIndex("transactionsmerchantName"));
            amount = cursor.getInt(cursor.getColumnIndex("transactionsamount"));
            // The sign is dropped, so -15 shows as 15; the direction is shown by the layout and
            // the label.
            amount = Math.abs(amount);
            viewHolder.getTextViewValue().setText("" + amount);
            int type = getItemViewType(cursor.getPosition());

            // A NEGATIVEINTEREST type, in any letter case, takes precedence over the sign and uses
            // a label without a merchant name.
            if (cursor.getString(cursor.getColumnIndex("transactionstype")).equalsIgnoreCase("NEGATIVEINTEREST")) {
                viewHolder.getTextViewLabel().setText(getString(R.string.transaction_description_negative_interest, amount));

            } else if (type == TYPE_HISTORY_NEGATIVE) {
                viewHolder.getTextViewLabel().setText(getString(R.string.transaction_description_negative, amount, merchantName));

            } else {
                viewHolder.getTextViewLabel().setText(getString(R.string.transaction_description_positive, amount, merchantName));
            }
            // Reformatted through convertFromISO8601, which falls back to a fixed word when
            // parsing fails.
            String date = convertFromISO8601(cursor.getString(cursor
                    .getColumnIndex("transactionsdate")));
            viewHolder.getTextViewDate().setText(date);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of row types getItemViewType returns, so ListView keeps a
            // separate recycling pool for each layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // This moves the adapter's shared cursor. newView and bindView pass the cursor's own
            // position, so it stays on their row. With no cursor it returns -1, which ListView
            // treats as a type that is never recycled.
            if (getCursor() != null) {
                getCursor().moveToPosition(position);
                if (getCursor().getInt(getCursor().getColumnIndex("transactionsamount")) > 0) {
                    return TYPE_HISTORY_POSITIVE;
                }
                return TYPE_HISTORY_NEGATIVE;
            }
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are display only and cannot be clicked or selected.
            return false;
        }
    }

    /**
     * Holds one row's three text views, filled the first time bindView sees that row view.
     */
    static class ViewHolder {
        private TextView textViewValue;
        private TextView textViewLabel;
        private TextView textViewDate;

        public TextView getTextViewValue() {
            return textViewValue;
        }

        public void setTextViewValue(TextView textViewValue) {
            this.textViewValue = textViewValue;
        }

        public TextView getTextViewLabel() {
            return textViewLabel;
        }

        public void setTextViewLabel(TextView textViewLabel) {
            this.textViewLabel = textViewLabel;
        }

        public TextView getTextViewDate() {
            return textViewDate;
        }

        public void setTextViewDate(TextView textViewDate) {
            this.textViewDate = textViewDate;
        }
    }

    private String convertFromISO8601(String dateToFormat) {
        // When parsing fails, this literal word "nothing" is shown as the date text.
        String finalString = "nothing";
        try {
            Calendar cal = ISO8601DateFormatter.toCalendar(dateToFormat);
            // The pattern comes from a string resource and uses the default locale; a new
            // formatter is built on each call.
            SimpleDateFormat myFormat = new SimpleDateFormat(getString(R.string.default_date_format));
            finalString = myFormat.format(cal.getTime());
        } catch (ParseException e) {
        }
        return finalString;
    }
}
