package com.soltevio.eventapp.fragment;

import android.app.ListFragment;

/**
 * Common base of the application's list fragments; their layouts hold a ListView with the id
 * android:id/list.
 */
public class BaseListFragment extends ListFragment {
}
