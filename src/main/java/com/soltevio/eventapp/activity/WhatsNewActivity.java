/*
 * Shows a paged "what's new" screen with one WhatsNewFragment per entry listed in the asset folder
 * whatsnew/<locale iso>, counted once when the adapter is built in onCreate. The Previous and Next
 * buttons move the pager with an animated scroll. A page-change listener on the indicator enables
 * Previous away from the first page and turns Next into the confirm button on the last page.
 * Reaching the last page through Next logs a read event; pressing Next there, or the dismiss
 * button, stores the installed version name and finishes. Each user interaction restarts the
 * auto-logout timer, and onDestroy flushes analytics and stops the timer.
 */
package com.soltevio.eventapp.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.viewpagerindicator.CirclePageIndicator;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.merchant.WhatsNewFragment;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.EventAppUtils;
import com.soltevio.eventapp.utils.MixPanelEvents;
import com.soltevio.eventapp.utils.ViewPagerCustomDuration;
import com.soltevio.eventapp.utils.ZoomOutPageTransformer;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;

import java.io.IOException;

public class WhatsNewActivity extends EventAppBaseActivity {

	private ViewPagerCustomDuration mPager;
	private PagerAdapter mPagerAdapter;
	private CirclePageIndicator mPagerIndicator;
	private Button mPreviousButton, mNextButton;
	private ImageButton mDismissButton;
	private MixpanelAPI mixpanel_citylife_pro;
	/**
	 * Read from the intent extra, false when absent, and passed unchanged to both the open and the
	 * read analytics events.
	 */
	private Boolean newsletterFromScanning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whatsnew);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mixpanel_citylife_pro = MixpanelAPI.getInstance(EventAppApplication.getContext(), getString(R.string.mixpanel_citylife_pro_key));
		newsletterFromScanning = getIntent().getBooleanExtra("NEWSLETTER_FROM_SCANNING", false);
		MixPanelEvents.MIXPANEL_NEWSLETTER_OPEN_EVENT(mixpanel_citylife_pro, newsletterFromScanning);

		mPager = (ViewPagerCustomDuration) findViewById(R.id.activity_whatsnew_viewpager);
		mPagerIndicator = (CirclePageIndicator) findViewById(R.id.activity_whatsnew_viewpagerindicator);
		mPreviousButton = (Button) findViewById(R.id.activity_whatsnew_previous_button);
		mNextButton = (Button) findViewById(R.id.activity_whatsnew_next_button);
		mDismissButton = (ImageButton) findViewById(R.id.activity_whatsnew_dismiss_button);
		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// With one page, or zero when the asset folder is empty or cannot be listed, the indicator
		// is hidden and Next is styled as the confirm button from the start, because no page
		// change will ever restyle it.
		if (mPagerAdapter.getCount() > 1) {
			mPagerIndicator.setViewPager(mPager);
		} else {
			mPagerIndicator.setVisibility(View.GONE);
			mNextButton.setText(R.string.ok_got_it);
			mNextButton.setBackgroundResource(R.drawable.darkblue_button);
			mNextButton.setTextColor(getResources().getColor(R.color.eventApp_pureWhite));
		}

		// Set on the indicator, not the pager; the indicator is only bound to the pager above when
		// there are at least two pages.
		mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mPreviousButton.setEnabled(false);
				} else {
					mPreviousButton.setEnabled(true);
				}
				// Last page check, e.g. with 4 pages position 3 gives 4 == 3+1.
				if (mPagerAdapter.getCount() == position+1) {
					mNextButton.setText(R.string.ok_got_it);
					mNextButton.setBackgroundResource(R.drawable.darkblue_button);
					mNextButton.setTextColor(getResources().getColor(R.color.eventApp_pureWhite));
				} else {
					mNextButton.setText(R.string.next);
					mNextButton.setBackgroundResource(R.drawable.lightgray_button);
					mNextButton.setTextColor(getResources().getColor(R.color.eventApp_darkBlue));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The pager opens on page 0, and onPageSelected is not called for that first page, so
		// Previous starts disabled here.
		mPreviousButton.setEnabled(false);
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPager.getCurrentItem()-1 >= 0) {
					// Duration factor 5 is set only for this animated move and reset to 1 right
					// after.
					mPager.setScrollDurationFactor(5);
					mPager.setCurrentItem(mPager.getCurrentItem()-1, true);
					mPager.setScrollDurationFactor(1);
				}
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 4 pages, Next advances from positions 0 to 2 and dismisses on 3; with 0
				// pages neither branch matches, so only the dismiss button can close the screen.
				if (mPager.getCurrentItem() + 1 < mPager.getAdapter().getCount()) {
					mPager.setScrollDurationFactor(5);
					mPager.setCurrentItem(mPager.getCurrentItem()+1, true);
					mPager.setScrollDurationFactor(1);
					// The read event fires when the last page is reached, e.g. with 4 pages after
					// moving from 2 to 3.
					if (mPager.getCurrentItem()+1 == mPager.getAdapter().getCount()) {
						MixPanelEvents.MIXPANEL_NEWSLETTER_READ_EVENT(mixpanel_citylife_pro, newsletterFromScanning);
					}
				} else if (mPager.getCurrentItem()+1 == mPager.getAdapter().getCount()) {
					dismiss();
				}
			}
		});

		mDismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		AutoLogoutTimer.restart(this);
	}

	/**
	 * Stores the installed versionName as the what's-new version; if the package lookup throws,
	 * the trace is printed, nothing is stored and the activity still finishes.
	 */
	private void dismiss() {
		// set latest version to be read
		try {
			Context context = EventAppApplication.getContext();
			EventAppMerchantSharedPreferences.setAppVersionForWhatsNew(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		finish();
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Initialised when the adapter is constructed in onCreate, from the outer activity's asset
		 * count; 0 if listing fails.
		 */
		private int nbOfPages = countAssetFiles("whatsnew/" + EventAppUtils.getLocaleIso());

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The page index is passed as a string, e.g. position 2 becomes "2".
			return WhatsNewFragment.newInstance("" + position);
		}

		@Override
		public int getCount() {
			return nbOfPages;
		}
	}

	/**
	 * Returns how many names AssetManager.list reports under path, or 0 after printing the trace
	 * on IOException.
	 */
	private int countAssetFiles(String path) {
		try {
			AssetManager manager = this.getAssets();
			String[] files = manager.list(path);
			return files.length;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key press restarts the auto-logout countdown.
		AutoLogoutTimer.restart(this);
	}

	@Override
	protected void onDestroy() {
		// Sends queued analytics events before the activity is torn down.
		mixpanel_citylife_pro.flush();
		super.onDestroy();

		AutoLogoutTimer.stop();
	}
}
