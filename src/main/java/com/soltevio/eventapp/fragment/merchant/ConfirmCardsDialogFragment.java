/*
 * Shows a confirmation dialog asking the merchant to order cards, with the OK button labelled as
 * send. OK closes the dialog and then asks the hosting dashboard activity to place the order,
 * while cancel only closes it. The text, labels and both listeners are handed to the parent class
 * before its onCreateView runs.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MerchantDashBoardActivity;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;

public class ConfirmCardsDialogFragment extends EventAppCustomDialog
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setText(getActivity().getString(R.string.order_your_citylife_cards));
		setOkOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog closes first; the cast below requires the host to be a
				// MerchantDashBoardActivity, otherwise a ClassCastException is thrown.
				dismiss();
				((MerchantDashBoardActivity) getActivity()).orderCards();
			}
		});
		setOkText(getActivity().getString(R.string.send));
		setCancelOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
