/*
 * Shows the screen that follows a confirmed loyalty gift: an "enjoy your" message with the gift
 * name in bold and an optional circular image with a white border. The first time the view is
 * created, it asks MainActivity to show the auto-logout notification, unless the merchant setting
 * turns that off. It also tells MainActivity that the back button should be shown.
 */
package com.soltevio.eventapp.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.utils.CircleTransformationBorderWhite;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.EventAppSpannableString;

public class ConfirmedLoyaltyGiftFragment extends BaseFragment implements MainActivity.BackButtonInterface {

	public static final String CONFIRMED_OFFER_FRAGMENT_OBJECT_OFFER = "CONFIRMED_OFFER_FRAGMENT_OBJECT_OFFER";
	private static final String CONFIRMED_OFFER_FRAGMENT_OBJECT_IMAGE = "CONFIRMED_OFFER_FRAGMENT_OBJECT_IMAGE";

	private TextView mConfirmationTextView;

	/**
	 * Starts false for each new instance and becomes true once the notification has been
	 * requested, so a recreated view does not request it again.
	 */
	private boolean disableCountdown;

	public static ConfirmedLoyaltyGiftFragment newInstance(String offerObject, String giftUrl) {
		ConfirmedLoyaltyGiftFragment fragment = new ConfirmedLoyaltyGiftFragment();
		Bundle args = new Bundle();
		args.putString(CONFIRMED_OFFER_FRAGMENT_OBJECT_OFFER, offerObject);
		args.putString(CONFIRMED_OFFER_FRAGMENT_OBJECT_IMAGE, giftUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_confirmed_loyalty, container, false);

		mConfirmationTextView = (TextView) rootview.findViewById(R.id.fragment_confirmed_offer_text);

		return rootview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		String offerObject = getArguments() != null ? getArguments().getString(CONFIRMED_OFFER_FRAGMENT_OBJECT_OFFER, "") : "";
		String imageUrl = getArguments() != null ? getArguments().getString(CONFIRMED_OFFER_FRAGMENT_OBJECT_IMAGE, "") : "";
		// String.format puts the offer name into the enjoy_your_xxx resource; the same name is
		// then made bold inside that text.
		String title = String.format(getString(R.string.enjoy_your_xxx), offerObject);

		// The confirmation text is made visible only when an offer name is present.
		if (!TextUtils.isEmpty(offerObject)) {
			mConfirmationTextView.setVisibility(View.VISIBLE);
		}

		// The image is shown only for a non-empty URL; Picasso loads it asynchronously with the
		// white-bordered circle transformation.
		if (!TextUtils.isEmpty(imageUrl)) {
			view.findViewById(R.id.fragment_confirmed_offer_imageview).setVisibility(View.VISIBLE);
			Picasso.with(getActivity()).load(imageUrl).transform(new CircleTransformationBorderWhite()).into((ImageView) view.findViewById(R.id.fragment_confirmed_offer_imageview));
		}

		EventAppSpannableString spannable = new EventAppSpannableString(title);
		spannable.addReplaceString(offerObject, Typeface.BOLD);
		mConfirmationTextView.setText(spannable);

		// Start the auto-logout countdown only once per fragment instance
		if (!disableCountdown && !EventAppMerchantSharedPreferences.isMerchantAutoLogoutAfterScanningSucceedsDisabled()) {
			((MainActivity) getActivity()).displayAutoLogoutNotification();
			disableCountdown = true;
		}
	}

	/**
	 * Returns true in every case, so MainActivity is always told to show the back button on this
	 * screen.
	 */
	@Override
	public boolean shouldShowBackButton() {
		return true;
	}
}
