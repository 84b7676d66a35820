/*
 * The customer client is checked first: a wrong password must throw a bad-request exception, the
 * right one yields a token, and once stored in the customer preferences the token serves the user
 * lookup. For the heartbeat client, a merchant token and spot are stored in the merchant
 * preferences. A device is then absent before it is posted and, once posted, returned with the
 * same pk and Android id.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.soltevio.eventapp.service.client.customer.EventAppCustomerClientInterface;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerClientStrategy;
import com.soltevio.eventapp.service.client.heartbeat.EventAppHeartbeatClientInterface;
import com.soltevio.eventapp.service.client.heartbeat.EventAppHeartbeatClientStrategy;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.exception.EventAppRestClientBadRequestException;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import org.junit.Test;

/** The customer and heartbeat REST clients against the backend replacement. */
public class RestClientsTest extends TillTestBase {

    @Test
    public void customerAndHeartbeatClientsTalkToTheBackend() throws Exception {
        EventAppCustomerClientInterface customer = EventAppCustomerClientStrategy.getInstance();
        assertThrows(EventAppRestClientBadRequestException.class, () -> customer.obtainTokenFromLogin("anna@example.org", "wrong"));
        // The token is stored before getMyUser is called, and that call is expected to return the
        // signed-in user.
        EventAppCustomerSharedPreferences.setTokenProperties(customer.obtainTokenFromLogin("anna@example.org", "anna1234"));
        assertEquals("Anna", customer.getMyUser().getFirstName());

        EventAppMerchantSharedPreferences.setTokenProperties(EventAppMerchantClientStrategy.getInstance().getToken(BOOKSHOP_CARD));
        // The bookshop's only spot, 21, is selected along with its token before any heartbeat
        // call.
        EventAppMerchantSharedPreferences.setMerchantSelectedSpotId(21);
        EventAppHeartbeatClientInterface heartbeat = EventAppHeartbeatClientStrategy.getInstance();
        // An unknown device comes back as null rather than as an exception.
        assertNull(heartbeat.getHeartBeatDevice("tablet-1"));
        long pk = heartbeat.postHeartBeatDevice("tablet-1").pk;
        HeartbeatDeviceResponse device = heartbeat.getHeartBeatDevice("tablet-1");
        assertEquals(pk, device.pk);
        assertEquals("tablet-1", device.androidId);
    }
}
