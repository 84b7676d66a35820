/*
 * Sends non-fatal reports to Crashlytics, first tagging them with the merchant as the user and
 * with customer and merchant ids and emails read from shared preferences. Both methods set these
 * keys before logging, so each report carries the values current at that moment.
 */
package com.soltevio.eventapp.utils;

import com.crashlytics.android.Crashlytics;
import com.squareup.leakcanary.AnalysisResult;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;

import retrofit.RetrofitError;

public class CrashlyticsUtils {
		public static void logException(Throwable exception)
		{
			// A null throwable is ignored and no keys are changed.
			if(exception != null)
			{
				Crashlytics.setUserEmail(EventAppMerchantSharedPreferences.getEmail());
				Crashlytics.setUserIdentifier("" + EventAppMerchantSharedPreferences.getMerchantId());
				
				Crashlytics.setString("user_id", "" + EventAppCustomerSharedPreferences.getUserId());
				Crashlytics.setString("user_mail", EventAppCustomerSharedPreferences.getEmail());
				Crashlytics.setString("merchant_id", "" + EventAppMerchantSharedPreferences.getMerchantId());
				Crashlytics.setString("merchant_mail", EventAppMerchantSharedPreferences.getEmail());
				
				// url_called is set from either exception type that carries a URL; a null
				// RetrofitError URL leaves any earlier value of the key in place.
				if(exception instanceof RetrofitError)
				{
					String urlCalled = ((RetrofitError) exception).getUrl();
					if(urlCalled != null)
					{
						Crashlytics.setString("url_called", urlCalled);
					}
				}
				if(exception instanceof EventAppRestClientException)
				{
					Crashlytics.setString("url_called", ((EventAppRestClientException) exception).getURLCalled());
				}
				
				Crashlytics.logException(exception);
			}
		}
		
		public static void logMemoryLeak(AnalysisResult analysisResult) {

			Crashlytics.setUserEmail(EventAppMerchantSharedPreferences.getEmail());
			Crashlytics.setUserIdentifier("" + EventAppMerchantSharedPreferences.getMerchantId());
			
			Crashlytics.setString("user_id", "" + EventAppCustomerSharedPreferences.getUserId());
			Crashlytics.setString("user_mail", EventAppCustomerSharedPreferences.getEmail());
			Crashlytics.setString("merchant_id", "" + EventAppMerchantSharedPreferences.getMerchantId());
			Crashlytics.setString("merchant_mail", EventAppMerchantSharedPreferences.getEmail());
			
			// The leak trace goes into the log, and a synthetic exception is logged so the leak
			// shows up as a non-fatal report with that log attached.
			Crashlytics.log("Memory leak found :" + analysisResult.leakTrace.toString());
			Crashlytics.logException(new Exception("Memory Leak Found"));
		}
}
