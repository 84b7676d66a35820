/*
 * Merchant contact pad with two actions. One button composes a support email prefilled from the
 * stored merchant. The other opens ConfirmCardsDialogFragment, whose send path goes through the
 * dashboard activity.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class MerchantDashBoardContactFragment extends BaseFragment
{
	private View mEmailButton, mOrderButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootview = inflater.inflate(R.layout.fragment_merchant_contact_dashboard, container, false);
		mEmailButton = rootview.findViewById(R.id.merchant_dashboard_email);
		mEmailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_SENDTO combined with a mailto Uri limits matching handlers to apps that
				// send messages to an address.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				Uri data = Uri.parse("mailto:" + "info@merchant-support.example");
				intent.setData(data);
				// The merchant is read at click time, so the email uses the stored data as it is
				// then. A stored merchant must exist, since its getters are called without a null
				// check.
				Merchant merchant = EventAppMerchantSharedPreferences.getMerchant();
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject, merchant.getName()));
				// The body format string takes three arguments in this order: name, phone and
				// mail.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body, merchant.getName(), merchant.getPhone(), merchant.getMail()));
				// Opened only when an email app is installed to take it.
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		});

		mOrderButton = rootview.findViewById(R.id.merchant_dashboard_cards);
		mOrderButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The confirmation dialog is shown without a tag, so it cannot later be looked up
				// by tag.
				ConfirmCardsDialogFragment dialogFragment = new ConfirmCardsDialogFragment();
				dialogFragment.show(getFragmentManager(), null);
			}
		});
		return rootview;
	}
}
