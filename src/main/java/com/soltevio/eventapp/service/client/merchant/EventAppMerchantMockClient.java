/*
 * Implements the merchant client interface without any network calls. Most methods open a fixed
 * JSON file from the app's assets under mock/, parse it with Gson into the declared response type
 * and return it. They return null when the asset cannot be opened or read, while a Gson parse
 * error is not caught and reaches the caller. A few methods return a newly built empty object, a
 * retrofit Response with status 200, or plain null. The old-API point award is the only method
 * that changes shared state: it updates the user held by EventAppCustomerMockClient, so that user
 * must exist first and later reads see the change.
 */
package com.soltevio.eventapp.service.client.merchant;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerMockClient;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.service.entity.PointsOfSaleActivations;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsRequestWithStamps;
import com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.BuyGiftRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.EmptyRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetParametersResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsRequestParam;
import com.soltevio.eventapp.service.fourgsdto.request.AddPointsRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PatchPaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PointOfSaleActivationsRequest;
import com.soltevio.eventapp.service.fourgsdto.request.RedeemOfferRequest;
import com.soltevio.eventapp.service.fourgsdto.request.SendInfoMailRequest;
import com.soltevio.eventapp.service.fourgsdto.response.BuyGiftResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyGiftsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyProgramResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetOffersResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetShopsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OfferResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OffersForUserResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PaymentResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSaleActivationsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSalesResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;
import com.soltevio.eventapp.service.fourgsdto.response.SaleResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyServiceResponse;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Holds no instance state: every call opens its asset again and builds a new Gson, so repeated
 * calls return equal but separate objects, and instances can be created freely.
 */
public class EventAppMerchantMockClient implements EventAppMerchantClientInterface {

    private static final String TAG = "EventAppMRestClient";

    /**
     * Returns null for every merchant id and page, so callers of this overload must handle a null
     * response.
     */
    @Override
    public GetShopsResponse getShops(long merchantId, long page) throws EventAppRestClientException {
        return null;
    }

    /**
     * Picks a language-specific program file first and falls back to a shared one. For a device
     * locale with language "de", the first attempt opens mock/loyalty_getProgram_de.json; the
     * programId argument is not used.
     */
    @Override
    public GetLoyaltyProgramResponse getLoyaltyProgram(long programId) throws EventAppRestClientException {
        GetLoyaltyProgramResponse response = null;
        try {
            // Only the language code of the current configuration locale is used, so regional
            // variants of one language all map to the same file name.
            String language = EventAppApplication.getContext().getResources().getConfiguration().locale.getLanguage();
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/loyalty_getProgram_" + language + ".json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, GetLoyaltyProgramResponse.class);
            reader.close();
        } catch (IOException e) {
            // fall back to the language-independent mock
            try {
                // Reached when the language-specific asset is missing or unreadable. If this
                // second open also fails, response stays null and the method returns null.
                InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/loyalty_getProgram.json");
                Gson gson = new Gson();
                InputStreamReader reader = new InputStreamReader(inputStream);
                response = GsonInstrumentation.fromJson(gson, reader, GetLoyaltyProgramResponse.class);
                reader.close();
            } catch (IOException ev) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Returns a new, unfilled token object whatever QR code is passed, so any fields the caller
     * reads keep their defaults.
     */
    @Override
    public AuthTokenResponse getToken(String QRCode) throws EventAppRestClientException {
        return new AuthTokenResponse();
    }

    /**
     * Reads the same merchant_merchant.json asset as the old-API getMyMerchant below, but maps it
     * to the newer Merchant type, so both overloads stay consistent only while the two classes
     * share field names.
     */
    @Override
    public Merchant getMyMerchant() throws EventAppRestClientException {
        Merchant response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/merchant_merchant.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, Merchant.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null for any merchant id.
     */
    @Override
    public Merchant getMerchant(long merchantId) throws EventAppRestClientException {
        return null;
    }

    /**
     * Returns a new empty ResponseDTO without looking at the mail request.
     */
    @Override
    public ResponseDTO sendInfoMail(SendInfoMailRequest sendInfoMailRequest) throws EventAppRestClientException {
        return new ResponseDTO();
    }

    /**
     * Reports success with status 200, an empty header list and no body, and changes no stored
     * points. Only the old-API award below updates the user's balance.
     */
    @Override
    public Response addPoints(AddPointsRequest addPointsRequest) throws EventAppRestClientException {
        List<Header> headers = new ArrayList<>();
        return new Response("www.test.com", 200, "addPoints", headers, null);
    }

    /**
     * Returns the parsed mock/buyGift.json for every request, or null when the asset cannot be
     * read.
     */
    @Override
    public BuyGiftResponse buyGift(BuyGiftRequest buyGiftRequest) throws EventAppRestClientException {
        BuyGiftResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/buyGift.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, BuyGiftResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the same gift list for every program id and page, so a caller that pages until it
     * gets an empty result would receive identical pages.
     */
    @Override
    public GetLoyaltyGiftsResponse getLoyaltyGift(long loyaltyProgramId, long page) {
        GetLoyaltyGiftsResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/loyaltyGift.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, GetLoyaltyGiftsResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Shares its asset with getOffersForUnitId when the unit is "3", parsed here as
     * GetOffersResponse instead of OfferResponse; the page argument is ignored.
     */
    @Override
    public GetOffersResponse getOffers(long page) throws EventAppRestClientException {
        GetOffersResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/viking_deals_offers.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, GetOffersResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reports the redemption as done with status 200 and reason "claimed"; nothing is recorded, so
     * later reads of redeemed offers are unaffected.
     */
    @Override
    public Response redeemOffer(RedeemOfferRequest redeemOfferRequest) throws EventAppRestClientException {
        List<Header> headers = new ArrayList<>();
        return new Response("www.test.com", 200, "claimed", headers, null);
    }


    /**
     * Adds points to the current user's stamp total and credits a fixed virtual-money amount to
     * the unit balance. Both values are written into the object returned by
     * EventAppCustomerMockClient.getCurrentUser(), which therefore must be non-null before this is
     * called.
     */
    @Override
    public AddPointsResponse addPointsOldAPI(com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsRequest addPointsRequest) throws EventAppRestClientException {
        double addedPoints;
        // With loyalty type "1" the request amount string is parsed as the number of points. A
        // non-numeric amount throws NumberFormatException, which is not caught here.
        if (EventAppCustomerMockClient.getCurrentUser().getLoyaltyType().equals("1")) {
            addedPoints = Double.valueOf(addPointsRequest.getAmount());
        } else {
            try {
                // For other loyalty types, a request built as AddPointsRequestWithStamps supplies
                // its stamp count directly. Any other request type fails the cast and drops to the
                // flat fee below.
                AddPointsRequestWithStamps addPointsRequestWithStamps = (AddPointsRequestWithStamps) addPointsRequest;
                addedPoints = addPointsRequestWithStamps.getStamps();
            } catch (Exception e) {
                // Falls back to the flat fee stored in merchant shared preferences, truncated to a
                // whole number by intValue().
                addedPoints = EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee().intValue();
            }
        }
        // Example: stored stamps "10" with 2.5 added gives 12.5, which Math.round turns into 13.
        // The stored stamps string must parse as a number.
        double loyStamps = Double.valueOf(EventAppCustomerMockClient.getCurrentUser().getLoyStamps()) + addedPoints;
        // Stores the rounded total back as a string, so any fractional part is lost after each
        // award.
        EventAppCustomerMockClient.getCurrentUser().setLoyStamps("" + (int) Math.round(loyStamps));

        // Every award credits 5 units, or 0.05 when the customer preferences mark a community
        // user, independent of the points added.
        double virtualMoney = 5;
        if(EventAppCustomerSharedPreferences.isCommunityUser())
            virtualMoney = 0.05;

        // Adds to the existing unit balance, so repeated calls accumulate, for example 0 then 5
        // then 10 for a non-community user.
        EventAppCustomerMockClient.getCurrentUser().setUnitBalance(EventAppCustomerMockClient.getCurrentUser().getUnitBalance() + virtualMoney);
        // Returns the new rounded stamp total and the amount just credited; the last argument is
        // always 0.
        return new AddPointsResponse((int) Math.round(loyStamps), virtualMoney, 0);
    }


    /**
     * Reads the same shared asset that getLoyaltyProgram(long) falls back to, with no language
     * lookup, and maps it to the old-API response type.
     */
    @Override
    public com.soltevio.eventapp.service.fourgsdto.oldapi.GetLoyaltyProgramResponse getLoyaltyProgram(EmptyRequest requestDTO) throws EventAppRestClientException {
        com.soltevio.eventapp.service.fourgsdto.oldapi.GetLoyaltyProgramResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/loyalty_getProgram.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, com.soltevio.eventapp.service.fourgsdto.oldapi.GetLoyaltyProgramResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the parsed merchant_getParameters.json regardless of the empty request, or null on a
     * read failure.
     */
    @Override
    public GetParametersResponse getParameters(EmptyRequest emptyRequest) throws EventAppRestClientException {
        GetParametersResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/merchant_getParameters.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, GetParametersResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This old-API overload, unlike getShops(long, long), returns data: the same
     * merchant_getShops.json for any request parameters.
     */
    @Override
    public com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsResponse getShops(GetShopsRequestParam getShopsRequestParam) {
        com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/merchant_getShops.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Parses merchant_merchant.json into the old-API Merchant class; see getMyMerchant() above for
     * the shared asset.
     */
    @Override
    public com.soltevio.eventapp.service.fourgsdto.oldapi.Merchant getMyMerchant(EmptyRequest emptyRequest) throws EventAppRestClientException {
        com.soltevio.eventapp.service.fourgsdto.oldapi.Merchant response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/merchant_merchant.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, com.soltevio.eventapp.service.fourgsdto.oldapi.Merchant.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Every created payment is the same parsed createPaymentTransaction.json, so the request's
     * amounts and references never appear in the result.
     */
    @Override
    public PaymentResponse createPaymentTransaction(PaymentRequest paymentRequest) throws EventAppRestClientException {
        PaymentResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/createPaymentTransaction.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, PaymentResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns paymentTransaction.json for any payment id, which is a different asset from the one
     * create returns.
     */
    @Override
    public PaymentResponse getPaymentTransaction(long paymentId) throws EventAppRestClientException {
        PaymentResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/paymentTransaction.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, PaymentResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reports the patch as applied with status 200 and reason "patched"; getPaymentTransaction
     * keeps returning its unchanged asset afterwards.
     */
    @Override
    public Response patchPaymentTransaction(String externalLocationId, PatchPaymentRequest patchPaymentRequest) throws EventAppRestClientException {
        List<Header> headers = new ArrayList<>();
        return new Response("www.test.com", 200, "patched", headers, null);
    }

    /**
     * The heartbeat device id is not used; the same activation list comes back for every device.
     */
    @Override
    public PointOfSaleActivationsResponse getPointOfSaleActivations(long heartBeatDeviceId) throws EventAppRestClientException {
        PointOfSaleActivationsResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/pointOfSaleActivations.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, PointOfSaleActivationsResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The hasActivation flag and shopId do not filter anything; the full pointOfSales.json content
     * is always returned.
     */
    @Override
    public PointOfSalesResponse getPointOfSales(boolean hasActivation, long shopId) throws EventAppRestClientException {
        PointOfSalesResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/pointOfSales.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, PointOfSalesResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns pointOfSaleById.json for any id, so the id on the result need not match the one
     * requested.
     */
    @Override
    public SaleResponse getPointOfSale(long pointOfSalesId) throws EventAppRestClientException {
        SaleResponse response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/pointOfSaleById.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, SaleResponse.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the parsed postPointOfSale.json, not an echo of the submitted activation request.
     */
    @Override
    public PointsOfSaleActivations postPointOfSaleActivations(PointOfSaleActivationsRequest pointOfSaleActivationsRequest) throws EventAppRestClientException {
        PointsOfSaleActivations response = null;
        try {
            InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/postPointOfSale.json");
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(inputStream);
            response = GsonInstrumentation.fromJson(gson, reader, PointsOfSaleActivations.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null for any query map.
     */
    @Override
    public ThirdPartyServiceResponse getMyActivations(Map<String, String> map) throws EventAppRestClientException {

        return null;
    }

    /**
     * Picks the redeemed-offer file from the map's "ofrValueUnitId" entry: "3" and "5" each select
     * their own asset. The map must contain that key, because calling equals on a missing value
     * throws NullPointerException.
     */
    @Override
    public OffersForUserResponse getRedeemedUserOffers(Map<String, String> map) throws EventAppRestClientException {
        OffersForUserResponse response = null;
        // The key is looked up again in the else-if branch; each lookup returns the same value
        // because the map is not changed here.
        if (map.get("ofrValueUnitId").equals("3")) {
            try {
                InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/redeemedUserOffersVikingDeals.json");
                Gson gson = new Gson();
                InputStreamReader reader = new InputStreamReader(inputStream);
                response = GsonInstrumentation.fromJson(gson, reader, OffersForUserResponse.class);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (map.get("ofrValueUnitId").equals("5")) {
            try {
                InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/redeemedUserOffersStudentDeals.json");
                Gson gson = new Gson();
                InputStreamReader reader = new InputStreamReader(inputStream);
                response = GsonInstrumentation.fromJson(gson, reader, OffersForUserResponse.class);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any unit id other than "3" or "5" skips both branches and returns null, as does a read
        // failure in either branch.
        return response;
    }

    /**
     * Uses the same "ofrValueUnitId" selection as getRedeemedUserOffers, including the requirement
     * that the key is present, but returns the offer catalogues instead of redeemed offers.
     */
    @Override
    public OfferResponse getOffersForUnitId(Map<String, String> map) throws EventAppRestClientException {
        OfferResponse response = null;

        // The "3" branch reads viking_deals_offers.json, the asset getOffers also reads. A change
        // to that file therefore affects both methods.
        if (map.get("ofrValueUnitId").equals("3")) {
            try {
                InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/viking_deals_offers.json");
                Gson gson = new Gson();
                InputStreamReader reader = new InputStreamReader(inputStream);
                response = GsonInstrumentation.fromJson(gson, reader, OfferResponse.class);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (map.get("ofrValueUnitId").equals("5")) {
            try {
                InputStream inputStream = EventAppApplication.getContext().getAssets().open("mock/student_deals_offers.json");
                Gson gson = new Gson();
                InputStreamReader reader = new InputStreamReader(inputStream);
                response = GsonInstrumentation.fromJson(gson, reader, OfferResponse.class);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null when the unit id matches neither branch or when the chosen asset cannot be read.
        return response;
    }
}
