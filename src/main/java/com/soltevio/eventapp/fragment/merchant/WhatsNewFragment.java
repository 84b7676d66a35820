/*
 * Shows a locale-specific SVG from the app's assets in a WebView. newInstance stores the asset's
 * base name in the fragment arguments. onCreateView inflates the layout and prepares the WebView.
 * onViewCreated runs after it, reads the name back and loads the file, so webView is already
 * assigned when loading starts.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppUtils;

/**
 * Fragment that displays an SVG from the assets
 *
 */
public class WhatsNewFragment extends BaseFragment {

    //Intent argument constants
    public static final String WHATSNEW_FRAGMENT_ASSET_FILE_NAME = "WHATSNEW_FRAGMENT_ASSET_FILE_NAME";


    //private attributes
    private WebView webView;
    /**
     * Base name of the SVG, without folder or extension; filled in onViewCreated from the
     * arguments, or empty when there are none.
     */
    private String assetFileName;

    /**
     * Default Constructor
     */
    public WhatsNewFragment() {
        super();
    }

    /**
     * Create new instance
     */
    public static WhatsNewFragment newInstance(String assetFileName) {
        WhatsNewFragment result = new WhatsNewFragment();
        Bundle args = new Bundle();
        //Arguments
        args.putString(WHATSNEW_FRAGMENT_ASSET_FILE_NAME, assetFileName);
        // Storing the name in the arguments rather than a field lets a fragment recreated through
        // the default constructor still find it.
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the rootview
        View rootview = inflater.inflate(R.layout.fragment_whatsnew, container, false);

        //Assert rootview
        assert rootview != null;

        //Find webview
        this.webView = (WebView) rootview.findViewById(R.id.fragment_whatsnew_webview);
        // A transparent background lets the layout behind the WebView show around the SVG's drawn
        // areas.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.assetFileName = getArguments() != null ? getArguments().getString(WHATSNEW_FRAGMENT_ASSET_FILE_NAME) : "";

        //Load the fitting SVG file into the web view
        this.webView.loadUrl("file:///android_asset/whatsnew/" + EventAppUtils.getLocaleIso() + "/" + this.assetFileName + ".svg");

    }
}
