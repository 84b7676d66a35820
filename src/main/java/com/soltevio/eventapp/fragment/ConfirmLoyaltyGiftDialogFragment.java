/*
 * Asks the user to confirm ordering an offer or loyalty gift, showing the offer name in bold
 * inside the title and, when an image address is given, a circular image. The factory methods
 * store the values as fragment arguments, and onCreateView reads them back into fields.
 * onViewCreated and the OK handler use those fields, so onCreateView must run first. Confirming a
 * loyalty gift starts the app's background service with a buy_gift call, closes the dialog and
 * shows the host's full-screen progress dialog; the dialog does not wait for the call's result.
 */
package com.soltevio.eventapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.CircleTransformation;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppSpannableString;

public class ConfirmLoyaltyGiftDialogFragment extends EventAppCustomDialog {
	public static final int CONFIRM_OFFER_DIALOG_REQUEST_CODE = 99;

	/**
	 * Bundle keys that newInstance writes and onCreateView reads back, so both sides must use the
	 * same constant.
	 */
	private static final String CONFIRM_OFFER_DIALOG_TITLE = "CONFIRM_OFFER_DIALOG_TITLE";
	private static final String CONFIRM_OFFER_DIALOG_OBJECT_OFFER = "CONFIRM_OFFER_DIALOG_OBJECT_OFFER";
	private static final String CONFIRM_OFFER_DIALOG_OFFER_URL = "CONFIRM_OFFER_DIALOG_OFFER_URL";
	private static final String CONFIRM_OFFER_DIALOG_OFFER_ID = "CONFIRM_OFFER_DIALOG_OFFER_ID";
	private static final String CONFIRM_OFFER_DIALOG_IS_LOYALTY_GIFT = "CONFIRM_OFFER_DIALOG_IS_LOYALTY_GIFT";

	/**
	 * Set in onAttach; buyGift relies on it to show the progress dialog after the dialog has been
	 * dismissed.
	 */
	private MainActivity mainActivity;

	/**
	 * These four fields are filled from the arguments in onCreateView and read later by the OK
	 * listener, onViewCreated and buyGift.
	 */
	private String offerName;
	private String offerUrl;
	private long offerId;
	private boolean isLoyaltyGift;

	public ConfirmLoyaltyGiftDialogFragment() {
		super();
	}

	/**
	 * Stores only the title, name and id, so onCreateView falls back to an empty URL and a false
	 * loyalty flag. With those defaults no image is shown and tapping OK starts no purchase.
	 */
	public static ConfirmLoyaltyGiftDialogFragment newInstance(String title, String object, long id, long spotId) {
		ConfirmLoyaltyGiftDialogFragment offerDialog = new ConfirmLoyaltyGiftDialogFragment();
		Bundle args = new Bundle();
		args.putString(CONFIRM_OFFER_DIALOG_TITLE, title);
		args.putLong(CONFIRM_OFFER_DIALOG_OFFER_ID, id);
		args.putString(CONFIRM_OFFER_DIALOG_OBJECT_OFFER, object);
		offerDialog.setArguments(args);
		return offerDialog;
	}

	/**
	 * Stores all five values; buyGift can only be reached when isLoyaltyGift is true.
	 */
	public static ConfirmLoyaltyGiftDialogFragment newInstance(String title, String object, String imageURL, long id, boolean isLoyaltyGift) {
		ConfirmLoyaltyGiftDialogFragment offerDialog = new ConfirmLoyaltyGiftDialogFragment();
		Bundle args = new Bundle();
		args.putString(CONFIRM_OFFER_DIALOG_TITLE, title);
		args.putLong(CONFIRM_OFFER_DIALOG_OFFER_ID, id);
		args.putString(CONFIRM_OFFER_DIALOG_OBJECT_OFFER, object);
		args.putString(CONFIRM_OFFER_DIALOG_OFFER_URL, imageURL);
		args.putBoolean(CONFIRM_OFFER_DIALOG_IS_LOYALTY_GIFT, isLoyaltyGift);
		offerDialog.setArguments(args);
		return offerDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting here makes a wrong host fail at attach time with an Error, instead of failing
		// later inside buyGift.
		if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		} else {
			throw new Error("ACTIVITY MUST BE AN INSTANCE OF MainActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every argument has a fallback when the Bundle is absent: empty strings for text, -1 for
		// the id and false for the flag.
		String title = getArguments() != null ? getArguments().getString(CONFIRM_OFFER_DIALOG_TITLE, "") : "";
		offerName = getArguments() != null ? getArguments().getString(CONFIRM_OFFER_DIALOG_OBJECT_OFFER, "") : "";
		offerUrl = getArguments() != null ? getArguments().getString(CONFIRM_OFFER_DIALOG_OFFER_URL, "") : "";
		offerId = getArguments() != null ? getArguments().getLong(CONFIRM_OFFER_DIALOG_OFFER_ID, -1) : -1;
		isLoyaltyGift = getArguments() != null ? getArguments().getBoolean(CONFIRM_OFFER_DIALOG_IS_LOYALTY_GIFT, false) : false;

		// Marks offerName with Typeface.BOLD inside the title text before the text is handed to
		// the base dialog.
		EventAppSpannableString spannable = new EventAppSpannableString(title);
		spannable.addReplaceString(offerName, Typeface.BOLD);
		setText(spannable);

		setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase runs only when a customer email is stored and the dialog was built
				// as a loyalty gift; in any other case, tapping OK leaves the dialog open and does
				// nothing.
				if (!TextUtils.isEmpty(EventAppCustomerSharedPreferences.getEmail())) {
					if (isLoyaltyGift) {
						buyGift(offerName);
					}
				}
			}
		});
		setOkText(getActivity().getString(R.string.order));
		setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The image view is made visible only for a non-empty URL; Picasso then loads the image
		// asynchronously and crops it to a circle.
		if (!TextUtils.isEmpty(offerUrl)) {
			view.findViewById(R.id.custom_dialog_imageview).setVisibility(View.VISIBLE);
			Picasso.with(getActivity()).load(offerUrl).transform(new CircleTransformation()).into((ImageView) view.findViewById(R.id.custom_dialog_imageview));
		}
	}

	private void buyGift(String giftName) {
		Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
		intent.putExtra("call_type", CallType.buy_gift.toString());
		intent.putExtra("_id", offerId);
		intent.putExtra("loyaltyGiftsgift_name", giftName);
		// When there is no URL, the "loyaltyGiftsgift_image" extra is left out entirely rather
		// than sent as an empty string.
		if (!TextUtils.isEmpty(offerUrl)) {
			intent.putExtra("loyaltyGiftsgift_image", offerUrl);
		}

		// The service is started with the application context, so the request does not depend on
		// this dialog, which is dismissed right after.
		EventAppApplication.getContext().startService(intent);
		dismiss();
		mainActivity.showFullProgressDialog();
	}
}
