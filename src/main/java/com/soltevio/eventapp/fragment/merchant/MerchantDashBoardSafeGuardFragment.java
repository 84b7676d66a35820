/*
 * Merchant settings screen that ties switches and seek bars to values kept in
 * EventAppMerchantSharedPreferences. onCreateView inflates the layout and caches view references,
 * and onViewCreated then reads each stored setting, sets the starting widget state and row
 * visibility, and installs listeners that write changes back and log a Mixpanel settings event.
 * Tapping a whole row flips its switch, so the switch's checked-change listener does the saving.
 * The Mixpanel instance is created in onCreate and flushed in onDestroy, and every listener uses
 * it, so onCreate must run before any listener fires.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.MixPanelEvents;

/**
 * The fields hold view references assigned in onCreateView. onViewCreated dereferences them
 * without checks, so every id looked up there must exist in the inflated layout.
 */
public class MerchantDashBoardSafeGuardFragment extends BaseFragment {

	/**
	 * Each switch shows the inverse of a stored "disabled" flag: checked means the feature is on,
	 * and each listener stores !isChecked.
	 */
	private Switch mSecureSwitch;
	private Switch mSecureSwitch2;
	private Switch mSecureStampSwitch;
    private Switch mSecureVikingDealsSwitch;
    private Switch mSecurePaymentSwitch;

    private View mLayoutSwitch;
    private View mLayoutStamp;
    private View mLayoutStampSwitch;
    private View mLayoutPayment;
    private View mLayoutMainStamp;

    private View mLayoutVikingDeals;

    private View mLayoutSwitch2;
	
	private TextView mAutologoutValueTextViewSeconds;
	private TextView mAutologoutValueTextViewValue;
	private TextView mAutologoutValueTextViewLabel;
	private TextView mRescanValueTextViewLabel;
	private TextView mRescanValueTextViewSeconds;
	private TextView mRescanValueTextViewValue;
	private SeekBar mAutoLogoutSeekbar;
	private SeekBar mUserScanSeekbar;
	private SeekBar mStampSeekbar;
	private TextView mStampValueTextViewSeconds;
	private TextView mStampValueTextViewValue;
	private TextView mStampValueTextViewLabel;
    /**
     * Shown in place of the stamp row when loyalty type is 0 and user scanning to add CC is
     * enabled.
     */
    private View mStampViewHidden;

	/**
	 * Created in onCreate from a key held in string resources. Every change listener passes it to
	 * MixPanelEvents.
	 */
	private MixpanelAPI mixpanel_citylife_pro;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is passed, so the instance is not tied to this fragment's
		// activity.
		mixpanel_citylife_pro = MixpanelAPI.getInstance(EventAppApplication.getContext(), getString(R.string.mixpanel_citylife_pro_key));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sends any events still queued by the listeners when the fragment is destroyed.
		mixpanel_citylife_pro.flush();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing null as parent inflates the view unattached. The fragment framework adds the
		// returned view to the container itself.
		View rootview = inflater.inflate(R.layout.fragment_merchant_safeguard_dashboard, null);

        // A Java assert is evaluated only when assertions are enabled at runtime.
        assert rootview != null;
        mLayoutSwitch = rootview.findViewById(R.id.fragment_merchant_dashboard_switch_main_layout);
        mSecureSwitch = (Switch) rootview.findViewById(R.id.merchant_dashboard_secure_switch);

        mLayoutSwitch2 = rootview.findViewById(R.id.fragment_merchant_dashboard_switch2_main_layout);
        mSecureSwitch2 = (Switch) rootview.findViewById(R.id.merchant_dashboard_secure_switch2);

        mSecureVikingDealsSwitch = (Switch) rootview.findViewById(R.id.merchant_dashboard_secure_viking_deals_switch);
        mSecurePaymentSwitch = (Switch) rootview.findViewById(R.id.merchant_dashboard_secure_payment_switch);

        mLayoutVikingDeals = rootview.findViewById(R.id.fragment_merchant_dashboard_switch_viking_deals_main_layout);
        mLayoutPayment = rootview.findViewById(R.id.fragment_merchant_dashboard_switch_payment_layout);

        mLayoutStampSwitch = rootview.findViewById(R.id.fragment_merchant_dashboard_switch_stamp_layout);

        mLayoutMainStamp = rootview.findViewById(R.id.fragment_merchant_dashboard_stamp_main_layout);
        mLayoutStamp = rootview.findViewById(R.id.fragment_merchant_dashboard_stamp_layout);
        mSecureStampSwitch = (Switch) rootview.findViewById(R.id.merchant_dashboard_secure_stamp_switch);

        mAutologoutValueTextViewLabel = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_autologout_button_textview);
        mRescanValueTextViewLabel = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_rescan_button_textview);
        mAutologoutValueTextViewValue = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_autologout_button_textview_value);
        mRescanValueTextViewValue = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_rescan_button_textview_value);
        mAutologoutValueTextViewSeconds = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_autologout_button_textview_seconds);
        mRescanValueTextViewSeconds = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_rescan_button_textview_seconds);
        mAutoLogoutSeekbar = (SeekBar) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_autologgout_seekbar);
        mUserScanSeekbar = (SeekBar) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_rescan_seekbar);
        mStampValueTextViewLabel = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_stamp_button_textview);
        mStampValueTextViewValue = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_stamp_button_textview_value);
        mStampValueTextViewSeconds = (TextView) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_stamp_button_textview_seconds);
        mStampSeekbar = (SeekBar) rootview.findViewById(R.id.fragment_merchant_safeguard_dashboard_stamp_seekbar);

        mStampViewHidden = rootview.findViewById(R.id.fragment_merchant_dashboard_stamp_layout_hidden);

        return rootview;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Set before the listener below is attached, so this first setChecked neither writes
        // preferences nor logs an event.
        mSecureSwitch.setChecked(!EventAppMerchantSharedPreferences.isUserScanningToAddCCDisabled());

        // For loyalty type 0 the stamp row and its hidden substitute swap on the scanning flag. If
        // scanning is enabled, only mStampViewHidden is changed and mLayoutStamp keeps whatever
        // visibility it already had.
        if (EventAppMerchantSharedPreferences.getLoyaltyType() == 0) {
            if (EventAppMerchantSharedPreferences.isUserScanningToAddCCDisabled()) {
                mLayoutStamp.setVisibility(View.VISIBLE);
                mStampViewHidden.setVisibility(View.GONE);
            } else {
                mStampViewHidden.setVisibility(View.VISIBLE);
            }
        } else {
            // For any other loyalty type the stamp row is hidden, and mStampViewHidden keeps its
            // layout-defined visibility.
            mLayoutStamp.setVisibility(View.GONE);
        }

        mSecureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is written first, so the re-read on the next lines already sees the new
				// value when choosing visibility.
				EventAppMerchantSharedPreferences.setUserScanningToAddCCDisabled(!isChecked);
                // When loyalty type is not 0, toggling only persists and logs, and no visibility
                // changes.
                if (EventAppMerchantSharedPreferences.getLoyaltyType() == 0) {
                    if (EventAppMerchantSharedPreferences.isUserScanningToAddCCDisabled()) {
                        mLayoutStamp.setVisibility(View.VISIBLE);
                        mStampViewHidden.setVisibility(View.GONE);
                    } else {
                        mStampViewHidden.setVisibility(View.VISIBLE);
                    }

                }
                MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
			}
		});
		mLayoutSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggling the switch fires its OnCheckedChangeListener, which does the persisting
				// and logs the settings event, so each row tap records one event.
				mSecureSwitch.setChecked(!mSecureSwitch.isChecked());
			}
		});

        // Same pattern as the first switch: set the inverse of the stored flag first, then attach
        // the listener so the initial state is not saved again.
        mSecureSwitch2.setChecked(!EventAppMerchantSharedPreferences.isMerchantScanningToExtraCCDisabled());
        mSecureSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventAppMerchantSharedPreferences.setMerchantScanningToExtraCCDisabled(!isChecked);
                MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
            }
        });
        mLayoutSwitch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSecureSwitch2.setChecked(!mSecureSwitch2.isChecked());
            }
        });


        // ***********************
        // Stamp
        // ***********************

        if (EventAppMerchantSharedPreferences.isMerchantProtectionStampDisabled()) {
            // The whole stamp protection block, including the stamp seek bar, is hidden while
            // stamp protection is disabled.
            mLayoutMainStamp.setVisibility(View.GONE);
        } else {
            mLayoutMainStamp.setVisibility(View.VISIBLE);
        }

        mSecureStampSwitch.setChecked(!EventAppMerchantSharedPreferences.isMerchantProtectionStampDisabled());
        mSecureStampSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EventAppMerchantSharedPreferences.setMerchantProtectionStampDisabled(!isChecked);
                // Re-reads the flag just written, so the main stamp layout always follows the
                // switch: unchecked gives GONE, checked gives VISIBLE.
                if (EventAppMerchantSharedPreferences.isMerchantProtectionStampDisabled()) {
                    mLayoutMainStamp.setVisibility(View.GONE);
                } else {
                    mLayoutMainStamp.setVisibility(View.VISIBLE);
                }
                MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
			}
		});
        mLayoutStampSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSecureStampSwitch.setChecked(!mSecureStampSwitch.isChecked());
			}
		});

        mSecureVikingDealsSwitch.setChecked(!EventAppMerchantSharedPreferences.isMerchantProtectionVikingDealsDisabled());
        mSecureVikingDealsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventAppMerchantSharedPreferences.setMerchantProtectionVikingDealsDisabled(!isChecked);
                MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
            }
        });
        mLayoutVikingDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSecureVikingDealsSwitch.setChecked(!mSecureVikingDealsSwitch.isChecked());
            }
        });

        // There is no else branch, so the row keeps its layout visibility unless server payment is
        // disabled. The switch below is still initialised and bound even when the row is hidden.
        if (EventAppMerchantSharedPreferences.isMerchantServerPaymentDisabled()) {
            mLayoutPayment.setVisibility(View.GONE);
        }
        mSecurePaymentSwitch.setChecked(!EventAppMerchantSharedPreferences.isMerchantPaymentDisabled());
        mSecurePaymentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventAppMerchantSharedPreferences.setMerchantPaymentDisabled(!isChecked);
                MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
            }
        });
        mLayoutPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSecurePaymentSwitch.setChecked(!mSecurePaymentSwitch.isChecked());
            }
        });

		if (EventAppMerchantSharedPreferences.isMerchantAutoLogoutAfterScanningSucceedsDisabled()) {
			mAutologoutValueTextViewLabel.setText(R.string.automatic_logout_at_transaction_end_deactivated);
			mAutologoutValueTextViewValue.setText("");
			mAutologoutValueTextViewSeconds.setText("");
		} else {
			mAutologoutValueTextViewLabel.setText(R.string.automatic_logout_at_transaction_end);
			// The cast applies before the division, so a stored 8000 ms shows " 8 ". Integer
			// division truncates, so 8500 ms also shows " 8 ".
			mAutologoutValueTextViewValue.setText(" " + (int)EventAppMerchantSharedPreferences.getLogoutAfterTransactionSucceedsDuration() / 1000 + " ");
			mAutologoutValueTextViewSeconds.setText(R.string.seconds);
		}
		// Inverse of the label mapping below, seconds = progress * 2 + 2. A stored 8000 ms gives
		// 8000 / 1000 = 8, (8 - 2) / 2 = 3. A stored 0 ms gives (0 - 2) / 2 = -1 in
		// integer division, and SeekBar clamps that to 0, which is the "deactivated" position.
		mAutoLogoutSeekbar.setProgress(((((int)EventAppMerchantSharedPreferences.getLogoutAfterTransactionSucceedsDuration() / 1000) - 2) / 2));
		mAutoLogoutSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// SeekBar.setProgress calls from code report fromUser false, so only real drags
				// persist and log.
				if (fromUser) {
					// Progress 0 is the off position. Any higher step maps to progress * 2 + 2
					// seconds, so step 1 gives 4 s, step 3 gives 8 s, stored as 8000 ms.
					if (mAutoLogoutSeekbar.getProgress() > 0) {
						mAutologoutValueTextViewLabel.setText(R.string.automatic_logout_at_transaction_end);
						mAutologoutValueTextViewValue.setText(" " + (mAutoLogoutSeekbar.getProgress() * 2 + 2) + " ");
						mAutologoutValueTextViewSeconds.setText(R.string.seconds);
						EventAppMerchantSharedPreferences.setLogoutAfterTransactionSucceedsDuration((mAutoLogoutSeekbar.getProgress() * 2 + 2) * 1000);
						EventAppMerchantSharedPreferences.setMerchantAutoLogoutAfterScanningSucceedsDisabled(false);
					} else {
						mAutologoutValueTextViewLabel.setText(R.string.automatic_logout_at_transaction_end_deactivated);
						mAutologoutValueTextViewValue.setText("");
						mAutologoutValueTextViewSeconds.setText("");
						// Turning off stores both a 0 ms duration and the disabled flag. On the
						// next view creation the label then reads "deactivated" and the seek bar
						// returns to 0.
						EventAppMerchantSharedPreferences.setLogoutAfterTransactionSucceedsDuration(0L);
						EventAppMerchantSharedPreferences.setMerchantAutoLogoutAfterScanningSucceedsDisabled(true);
					}
					// onProgressChanged fires for each step crossed while dragging, so one drag
					// can log several settings events.
					MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
				}
			}
		});
		// The rescan duration has no off state, so the active label is always used.
		mRescanValueTextViewLabel.setText(R.string.automatic_rescan_at_transaction_end);
		mRescanValueTextViewValue.setText(" " + EventAppMerchantSharedPreferences.getRescanUserCardDuration() + " ");
		mRescanValueTextViewSeconds.setText(R.string.hours);
		// Unlike the other two seek bars, progress equals the stored value directly, counted in
		// hours with no offset.
		mUserScanSeekbar.setProgress(EventAppMerchantSharedPreferences.getRescanUserCardDuration());
		mUserScanSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Progress 0 is treated as 1 hour: the label shows 1 and 1 is stored while the
					// thumb stays at 0. The next time the view is created, the bar is set to 1.
					if (mUserScanSeekbar.getProgress() > 0) {
						mRescanValueTextViewValue.setText(" " + seekBar.getProgress() + " ");
						mRescanValueTextViewSeconds.setText(R.string.hours);
						EventAppMerchantSharedPreferences.setRescanUserCardDuration(seekBar.getProgress());
					} else {
						mRescanValueTextViewValue.setText(" " + 1 + " ");
						mRescanValueTextViewSeconds.setText(R.string.hours);
						EventAppMerchantSharedPreferences.setRescanUserCardDuration(1);
					}
					MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
				}
			}
		});
		// The stamp value is offset by 2, so a stored 5 gives progress 3. SeekBar clamps
		// out-of-range values, so a stored 0 or 1 gives progress 0.
		mStampSeekbar.setProgress((int)EventAppMerchantSharedPreferences.getStampProtectionValue() - 2);
		mStampValueTextViewLabel.setText(R.string.protect_from_multiplying);
		// The label is built from the seek bar's clamped progress, not the raw stored value, so
		// the label and bar always agree.
		mStampValueTextViewValue.setText(" " + (mStampSeekbar.getProgress() + 2) + " ");
		mStampValueTextViewSeconds.setText("x");
		// Writes back on every view creation without logging, which normalises the stored value to
		// what the bar can show. For example, a stored 1 becomes progress 0 and is saved as 2.
		EventAppMerchantSharedPreferences.setStampProtectionValue(mStampSeekbar.getProgress() + 2);
		mStampSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 means 2x and each step adds one, so progress 3 is stored and shown as
				// 5x.
				if (fromUser) {
					mStampValueTextViewLabel.setText(R.string.protect_from_multiplying);
					mStampValueTextViewValue.setText(" " + (mStampSeekbar.getProgress() + 2) + " ");
					mStampValueTextViewSeconds.setText("x");
					EventAppMerchantSharedPreferences.setStampProtectionValue(mStampSeekbar.getProgress() + 2);
					MixPanelEvents.MIXPANEL_SETTINGS_CHANGED_EVENT(mixpanel_citylife_pro);
				}
			}
		});
	}
}
