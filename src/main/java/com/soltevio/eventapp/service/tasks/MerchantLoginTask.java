/*
 * Signs a merchant in from a scanned QR code URL: it gets an auth token, stores the QR code and
 * merchant, copies the merchant's shops into the Spot content provider and, once a spot is
 * selected, loads that shop's loyalty program and active gifts into the LoyaltyGift provider
 * before PaymentDealsTask fetches payment parameters. All state is shared through
 * EventAppMerchantSharedPreferences, so call order matters: a token is stored before the merchant,
 * shop and loyalty requests, getShops reads the stored merchant id, and getLoyaltyProgram reads
 * the stored selected spot id. checkSameMerchant and updateMerchant reuse the same steps for
 * re-scans and refreshes.
 */
package com.soltevio.eventapp.service.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.Link;
import com.soltevio.eventapp.service.entity.LoyaltyGiftResponse;
import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.service.exception.EventAppCardScannedIsCustomerException;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyGiftsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyProgramResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetShopsResponse;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.LinkUtils;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class MerchantLoginTask {
    private static final String TAG = "MerchantLoginTask";

    private Context mContext;

    public MerchantLoginTask(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true on every path that does not throw, so failures show up only as exceptions. The
     * token is requested only when no access token is stored, so a token left from an earlier
     * session is reused.
     */
    public boolean loginMerchant(String qrCodeURL) throws EventAppRestClientException, EventAppCardScannedIsCustomerException {

        //get token
        getAuthToken(qrCodeURL);

        //save QR code
        EventAppMerchantSharedPreferences.setMerchantQRCode(qrCodeURL);

        //get merchant info
        Merchant merchant = getMerchant(qrCodeURL, false);
        // A null merchant leaves the previously stored super merchant unchanged.
        if (merchant != null) {
            EventAppMerchantSharedPreferences.setSuperMerchant(merchant);
        }

        //get shops
        ArrayList<Merchant> merchantArrayList = getShops();
        // With exactly one shop, that shop is selected automatically and its loyalty program and
        // payment parameters are loaded at once. With zero or several shops no spot is selected
        // here, and those steps are skipped.
        if (merchantArrayList.size() == 1) {
            EventAppMerchantSharedPreferences.setMerchantSelectedSpotId(merchantArrayList.get(0).getPk());
            getLoyaltyProgram();

            //GET PAYMENT PARAMETERS (selected pos etc)
            PaymentDealsTask.getPaymentParameters();
        }
        return true;
    }

    /**
     * Decides whether a re-scanned QR code belongs to the merchant already signed in. An identical
     * QR string clears the token properties and fetches a fresh token. A different string gets its
     * own token through getMerchant, and the returned merchant's pk is compared with the stored
     * merchant id. Rest client errors propagate, and any other exception is logged and gives
     * false.
     */
    public boolean checkSameMerchant(String qrCodeUrl) throws EventAppRestClientException {
        try {
            // verify if QR code is same
            if (qrCodeUrl.equals(EventAppMerchantSharedPreferences.getMerchantQRCode())) {
                EventAppLog.d("Same merchant QR Code");
                EventAppMerchantSharedPreferences.clearTokenProperties();

                //get token
                getAuthToken(qrCodeUrl);
                return true;
            }
            // else verify if merchant is same
            else {
                EventAppLog.d("Check if same fgsId");
                Merchant merchant = getMerchant(qrCodeUrl, true);
                if (merchant.getPk() == EventAppMerchantSharedPreferences.getMerchantId()) {
                    return true;
                } else {
                    // getMerchant has already stored the new token by this point.
                    // resetPreviousTokenProperties is called before false reports that the scan is
                    // for another merchant.
                    EventAppMerchantSharedPreferences.resetPreviousTokenProperties();
                    return false;
                }
            }
        } catch (EventAppRestClientException e) {
            throw e;
        } catch (Exception e) {
            EventAppLog.wtf(e);
            return false;
        }
    }

    /**
     * Refreshes the stored data of the signed-in merchant without requesting a token. Unlike
     * loginMerchant, it runs getLoyaltyProgram whatever the shop count, so it relies on a spot
     * already being selected. Non-rest exceptions are logged and turned into false, such as the
     * IllegalStateException from getPaymentParameters when no heartbeat settings come back.
     */
    public boolean updateMerchant() throws EventAppRestClientException {
        try {
            //get merchant info
            EventAppMerchantSharedPreferences.setSuperMerchant(EventAppMerchantClientStrategy.getInstance().getMyMerchant());

            //GET SHOPS AND LOYALTY PROGRAM
            getShops();
            getLoyaltyProgram();

            //GET PAYMENT PARAMETERS (selected pos etc)
            PaymentDealsTask.getPaymentParameters();

            return true;
        } catch (EventAppRestClientException e) {
            throw e;
        } catch (Exception e) {
            EventAppLog.wtf(e);
            return false;
        }
    }


    /**
     * Fetches the shop by the stored selected spot id and saves it as the current shop. It then
     * loads that shop's loyalty program and replaces the local gift table with the program's
     * active gifts.
     */
    public void getLoyaltyProgram() throws EventAppRestClientException {
        Merchant merchant = EventAppMerchantClientStrategy.getInstance().getMerchant(
                EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());
        EventAppMerchantSharedPreferences.setShop(merchant);

        // The program id is the text after the last '/' of the first current-loyalty-program link,
        // so a href ending in /42 stores 42, and a non-numeric tail throws NumberFormatException.
        // With no such link or an empty href, the id stored earlier is used for the requests
        // below.
        ArrayList<Link> linksToLoyaltyProgram = LinkUtils.filterLinks(merchant.getLinks(), "current-loyalty-program");

        if (linksToLoyaltyProgram.size() > 0) {
            Link programLink = linksToLoyaltyProgram.get(0);
            if (!TextUtils.isEmpty(programLink.getHref())) {
                long loyaltyProgramId = Long.parseLong(programLink.getHref().substring(programLink.getHref().lastIndexOf('/') + 1));

                EventAppMerchantSharedPreferences.setLoyaltyProgramId(loyaltyProgramId);
            }
        }

        //GET LOYALTY PROGRAM
        GetLoyaltyProgramResponse getLoyaltyProgramResponse = EventAppMerchantClientStrategy.getInstance().getLoyaltyProgram(
                EventAppMerchantSharedPreferences.getLoyaltyProgramId());
        EventAppMerchantSharedPreferences.setLoyaltyProgram(getLoyaltyProgramResponse);

        //GET LOYALTY GIFTS
        int loyaltyGiftsPageNumber = -1;
        boolean isGiftsLastPage;
        ArrayList<LoyaltyGiftResponse> loyaltyGiftList = new ArrayList<>();
        do {
            loyaltyGiftsPageNumber++;
            GetLoyaltyGiftsResponse getLoyaltyGiftsResponse = EventAppMerchantClientStrategy.getInstance().getLoyaltyGift(
                    EventAppMerchantSharedPreferences.getLoyaltyProgramId(), loyaltyGiftsPageNumber);
            loyaltyGiftList.addAll(getLoyaltyGiftsResponse.getContent());
            isGiftsLastPage = getLoyaltyGiftsResponse.isLastPage();
        } while (!isGiftsLastPage);

        // Only active loyalty gifts in the list
        ArrayList<LoyaltyGiftResponse> loyaltyGiftActiveList =
                Lists.newArrayList(Collections2.filter(loyaltyGiftList, new Predicate<LoyaltyGiftResponse>() {
                    @Override
                    public boolean apply(@Nullable LoyaltyGiftResponse input) {
                        // Keeps only gifts whose state equals ACTIVE, ignoring case; null entries
                        // and gifts without a state are dropped.
                        return input != null
                                && input.getState() != null
                                && input.getState().equalsIgnoreCase("ACTIVE");
                    }
                }));

        ContentResolver cr = mContext.getContentResolver();
        // Every existing gift row is deleted before the insert so the table holds only the current
        // active list. When no gift is active, the table ends up empty.
        cr.delete(LoyaltyGift.CONTENT_URI, null, null);
        // The array is sized from the filtered list, and i advances once per gift so every slot is
        // filled; the server pk becomes the _id column.
        ContentValues[] cv = new ContentValues[loyaltyGiftActiveList.size()];
        int i = 0;
        for (LoyaltyGiftResponse giftInfo : loyaltyGiftActiveList) {
            cv[i] = new ContentValues();
            cv[i].put("_id", giftInfo.getPk());
            cv[i].put("loyaltyGiftsgift_cost", giftInfo.getCost());
            cv[i].put("loyaltyGiftsgift_description", giftInfo.getDescription());
            cv[i].put("loyaltyGiftsgift_image", giftInfo.getImage());
            cv[i].put("loyaltyGiftsgift_name", giftInfo.getTitle());
            i++;
        }

        cr.bulkInsert(LoyaltyGift.CONTENT_URI, cv);

        EventAppLog.i("GetLoyaltyProgramResponse response = " + getLoyaltyProgramResponse.toString());
    }

    /**
     * Collects every shop page for the stored merchant id with the same zero-based paging as the
     * gift loop. It then replaces all rows of the Spot table, mapping each shop's pk to _id, and
     * returns the full list so loginMerchant can count the shops.
     */
    private ArrayList<Merchant> getShops() throws EventAppRestClientException {
        int shopsPageNumber = -1;
        boolean isShopsLastPage;
        ArrayList<Merchant> shopList = new ArrayList<>();
        do {
            shopsPageNumber++;
            GetShopsResponse getShopsResponse = EventAppMerchantClientStrategy.getInstance().getShops(
                    EventAppMerchantSharedPreferences.getMerchantId(), shopsPageNumber);
            shopList.addAll(getShopsResponse.getContent());
            isShopsLastPage = getShopsResponse.isLastPage();
        } while (!isShopsLastPage);

        //save the shops in the shops table
        ContentResolver cr = mContext.getContentResolver();
        cr.delete(Spot.CONTENT_URI, null, null);
        ContentValues[] cv = new ContentValues[shopList.size()];
        int i = 0;
        for (Merchant shop : shopList) {
            cv[i] = new ContentValues();
            cv[i].put("_id", shop.getPk());
            cv[i].put("spotsname", shop.getName());
            cv[i].put("spotsstreet", shop.getStreet());
            cv[i].put("spotspostal_code", shop.getPostcode());
            cv[i].put("spotscity", shop.getCity());
            cv[i].put("spotslogo", shop.getImage());

            i++;
        }

        cr.bulkInsert(Spot.CONTENT_URI, cv);
        return shopList;
    }

    /**
     * With testShouldRenew true, a token is always requested for this QR code, even if one is
     * stored. A token whose scope is user_basic, ignoring case, is rejected as a customer card
     * before it is saved. With false, the stored token is reused when present.
     */
    public Merchant getMerchant(String qrCode, boolean testShouldRenew) throws EventAppRestClientException, EventAppCardScannedIsCustomerException {
        Merchant merchant;
        if (testShouldRenew) {
            try {
                AuthTokenResponse authTokenResponse = EventAppMerchantClientStrategy.getInstance().getToken(qrCode);
                if (authTokenResponse != null) {
                    if (!TextUtils.isEmpty(authTokenResponse.scope) && authTokenResponse.scope.equalsIgnoreCase("user_basic")) {
                        // Scan is ok but token contains user role instead of merchant !!
                        // So we generate an error here.
                        throw new EventAppCardScannedIsCustomerException("This card is a customer card");
                    }
                }
                EventAppMerchantSharedPreferences.setTokenProperties(authTokenResponse);

                //get merchant info
                merchant = EventAppMerchantClientStrategy.getInstance().getMyMerchant();
            } catch (EventAppRestClientException e) {
                // Both failure kinds call resetPreviousTokenProperties and then rethrow, so the
                // caller still receives the original exception.
                EventAppMerchantSharedPreferences.resetPreviousTokenProperties();
                throw e;
            } catch (EventAppCardScannedIsCustomerException e) {
                EventAppMerchantSharedPreferences.resetPreviousTokenProperties();
                throw e;
            }
        } else {
            //get token
            getAuthToken(qrCode);

            //get merchant
            merchant = EventAppMerchantClientStrategy.getInstance().getMyMerchant();
            EventAppLog.i("Merchant = " + merchant);
        }
        return merchant;
    }

    /**
     * Requests and stores a token only when the stored access token is empty; otherwise the
     * existing token is kept and qrCode is ignored.
     */
    private void getAuthToken(String qrCode) throws EventAppRestClientException {
        if (TextUtils.isEmpty(EventAppMerchantSharedPreferences.getAccessToken())) {
            AuthTokenResponse authTokenResponse = EventAppMerchantClientStrategy.getInstance().getToken(qrCode);
            EventAppMerchantSharedPreferences.setTokenProperties(authTokenResponse);
        }
    }
}
