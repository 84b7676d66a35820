package com.soltevio.eventapp.service.client.customer;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;

/**
 * Strategy pattern implementation for the selection of the client used to get customer information,
 * which can be at this moment :
 * - EventAppCustomerMockClient
 * - EventAppCustomerRestClient
 */
public class EventAppCustomerClientStrategy {
    /**
     * Created lazily once and then kept for the life of the process, so changing the mock flag
     * later has no effect.
     */
    private static EventAppCustomerClientInterface instance = null;

    /**
     * The check-then-assign has no synchronization, so two threads calling this at the same time
     * can each create a client.
     */
    public static EventAppCustomerClientInterface getInstance() {
        if (instance == null) {
            if (EventAppApplication.getContext().getResources().getBoolean(R.bool.USE_MOCK_SERVICE)) {
                instance = new EventAppCustomerMockClient();
            } else {
                instance = new EventAppCustomerRestClient();
            }
        }
        return instance;
    }

}
