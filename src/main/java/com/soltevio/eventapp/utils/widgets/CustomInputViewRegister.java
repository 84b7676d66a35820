/*
 * Drives a numeric keypad whose buttons live in a separate layout, and edits amountTextView
 * through listeners set up by the rootView constructor. Digit and comma presses append up to
 * fieldMaxSize characters, erase drops the last character, and both re-check whether the value
 * reaches the 0.02 needed to enable OK. A TextWatcher disables the comma once one is present and
 * refills an emptied field with a "_" placeholder, which every reader strips before measuring or
 * parsing.
 */
package com.soltevio.eventapp.utils.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltevio.eventapp.R;

public class CustomInputViewRegister extends View {

	private Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonComma, buttonOK;
	private ImageButton buttonErase;

	public interface CustomInputViewInteraction {
		public void onOKClicked();
	}

	public CustomInputViewRegister(Context context, Button button0) {
		super(context);
	}

	public CustomInputViewRegister(Context context, AttributeSet attrs, Button button0) {
		super(context, attrs);
	}

	public CustomInputViewRegister(Context context, AttributeSet attrs, int defStyleAttr, Button button0) {
		super(context, attrs, defStyleAttr);
	}

	public CustomInputViewRegister(Context context, final View rootView, final TextView amountTextView, final int fieldMaxSize, boolean showDecimals,
			final CustomInputViewInteraction callback) {
		super(context);

		button0 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_0);
		button1 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_1);
		button2 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_2);
		button3 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_3);
		button4 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_4);
		button5 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_5);
		button6 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_6);
		button7 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_7);
		button8 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_8);
		button9 = (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_9);
		buttonComma =  (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_comma);
		buttonOK =  (Button) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton);
		buttonErase = (ImageButton) rootView.findViewById(R.id.fragment_dialog_input_custom_amount_erase);

		if (!showDecimals) {
			buttonComma.setVisibility(View.GONE);
			updateCommaStateEnabled(amountTextView.getText().toString());
		} else {
			buttonComma.setVisibility(View.VISIBLE);
		}

		OnClickListener onKeypadValueClicked = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Update text
				StringBuilder buttonTextBuilder = new StringBuilder();

				// A second comma is rejected, and a comma on an empty field gets a "0" in front:
				// the placeholder "_" cleans up to "", so the result becomes "0,".
				if (view.getId() == buttonComma.getId()) {
					// Case clicking on comma
					if (amountTextView.getText().toString().contains(",")) {
						return;
					}
					if (CustomInputViewRegister.cleanupValue(amountTextView.getText().toString()).length() == 0) {
						buttonTextBuilder.append("0");
					}
				}
				// A "0" press on an empty field is ignored, so there are no leading zeros;
				// otherwise the text without its placeholder follows anything the comma branch
				// added, so "12" plus "5" gives "125".
				if (amountTextView.getText().toString().replace('_', ' ').trim().length() != 0 || !((Button) view).getText().toString().equals(("0")))
				{
					buttonTextBuilder.append(amountTextView.getText().toString().replace('_', ' ').trim()).append("").append(((Button) view).getText().toString());

					// Presses that would exceed fieldMaxSize are dropped, leaving the text and OK
					// unchanged: with a limit of 4, "12,5" plus "0" is ignored.
					if (buttonTextBuilder.length() <= fieldMaxSize) {
						amountTextView.setText(buttonTextBuilder);
						// OK is only enabled from a minimum amount of 0.02
						if (amountTextView.getText().length() > 0 && Double.valueOf(amountTextView.getText().toString().replace(",", ".")) >= 0.02)
						{
							// The comma becomes a dot before parsing, so "0,02" reads as 0.02 and
							// enables OK, while "0," reads as 0.0 and keeps it off.
							buttonOK.setEnabled(true);
						}
						else {
							buttonOK.setEnabled(false);
						}
					}
				}


			}

		};

		amountTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateCommaStateEnabled(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			// Inserting into s fires the watcher again, but the text is then one character long,
			// so exactly one placeholder is added and the recursion stops.
			@Override
			public void afterTextChanged(Editable s) {
				// Adds fake underscores for smooth visualization
				if (s.length() == 0)
					s.insert(0, "_" );
			}
		});

		OnClickListener onKeypadEraseClicked = new OnClickListener() {
			@Override
			public void onClick(View view) {
				String text = amountTextView.getText().toString();
				// Length without the placeholder, so erase on a field showing only "_" removes
				// nothing.
				int realTextSize =  text.replace('_', ' ').trim().length();

				if (realTextSize > 0) {
					// Drops the last character; when that empties the field, the watcher puts "_"
					// back.
					String finalText = amountTextView.getText().toString().substring(0, text.length()-1);
					amountTextView.setText(finalText);
				}
				// OK stays on only while what is left is at least the minimum amount of 0.02.
				String rest = cleanupValue(amountTextView.getText().toString());
				// cleanupValue turns the placeholder into "", and the length check keeps
				// Double.valueOf from being handed that empty string.
				buttonOK.setEnabled(rest.length() > 0 && Double.valueOf(rest) >= 0.02);
			}
		};

		button0.setOnClickListener(onKeypadValueClicked);
		button1.setOnClickListener(onKeypadValueClicked);
		button2.setOnClickListener(onKeypadValueClicked);
		button3.setOnClickListener(onKeypadValueClicked);
		button4.setOnClickListener(onKeypadValueClicked);
		button5.setOnClickListener(onKeypadValueClicked);
		button6.setOnClickListener(onKeypadValueClicked);
		button7.setOnClickListener(onKeypadValueClicked);
		button8.setOnClickListener(onKeypadValueClicked);
		button9.setOnClickListener(onKeypadValueClicked);
		buttonComma.setOnClickListener(onKeypadValueClicked);
		buttonErase.setOnClickListener(onKeypadEraseClicked);
		buttonOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onOKClicked();
			}
		});

		// Runs after the watcher is registered, so the field starts out showing the "_"
		// placeholder, and OK starts disabled.
		amountTextView.setText("");
		buttonOK.setEnabled(false);
	}

	private void updateCommaStateEnabled(String s) {
		if (s.contains(",")) {
			buttonComma.setEnabled(false);
		} else {
			buttonComma.setEnabled(true);
		}
	}

	/**
	 * Returns -1 when the cleaned text is empty, otherwise parses it and truncates toward zero:
	 * "12,75" becomes 12.75 and then 12.
	 */
	public static int getIntValue(String amountText) {
		String s = cleanupValue(amountText);
		Double value;
		int i;

		if (TextUtils.isEmpty(s)) {
			i = -1;
		} else {
			value = Double.parseDouble(s);
			i = value.intValue();
		}
		return i;
	}

	/**
	 * Turns "_" into "" and "3,5" into "3.5".
	 */
	private static String cleanupValue(String amountText) {
		return amountText.replace('_', ' ').replace(',', '.').trim();
	}
}
