/*
 * Builds the merchant's about pad. It shows the installed app's version name, makes one layout
 * open WhatsNewActivity, and labels that entry with the date the package was last updated. Both
 * package lookups go through the application context. A failed lookup is only printed, so the
 * affected label keeps the text from the layout.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.WhatsNewActivity;
import com.soltevio.eventapp.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MerchantDashBoardConcerningPadFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With a null parent, the layout_ attributes on the XML root are not applied against any
		// container.
		View rootview = inflater.inflate(R.layout.fragment_merchant_concerning_pad_dashboard, null);
		assert rootview != null;

		final TextView textView = (TextView) rootview.findViewById(R.id.merchant_dashboard_version);
		try
		{
			// The shown text is the localized version label, a space, then the package's
			// versionName.
			textView.setText(getString(R.string.version) + " " + EventAppApplication.getContext().getPackageManager().getPackageInfo(EventAppApplication.getContext().getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Layout that starts the what's new activity
		ViewGroup whatsNewLayout = (ViewGroup)rootview.findViewById(R.id.fragment_merchant_concerning_pad_dashboard_layout);
		whatsNewLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WhatsNewActivity.class);
				intent.putExtra("NEWSLETTER_FROM_SCANNING", false);
				startActivity(intent);
			}
		});

		//Set the label so that it contains the update date
		TextView textViewWhatsNew = (TextView) rootview.findViewById(R.id.fragment_merchant_concerning_pad_dashboard_whatsnewlabel);
		try
		{
			Context context = EventAppApplication.getContext();

			// lastUpdateTime is in milliseconds as used by System.currentTimeMillis(), so it can
			// go straight into new Date below.
			long updateDate = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
			// The pattern comes from a string resource, so the date follows the localized pattern.
			// A malformed pattern throws IllegalArgumentException, which the general catch below
			// absorbs.
			SimpleDateFormat format = new SimpleDateFormat(getString(R.string.dateformat_small));
			String dateFormatted = format.format(new Date(updateDate));

			// The formatted date is substituted into the what_new_in_this_app format string as its
			// single argument.
			textViewWhatsNew.setText(getString(R.string.what_new_in_this_app, dateFormatted));

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			//Catch any other error
			e.printStackTrace();
		}

		return rootview;
	}
}
