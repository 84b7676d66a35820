/*
 * Lays out a loyalty card as rows of StampLoyaltyImageView stamps numbered 1 to n, reading the
 * stamps-per-row split for n from an integer array resource. The first three stamps are filled
 * with euro. The others start in the initial state and share touch logic that highlights every
 * unfilled stamp up to the touched one and marks them just added on a release inside it. Building
 * expects an empty view, as clearButtons leaves it.
 */
package com.soltevio.eventapp.utils.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.utils.EventAppLog;

public class StampLoyaltyCardView extends LinearLayout {

	public StampLoyaltyCardView(Context context) {
		super(context);
	}

	public StampLoyaltyCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StampLoyaltyCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void clearButtons() {
		removeAllViews();
	}

	/**
	 * Counts outside 1 to 24 are only logged to Crashlytics, and no views are added.
	 */
	public void displayButtonsv2(int nbButtons)
	{

		int groupsScheme;
		switch (nbButtons)
		{
			case 1:
				groupsScheme = R.array.stamps_repartition1;
				break;
			case 2:
				groupsScheme = R.array.stamps_repartition2;
				break;
			case 3:
				groupsScheme = R.array.stamps_repartition3;
				break;
			case 4:
				groupsScheme = R.array.stamps_repartition4;
				break;
			case 5:
				groupsScheme = R.array.stamps_repartition5;
				break;
			case 6:
				groupsScheme = R.array.stamps_repartition6;
				break;
			case 7:
				groupsScheme = R.array.stamps_repartition7;
				break;
			case 8:
				groupsScheme = R.array.stamps_repartition8;
				break;
			case 9:
				groupsScheme = R.array.stamps_repartition9;
				break;
			case 10:
				groupsScheme = R.array.stamps_repartition10;
				break;
			case 11:
				groupsScheme = R.array.stamps_repartition11;
				break;
			case 12:
				groupsScheme = R.array.stamps_repartition12;
				break;
			case 13:
				groupsScheme = R.array.stamps_repartition13;
				break;
			case 14:
				groupsScheme = R.array.stamps_repartition14;
				break;
			case 15:
				groupsScheme = R.array.stamps_repartition15;
				break;
			case 16:
				groupsScheme = R.array.stamps_repartition16;
				break;
			case 17:
				groupsScheme = R.array.stamps_repartition17;
				break;
			case 18:
				groupsScheme = R.array.stamps_repartition18;
				break;
			case 19:
				groupsScheme = R.array.stamps_repartition19;
				break;
			case 20:
				groupsScheme = R.array.stamps_repartition20;
				break;
			case 21:
				groupsScheme = R.array.stamps_repartition21;
				break;
			case 22:
				groupsScheme = R.array.stamps_repartition22;
				break;
			case 23:
				groupsScheme = R.array.stamps_repartition23;
				break;
			case 24:
				groupsScheme = R.array.stamps_repartition24;
				break;
			default:
				Crashlytics.log("Unsupported loyalty stamp repartition !");
				return;
		}

		// Number of stamps on each row
		int[] stampsRepartition = getResources().getIntArray(groupsScheme);
		// count numbers the stamps across all rows; with three completed, a 10-stamp card has 3
		// filled stamps and 7 touchable ones.
		int count = 0, nbStampsCompleted = 3;
		// One slot per touchable stamp, clamped at zero; this assumes the resource's row counts
		// add up to nbButtons.
		final StampLoyaltyImageView unfilledStamps[] = new StampLoyaltyImageView[Math.max(0, nbButtons - nbStampsCompleted)];
		int unfilledStampsCount = 0;

		for (int i = 0; i < stampsRepartition.length; ++i) {
			// attachToRoot adds the row as this view's child, so getChildAt(i) finds it only when
			// the view started empty.
			LayoutInflater.from(EventAppApplication.getContext()).inflate(R.layout.linear_layout_horizontal, this, true);
			LinearLayout linearLayout = (LinearLayout) StampLoyaltyCardView.this.getChildAt(i);

			for (int j = 0; j < stampsRepartition[i]; ++j) {
				count++;

				LayoutInflater.from(EventAppApplication.getContext()).inflate(R.layout.stamp_loyalty_button, linearLayout, true);
				final StampLoyaltyImageView button = (StampLoyaltyImageView) linearLayout.getChildAt(j);

				// The first nbStampsCompleted stamps are shown as "completed"
				if (count <= nbStampsCompleted) {
					button.setmIsFilledWithEuro(true);
				} else {
					unfilledStamps[unfilledStampsCount] = button;
					button.setmIsInitial(true);
					button.setOnTouchListener(new OnTouchListener() {
						// The touched stamp's bounds in parent coordinates, kept from ACTION_DOWN
						// for the test on ACTION_UP.
						private Rect rect;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							EventAppLog.w("event action" + event.getAction());
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
							}

							// Touching stamp 6 with three completed selects 4, 5 and 6 while the
							// finger is down or moving; later stamps lose the just-added mark.
							for (StampLoyaltyImageView button : unfilledStamps) {
								if ((button.getmAmount() <= ((StampLoyaltyImageView) v).getmAmount())) {
									button.setSelected(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE);
									if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
										button.setmIsJustAddedWithEuro(false);
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										// Event coordinates are relative to the stamp, so its left
										// and top are added before comparing with rect; a release
										// inside marks stamps just added.
										if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
											button.setmIsJustAddedWithEuro(false);
										} else {
											button.setmIsJustAddedWithEuro(true);
										}
									}
								} else {
									button.setmIsJustAddedWithEuro(false);
								}
							}

							// The stamp's own onTouchEvent updates its selection and returns true,
							// so it keeps receiving the rest of the gesture.
							return v.onTouchEvent(event);
						}
					});

					unfilledStampsCount++;
				}

				// setAmount stores the number only when one of four state flags is set, so it has
				// to follow the flag setters above.
				button.setAmount(count);
			}
		}
	}

}
