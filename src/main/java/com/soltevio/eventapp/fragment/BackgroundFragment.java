/*
 * Inflates one fixed background layout as the fragment's whole view.
 */
package com.soltevio.eventapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltevio.eventapp.R;

/**
* Basic background.
*/
public class BackgroundFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because null is passed as the parent, root layout attributes that need a parent are not
		// applied.
		return inflater.inflate(R.layout.fragment_background, null);
	}
}
