/*
 * Lazily builds one process-wide heartbeat client, choosing the mock or the REST implementation
 * from the USE_MOCK_SERVICE boolean resource; the first call fixes that choice and every later
 * call returns the same object.
 */
package com.soltevio.eventapp.service.client.heartbeat;

import android.content.Context;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;

public class EventAppHeartbeatClientStrategy {
	
	private static EventAppHeartbeatClientInterface instance = null;
	
	public static EventAppHeartbeatClientInterface getInstance() {
		if (instance == null) {
			Context context = EventAppApplication.getContext();
			if (context.getResources().getBoolean(R.bool.USE_MOCK_SERVICE)) {
				instance = new EventAppHeartbeatMockClient();
			} else {
				instance = new EventAppHeartbeatRestClient();
			}
		}
		return instance;
	}

}
