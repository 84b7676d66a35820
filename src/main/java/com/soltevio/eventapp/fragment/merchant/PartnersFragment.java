/*
 * Shows the merchant's third-party partner services as a list and opens a chosen one in an
 * embedded WebView. Each resume registers on the event bus and requests my_third_party_services
 * from EventAppService. The success event hides the WebView and builds a new list. Tapping a row
 * loads that service's website with the selected spot id appended and swaps the list for the
 * WebView. Registration lasts until onPause, so results that arrive while the fragment is paused
 * are not delivered here.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyContent;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyService;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyServiceResponse;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import java.util.List;

public class PartnersFragment extends BaseFragment {
    private static final String TAG = PartnersFragment.class.getSimpleName();

    private WebView webView;
    private ListView listView;
    private ServiceAdapter mAdapter;

    /**
     * Content from the latest success event; the click listener indexes it by row position, and
     * the adapter is built from the same response.
     */
    private List<ThirdPartyContent> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_partners, container, false);
        listView = (ListView) rootview.findViewById(R.id.services_list);
        webView = (WebView) rootview.findViewById(R.id.services_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app, and JavaScript is enabled for the partner pages.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventAppApplication.getEventBus().register(this);
        // Because the request runs on every resume, coming back to the fragment rebuilds the list
        // and, once the result arrives, hides any open WebView.
        getMyThirdPartyServices();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventAppApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onSuccessThirdPartyServices(BusEvents.ThirdPartyService event) {
        Log.d(TAG, "Success retrieving partners " + event.services.getTotalElements());
        listView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        data = event.services.getContent();
        setupListView(event.services);
    }

    private void setupListView(ThirdPartyServiceResponse content) {
        mAdapter = new ServiceAdapter(getActivity(), content.getContent());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ThirdPartyContent thirdParty = data.get(position);
                // Example: a service website of base B with selected spot id 42 loads "B/42".
                webView.loadUrl(thirdParty.getThirdPartyService().getWebsiteURL() + "/" +
                        EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());
                webView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void onErrorThirdPartyServices(BusEvents.ThirdPartyServiceFailed event) {
        // A failure is only logged; the list and WebView keep their current visibility.
        Log.e(TAG, "Error retrieving partners");
    }

    private void getMyThirdPartyServices() {
        Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
        intent.putExtra("call_type", CallType.my_third_party_services.toString());
        EventAppApplication.getContext().startService(intent);
    }

    private class ServiceAdapter extends ArrayAdapter<ThirdPartyContent> {
        private final Context context;
        private final List<ThirdPartyContent> mData;

        public ServiceAdapter(Context context, List<ThirdPartyContent> data) {
            // The resource id -1 is passed because getView inflates row_third_party itself and
            // never uses the ArrayAdapter's default row layout.
            super(context, -1, data);
            this.context = context;
            mData = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and fills in the title and image for that position.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_third_party, parent, false);
            TextView serviceTitle = (TextView) rowView.findViewById(R.id.title);
            ImageView serviceImage = (ImageView) rowView.findViewById(R.id.list_image);
            ThirdPartyContent content = mData.get(position);
            ThirdPartyService service = content.getThirdPartyService();
            serviceTitle.setText(service.getName());
            // Picasso loads the image only for a non-empty URL, scaling it to fit the view with a
            // centre crop; otherwise the ImageView keeps its layout default.
            if (service.getImageURL() != null && !TextUtils.isEmpty(service.getImageURL())) {
                Picasso.with(context).load(service.getImageURL())
                        .fit().centerCrop().into(serviceImage);
            }

            return rowView;
        }


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            // The row position itself serves as the item id.
            return position;
        }

        @Override
        public ThirdPartyContent getItem(int position) {
            return mData.get(position);
        }
    }
}
