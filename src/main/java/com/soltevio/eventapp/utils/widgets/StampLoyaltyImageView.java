/*
 * Shows one loyalty stamp: six boolean flags become custom drawable states that state-aware
 * drawables can follow, and the stamp's number is drawn centred on top. Flags start from XML
 * attributes and change through setters that refresh the drawable state, while the view's own
 * touch handling drives its selection. onDraw picks typeface and colours from the flags and
 * selection and adds a small euro sign beside the number for the two with-euro flags.
 */
package com.soltevio.eventapp.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.utils.CustomFontBuilder;

public class StampLoyaltyImageView extends ImageView {

	/**
	 * Single-attribute arrays handed to mergeDrawableStates, one per flag.
	 */
	private static final int[] STATE_INITIAL = {R.attr.loyalty_state_initial};
	private static final int[] STATE_CLICKED = {R.attr.loyalty_state_clicked};
	private static final int[] STATE_JUST_ADDED = {R.attr.loyalty_state_just_added};
	private static final int[] STATE_FILLED = {R.attr.loyalty_state_filled};
	private static final int[] STATE_JUST_ADDED_WITH_EURO = {R.attr.loyalty_state_just_added_with_euro};
	private static final int[] STATE_FILLED_WITH_EURO = {R.attr.loyalty_state_filled_with_euro};

	/**
	 * -1 means no number; onDraw draws nothing for values below 1.
	 */
	private int mAmount = -1;
	private boolean mIsInitial = false;
	private boolean mIsClicked = false;
	private boolean mIsJustAdded = false;
	private boolean mIsJustAddedWithEuro = false;
	private boolean mIsFilled = false;
	private boolean mIsFilledWithEuro = false;

	/**
	 * Paints and rects are built once and reused by every onDraw; the rects receive measured text
	 * sizes.
	 */
	private final Paint mTextPaint;
	private final Paint mEuroTextPaint;
	private final Rect bounds;
	private final Rect boundsEuro;

	public StampLoyaltyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.loadAttributes(context, attrs);

		// Create paint
		this.mTextPaint = new Paint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_big));
		mTextPaint.setColor(getResources().getColor(R.color.eventApp_light_gray));
		mTextPaint.setTypeface(CustomFontBuilder.getCustomFont(context, attrs));

		this.mEuroTextPaint = new Paint();
		mEuroTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mEuroTextPaint.setAntiAlias(true);
		mEuroTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));
		mEuroTextPaint.setColor(getResources().getColor(R.color.eventApp_pureWhite));
		mEuroTextPaint.setTypeface(CustomFontBuilder.getTypefaceFont(CustomFontBuilder.FontType.REGULAR));

		// Initialize rec for text position calculation
		this.bounds = new Rect();
		this.boundsEuro = new Rect();
	}

	private void loadAttributes(Context context, AttributeSet attributeSet) {
		// Each flag defaults to false when the attribute is absent; the TypedArray is recycled
		// once read.
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.loyalty_button, 0, 0);
		mIsInitial = typedArray.getBoolean(R.styleable.loyalty_button_loyalty_state_initial, false);
		mIsClicked = typedArray.getBoolean(R.styleable.loyalty_button_loyalty_state_clicked, false);
		mIsJustAdded = typedArray.getBoolean(R.styleable.loyalty_button_loyalty_state_just_added, false);
		mIsFilled = typedArray.getBoolean(R.styleable.loyalty_button_loyalty_state_filled, false);
		mIsJustAddedWithEuro = typedArray.getBoolean(R.styleable.loyalty_button_loyalty_state_just_added_with_euro, false);
		mIsFilledWithEuro = typedArray.getBoolean(R.styleable.loyalty_button_loyalty_state_filled_with_euro, false);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int yPosEuro = 0, yPosAmount = 0;
		int xPosEuro = 0, xPosAmount = 0;
		super.onDraw(canvas);

		if (mAmount > 0) {
			String text = ""+ mAmount;
			String euroText = "\u20ac";

			// Update position of text
			if (mIsJustAddedWithEuro || mIsFilledWithEuro) {
				// The euro width only counts when the euro is drawn, and the amount turns bold
				// alongside it.
				mEuroTextPaint.getTextBounds(euroText, 0, euroText.length(), boundsEuro);
				mTextPaint.setTypeface(CustomFontBuilder.getTypefaceFont(CustomFontBuilder.FontType.BOLD));
			} else {
				// Measuring "" gives zero width, so without the euro the amount is centred alone.
				mEuroTextPaint.getTextBounds("", 0, "".length(), boundsEuro);
				mTextPaint.setTypeface(CustomFontBuilder.getTypefaceFont(CustomFontBuilder.FontType.REGULAR));
			}
			mTextPaint.getTextBounds(text, 0, text.length(), bounds);

			// Centres the amount and euro as one group: width 100, amount 20 and euro 10 put the
			// amount at x 35 and the euro at x 60.
			xPosAmount = canvas.getWidth() /2 - bounds.width()/2 - boundsEuro.width() / 2;
			// Ascent is negative, so the baseline sits below the centre: height 80, ascent -30 and
			// descent 8 give 40 + 11 = 51.
			yPosAmount = (int) ((canvas.getHeight() /2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2.0F)) ;

			xPosEuro = canvas.getWidth() /2 + bounds.width() / 2;
			// The euro is drawn 13 units above the amount's baseline.
			yPosEuro = yPosAmount - 13;

			// Colours are reset on every draw because the paints persist: white when clicked,
			// selected or filled with euro, then green for just added with euro, otherwise light
			// gray.
			if (mIsClicked || this.isSelected() || mIsFilledWithEuro) {
				mTextPaint.setColor(getResources().getColor(R.color.eventApp_pureWhite));
			} else if (mIsJustAddedWithEuro) {
				mTextPaint.setColor(getResources().getColor(R.color.eventApp_green));
			} else {
				mTextPaint.setColor(getResources().getColor(R.color.eventApp_light_gray));
			}

			if (mIsJustAddedWithEuro)
				mEuroTextPaint.setColor(getResources().getColor(R.color.eventApp_green));
			else
				mEuroTextPaint.setColor(getResources().getColor(R.color.eventApp_pureWhite));

			// Draw euro if necessary
			if (mIsJustAddedWithEuro || mIsFilledWithEuro)
				canvas.drawText(euroText, xPosEuro, yPosEuro, mEuroTextPaint);

			// Draw amount
			canvas.drawText(text, xPosAmount, yPosAmount, mTextPaint);
		}
	}

	public int getmAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		// Without one of these four flags the previous value, -1 at first, stays and no number is
		// drawn, so flags must be set first.
		if (mIsInitial || mIsClicked || mIsFilledWithEuro || mIsJustAddedWithEuro) {
			mAmount = amount;
		}

		invalidate();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Room for all six custom states, so any set of flags fits.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 6);

		if (mIsInitial) {
			mergeDrawableStates(drawableState, STATE_INITIAL);
		}
		if (mIsClicked) {
			mergeDrawableStates(drawableState, STATE_CLICKED);
		}
		if (mIsJustAdded) {
			mergeDrawableStates(drawableState, STATE_JUST_ADDED);
		}
		if (mIsFilled) {
			mergeDrawableStates(drawableState, STATE_FILLED);
		}
		if (mIsJustAddedWithEuro) {
			mergeDrawableStates(drawableState, STATE_JUST_ADDED_WITH_EURO);
		}
		if (mIsFilledWithEuro) {
			mergeDrawableStates(drawableState, STATE_FILLED_WITH_EURO);
		}

		return drawableState;
	}

	/**
	 * Each setter refreshes the drawable state, which calls onCreateDrawableState again so
	 * drawables reflect the new flag.
	 */
	public void setmIsFilled(boolean newState) {
		mIsFilled = newState;
		refreshDrawableState();
	}

	public void setmIsInitial(boolean newState) {
		mIsInitial = newState;
		refreshDrawableState();
	}

	public void setmIsClicked(boolean newState) {
		mIsClicked = newState;
		refreshDrawableState();
	}

	public void setmIsJustAdded(boolean newState) {
		mIsJustAdded = newState;
		refreshDrawableState();
	}

	public void setmIsJustAddedWithEuro(boolean newState) {
		mIsJustAddedWithEuro = newState;
		refreshDrawableState();
	}

	public void setmIsFilledWithEuro(boolean newState) {
		mIsFilledWithEuro = newState;
		refreshDrawableState();
	}

	/**
	 * Selected only while the finger is down or moving; returning true consumes the gesture so
	 * later MOVE and UP events still arrive here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		this.setSelected(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE);
		return true;
	}
}
