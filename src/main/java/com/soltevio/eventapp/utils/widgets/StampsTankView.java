/*
 * Shows a stamp target as a label, a number and a progress bar, with a separate complete view.
 * setValue sets the target and the bar's maximum. setBalance either shows the complete view when
 * an activated balance reaches that maximum, or animates the bar's progress from a start value to
 * the balance, so setValue has to come first.
 */
package com.soltevio.eventapp.utils.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltevio.eventapp.R;

public class StampsTankView extends RelativeLayout {

	private Context context;

	private View rootView;
	private TextView labelView;
	private TextView valueView;
	private ProgressBar progressBar;
	private View completeView;
	private int stampValue;

	public StampsTankView(Context context) {
		super(context);

		init(context);
	}

	public StampsTankView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public StampsTankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		this.context = context;

		// With this as root the layout is attached to this view, and rootView is this view itself.
		rootView = inflate(context, R.layout.stamp_tank_view, this);

		labelView = (TextView) rootView.findViewById(R.id.stamp_tank_view_stamps_label);
		valueView = (TextView) rootView.findViewById(R.id.stamp_tank_view_stamps_value);
		progressBar = (ProgressBar) rootView.findViewById(R.id.stamp_tank_view_progressbar);
		completeView = rootView.findViewById(R.id.stamp_tank_view_complete);
	}

	public void setValue(int stampValue) {
		this.stampValue = stampValue;

		labelView.setText(context.getResources().getQuantityText(R.plurals.stamps, stampValue));
		valueView.setText("" + stampValue);
		progressBar.setMax(stampValue);
	}

	public void setBalance(int balanceValue, boolean activated) {
		setBalance(balanceValue, 0, activated);
	}

	public void setBalance(int balanceValue, int startValue, boolean activated) {
		Log.d("StampsTank", "********** Start value " + startValue + "  -  Balance " + balanceValue);
		// Target 10: balance 10 when activated shows the complete view; balance 10 when not
		// activated animates the bar to full.
		if (balanceValue >= progressBar.getMax() && activated) {
			progressBar.setVisibility(GONE);
			completeView.setVisibility(VISIBLE);
		} else {
			progressBar.setVisibility(VISIBLE);
			completeView.setVisibility(GONE);

			// Animates setProgress over one second; the overshoot interpolator swings past the
			// balance before settling.
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", startValue, balanceValue);
			animation.setStartDelay(0);
			animation.setDuration(1000);
			animation.setInterpolator(new OvershootInterpolator());
			animation.start();
		}
	}
}
