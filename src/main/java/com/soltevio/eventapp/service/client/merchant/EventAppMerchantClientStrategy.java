/*
 * Lazily creates one shared merchant client, mock or REST, from the same USE_MOCK_SERVICE resource
 * that the heartbeat strategy reads, so both factories pick the same mode; the first call fixes
 * the choice.
 */
package com.soltevio.eventapp.service.client.merchant;

import android.content.Context;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;

public class EventAppMerchantClientStrategy {
	
	private static EventAppMerchantClientInterface instance = null;
	
	public static EventAppMerchantClientInterface getInstance() {
		if (instance == null) {
			Context context = EventAppApplication.getContext();
			if (context.getResources().getBoolean(R.bool.USE_MOCK_SERVICE)) {
				instance = new EventAppMerchantMockClient();
			} else {
				instance = new EventAppMerchantRestClient();
			}
		}
		return instance;
	}
}
