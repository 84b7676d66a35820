/*
 * Shows one or two loyalty gifts on a screensaver page, passed as parcelables under "value"
 * (required) and "value2" (optional). onCreateView sets up the bold page title and keeps
 * references to the gift views. onViewCreated then fills in names and loads images through Picasso
 * with a circle transformation. It hides what is missing and centres titles when no image is left,
 * and shrinks any title that wraps.
 */
package com.soltevio.eventapp.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.utils.CircleTransformation;
import com.soltevio.eventapp.utils.EventAppSpannableString;

public class ScreenSaverOfferFragment extends BaseFragment {

    /**
     * Held as fields because onViewCreated and the layout listeners use them after onCreateView
     * returns.
     */
    private TextView firstTitleTextView;
    private ImageView firstImageView;
    private TextView secondTitleTextView;
    private ImageView secondImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_offer_screensaver, null);

        TextView text = (TextView) rootview.findViewById(R.id.fragment_offer_screensaver_title);
        String entireTitle = getString(R.string.offer_title);
        String boldTitle = getString(R.string.offer_title_bold);
        EventAppSpannableString spannableString = new EventAppSpannableString(entireTitle);
        spannableString.addReplaceString(boldTitle, Typeface.BOLD);
        text.setText(spannableString);

        firstTitleTextView = (TextView) rootview.findViewById(R.id.fragment_offer_screensaver_first_offers);
        firstImageView = (ImageView) rootview.findViewById(R.id.fragment_offer_screensaver_first_imageview);
        secondTitleTextView = (TextView) rootview.findViewById(R.id.fragment_offer_screensaver_second_offers);
        secondImageView = (ImageView) rootview.findViewById(R.id.fragment_offer_screensaver_second_imageview);
        return rootview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keys match newInstance. The first gift must be non-null because its getters are
        // called without a check; the second may be null.
        LoyaltyGift firstLoyaltyGift = getArguments().getParcelable("value");
        LoyaltyGift secondLoyaltyGift = getArguments().getParcelable("value2");

        // Each flag means a gift is present but has no image URL. secondEmpty can only become true
        // when a second gift exists.
        boolean firstEmpty = false;
        boolean secondEmpty = false;

        firstTitleTextView.setText(firstLoyaltyGift.getGiftName());
        firstTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

        // Image
        if (!TextUtils.isEmpty(firstLoyaltyGift.getGiftImage()))
            Picasso.with(getActivity()).load(firstLoyaltyGift.getGiftImage()).transform(new CircleTransformation()).into(firstImageView);
        else {
            // INVISIBLE keeps the image's space in the layout; it becomes GONE below only when no
            // image remains beside it.
            firstImageView.setVisibility(View.INVISIBLE);
            firstEmpty = true;
        }

        // A null second gift, as in newInstance(gift, null), hides both second-gift containers
        // completely.
        if (secondLoyaltyGift != null) {
            secondTitleTextView.setText(secondLoyaltyGift.getGiftName());
            secondTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

            if (!TextUtils.isEmpty(secondLoyaltyGift.getGiftImage()))
                Picasso.with(getActivity()).load(secondLoyaltyGift.getGiftImage()).transform(new CircleTransformation()).into(secondImageView);
            else {
                secondImageView.setVisibility(View.INVISIBLE);
                secondEmpty = true;
            }
        } else {

            View second = view.findViewById(R.id.fragment_offer_screensaver_second);
            second.setVisibility(View.GONE);
            second = view.findViewById(R.id.fragment_offer_screensaver_second_bottom);
            second.setVisibility(View.GONE);
        }

        // Cases: both gifts without images remove both images and centre both titles; a single
        // gift without an image removes its image and centres its title. If any image is present,
        // nothing changes here.
        if(firstEmpty && secondEmpty) {
            secondImageView.setVisibility(View.GONE);
            firstImageView.setVisibility(View.GONE);
            secondTitleTextView.setGravity(Gravity.CENTER);
            firstTitleTextView.setGravity(Gravity.CENTER);
        }
        else if(firstEmpty && secondLoyaltyGift==null){
            firstImageView.setVisibility(View.GONE);
            firstTitleTextView.setGravity(Gravity.CENTER);
        }

        // Runs after every layout pass. Once the title wraps past one line, it switches to the
        // smaller size and is capped at two lines, with the ellipsis at the end set earlier.
        firstTitleTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(firstTitleTextView.getLineCount() > 1){
                    int smallerSize = getResources().getDimensionPixelSize(R.dimen.text_size_small_extra_large);
                    firstTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerSize);
                    firstTitleTextView.setMaxLines(2);
                }
            }
        });

        secondTitleTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(secondTitleTextView.getLineCount() > 1){
                    int smallerSize = getResources().getDimensionPixelSize(R.dimen.text_size_small_extra_large);
                    secondTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerSize);
                    secondTitleTextView.setMaxLines(2);
                }
            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Pass null as secondOffer to show a single gift; onViewCreated treats that as the one-gift
     * layout.
     */
    public static ScreenSaverOfferFragment newInstance(LoyaltyGift offer, LoyaltyGift secondOffer) {
        ScreenSaverOfferFragment screenSaverFragment = new ScreenSaverOfferFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("value", offer);
        bundle.putParcelable("value2", secondOffer);

        screenSaverFragment.setArguments(bundle);

        return screenSaverFragment;
    }
}
