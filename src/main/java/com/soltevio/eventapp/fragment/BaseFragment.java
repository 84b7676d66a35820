package com.soltevio.eventapp.fragment;

import android.app.Fragment;

/**
 * Common base of the application's fragments.
 */
public class BaseFragment extends Fragment {
}
