/*
 * Shows the offers passed to getInstance under a header image and lets the user pick one, then
 * either closes or shows a payment choice. On each resume the fragment registers with the event
 * bus and asks EventAppService for the offers the user has already redeemed. When that answer
 * arrives, setupMap counts redemptions per offer link, and only then is OffersAdapter built,
 * because its enabled checks read that map. A row is enabled only while the user is under the
 * offer's per-user limit and the offer is not out of stock. Clicking a row stores the offer's id,
 * name, image and unit description in customer preferences.
 */
package com.soltevio.eventapp.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.activity.PaymentActivity;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.service.fourgsdto.response.Content;
import com.soltevio.eventapp.service.fourgsdto.response.Links;
import com.soltevio.eventapp.service.fourgsdto.response.OfferContent;
import com.soltevio.eventapp.service.fourgsdto.response.OfferResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OffersForUserResponse;
import com.soltevio.eventapp.utils.CircleTransformation;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.RoundedTransformation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffersListFragment extends ListFragment {
    private static final String TAG = "OffersListFragment";
    private static final String OFFERS = "OFFERS";

    /**
     * Set directly by getInstance; after the system recreates the fragment it stays null until
     * onViewCreated restores it from the JSON argument.
     */
    private OfferResponse offers;

    private ImageView imageView;
    private OffersAdapter mAdapter;
    private View choosePaymentLayout;

    /**
     * Redemption counts keyed by link href, rebuilt on each redeemed-offers event; the adapter is
     * created only after it is set.
     */
    private Map<String,Integer> offerMap;

    public static OffersListFragment getInstance(OfferResponse offers) {
        OffersListFragment frag = new OffersListFragment();
        frag.offers = offers;
        // Also kept in the arguments, from which a fragment recreated by the system takes them.
        Bundle args = new Bundle();
        args.putString(OFFERS, new Gson().toJson(offers));
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fragment made by getInstance has offers set directly; a recreated one parses it
        // here from the Gson JSON, getting an equal but separate object.
        if (offers == null) {
            offers = new Gson().fromJson(getArguments().getString(OFFERS), OfferResponse.class);
        }

        imageView = (ImageView) view.findViewById(R.id.fragment_offers_header_imageview);
        choosePaymentLayout = view.findViewById(R.id.fragment_offers_choose_payment_layout);

        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.fragment_offers_cancel_button);

        Button payWithCityLife = (Button)view.findViewById(R.id.fragment_offers_pay_with_citylife);
        payWithCityLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    // Started from the activity, so the result for request code 234 goes to the
                    // activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 234);
                }
            }
        });
        Button anotherMethod = (Button)view.findViewById(R.id.fragment_offers_another_payment_method);
        anotherMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).dismissOffersFragment(false);
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).dismissOffersFragment(false);
            }
        });
        // Touches that reach the root view act as the cancel button: a down event shows it pressed
        // and the up event clicks it, dismissing the fragment. Returning true for the down event
        // is what lets the up event arrive here; other actions are passed on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageButton.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    imageButton.setPressed(false);
                    imageButton.performClick();
                } else {
                    return false;
                }
                return true;
            }
        });

        // Added as a non-selectable header, it shifts the adapter's rows down by one; the image
        // below is loaded into the header's view, replacing the reference taken from the fragment
        // layout.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_offers_header, getListView(), false);
        imageView = (ImageView)headerView.findViewById(R.id.fragment_offers_header_imageview);
        getListView().addHeaderView(headerView, "", false);

        Picasso.with(getActivity())
                .load(R.drawable.eyecatcher)
                .fit()
                .centerCrop()
                .transform(new RoundedTransformation(5, 0))
                .into(imageView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Reading through the ListView accounts for the header, so position 1 gives the adapter's
        // first offer.
        OfferContent content = (OfferContent)l.getItemAtPosition(position);
        Log.d(TAG, "Clicked on " + content.getTitle());
        // The pk is parsed as a long, so a non-numeric key throws here before any preference is
        // written.
        EventAppCustomerSharedPreferences.setOfferSelected(Long.parseLong(content.getPk()));
        EventAppCustomerSharedPreferences.setOfferSelectedName(content.getTitle());
        EventAppCustomerSharedPreferences.setOfferSelectedUrl(content.getImage());
        EventAppCustomerSharedPreferences.setUnitDescription(content.getUnit().getDescription());
        // With payments disabled the fragment closes at once with true; otherwise the hidden
        // payment chooser appears and its buttons decide what follows.
        if (EventAppMerchantSharedPreferences.isPaymentDisabled()) {
            ((MainActivity)getActivity()).dismissOffersFragment(true);
        } else {
            choosePaymentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventAppApplication.getEventBus().register(this);

        // Requests the user's redeemed offers once registered, so that the answer, which comes
        // back as a bus event, is received.
        Intent i = new Intent(EventAppApplication.getContext(), EventAppService.class);
        i.putExtra("call_type", CallType.redeemed_offers.toString());
        i.putExtra("unit_id", EventAppCustomerSharedPreferences.getUnitId());
        EventAppApplication.getContext().startService(i);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventAppApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onOffersComplete(BusEvents.RedeemedOffersUser event) {
        Log.d(TAG, "Offers complete");

        // The map must exist before the adapter, since isEnabled and getView read it for every
        // row. The rows come from the offers this fragment was given, and the event only supplies
        // redemption history; each event replaces the adapter.
        setupMap(event.offers);

        mAdapter = new OffersAdapter(offers.getContent(), getActivity());
        setListAdapter(mAdapter);
    }

    @Subscribe
    public void onOffersFailed(BusEvents.RedeemedOffersUserFailed event) {
        Log.e(TAG, "Offers failed");
    }

    // Counts how many times the user already redeemed each offer, keyed by the offer link
    private void setupMap(OffersForUserResponse offers) {
        offerMap = new HashMap<String,Integer>();
        // Example: two redeemed entries whose offer links point to the same href give that href a
        // count of 2; links with any other rel are ignored.
        for (Content content : offers.getContent()) {
            for (Links links : content.getLinks()) {
                if (links.getRel().equals("offer")) {
                    String key = links.getHref();
                    Integer value = offerMap.get(key);

                    if (value != null) {
                        offerMap.put(key, value + 1);
                    } else {
                        offerMap.put(key, 1);
                    }
                }
            }
        }
        Log.d(TAG, "Map created");
    }

    class OffersAdapter extends BaseAdapter {

        private List<OfferContent> list;
        private Context context;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks rely on position alone.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            boolean result = false;
            OfferContent offerContent = list.get(position);

            // Example: a reached per-user limit disables the row; otherwise an ofrLimit of 0.0
            // parses to 0 pieces and disables it, 3.0 or a negative value enables it, and no
            // ofrLimit means no stock cap.
            if (!isOfferAlreadyTaken(offerContent)) {
                if (offerContent.getOfrLimit() != null) {
                    int pieces = (int)Double.parseDouble(offerContent.getOfrLimit());

                    if (pieces == 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }

            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so no text or
            // enabled state carries over from an earlier offer.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_offers_row, parent, false);

            OfferContent offerContent = list.get(position);

            final TextView titleTextView = (TextView) view.findViewById(R.id.offer_row_title);
            final TextView subTitleTextView = (TextView) view.findViewById(R.id.offer_row_subtitle);
            final TextView amountTextView = (TextView) view.findViewById(R.id.offer_amount_title);
            final ImageView imageView = (ImageView) view.findViewById(R.id.offer_imageview);
            final TextView descriptionTextView = (TextView)view.findViewById(R.id.offers_row_description_title);
            final TextView takeDealTextView = (TextView)view.findViewById(R.id.offer_take_deal_title);

            view.setEnabled(isEnabled(position));

            if (isEnabled(position)) {
                amountTextView.setEnabled(true);
                takeDealTextView.setEnabled(true);
            } else {
                amountTextView.setEnabled(false);
                takeDealTextView.setEnabled(false);
            }

            // The description shows already taken first, then out of stock or the count of pieces;
            // with no limit or a negative count it keeps the layout's default text.
            if (isOfferAlreadyTaken(offerContent)) {
                descriptionTextView.setText(context.getString(R.string.offer_already_taken));
            } else if (offerContent.getOfrLimit() != null) {
                int pieces = (int)Double.parseDouble(offerContent.getOfrLimit());

                if (pieces == 0) {
                    descriptionTextView.setText(context.getString(R.string.offer_out_of_stock));
                } else if (pieces > 0) {
                    descriptionTextView.setText(context.getString(R.string.offer_pieces_available, pieces));
                }
            }
            titleTextView.setText(offerContent.getTitle());

            String description = offerContent.getDescription();
            if (!TextUtils.isEmpty(description)) {
                subTitleTextView.setText(description);
                subTitleTextView.setVisibility(View.VISIBLE);
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
            // The value is truncated toward zero, so 12.75 shows as 12 followed by the upper-cased
            // unit code.
            int value = (int)Double.parseDouble(offerContent.getValue());

            String amount = String.valueOf(value);
            if (!TextUtils.isEmpty(amount)) {
                amountTextView.setText(amount + " " + offerContent.getUnit().getCode().toUpperCase());
                amountTextView.setVisibility(View.VISIBLE);
            } else {
                amountTextView.setVisibility(View.GONE);
            }

            titleTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Applied once the title's line count is known after layout: a one-line title
                    // leaves the subtitle two lines, a wrapped one is capped at two and the
                    // subtitle at a single line.
                    if (titleTextView.getLineCount() == 1) {
                        subTitleTextView.setMaxLines(2);
                    } else {
                        titleTextView.setMaxLines(2);
                        subTitleTextView.setMaxLines(1);
                        subTitleTextView.setSingleLine();
                    }
                }
            });

            String url = offerContent.getImage();
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getActivity()).load(url).transform(new CircleTransformation()).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            return view;
        }

        public OffersAdapter(List<OfferContent> list, Context context) {
            this.list = list;
            this.context = context;
        }

        private boolean isOfferAlreadyTaken(OfferContent offer) {
            boolean result = false;

            // Finds the entry with the same pk and compares the count stored under its self link
            // with its per-user limit. Example: limit 2 with a count of 2 means taken; a count of
            // 1, no count or no per-user limit means not taken. The search stops at the first
            // matching pk that has a self href.
            for (OfferContent offerContent : list) {
                if (offerContent.getPk().equals(offer.getPk())) {
                    // get the self Link
                    String consumptionLink = "";
                    Links selfLinks = getSelfLink(offerContent.getLinks());
                    consumptionLink = selfLinks.getHref();

                    // An entry whose self link has no href is skipped and the search moves on to
                    // later entries.
                    if (consumptionLink == null) {
                        continue;
                    }

                    Integer value = offerMap.get(consumptionLink);
                    if (value != null && offerContent.getOfrLimitPerUser() != null) {
                        int limit = Integer.parseInt(offerContent.getOfrLimitPerUser());
                        if (limit <= value) {
                            result = true;
                        }
                    }
                    break;
                }
            }

            return result;
        }

        /**
         * Returns the first link whose rel is self, or null when none matches.
         */
        private Links getSelfLink(List<Links> linksList) {
            for (Links links : linksList) {
                if (links.getRel().equals("self")) {
                    return links;
                }
            }
            return null;
        }
    }
}
