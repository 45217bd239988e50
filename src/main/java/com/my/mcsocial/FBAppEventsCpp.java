/*
 * Static bridge for Facebook app events. onActivityCreate must run before any event method,
 * because it creates the one shared logger they all use. The start and stop hooks mark the app
 * active or inactive under the configured app id. The custom events merge a string map and an
 * integer map into one Bundle before logging.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

import org.cocos2dx.lua.FlavorConfig;

public class FBAppEventsCpp {
	/**
	 * Holds null until onActivityCreate assigns it, and is replaced on each later onActivityCreate
	 * call.
	 */
	private static AppEventsLogger mLogger;

	public static void onActivityCreate(Activity context) {
		MCSFacebook.instance();
		mLogger = AppEventsLogger.newLogger(context);
	}
	
	public static void onActivityStart(Activity context) {
		AppEventsLogger.activateApp(context, FlavorConfig.FB_APP_ID);	
	}
	
	public static void onActivityStop(Activity context) {
		AppEventsLogger.deactivateApp(context, FlavorConfig.FB_APP_ID);
	}
	
	public static void purchaseCompleted() {
		mLogger.logEvent("fb_mobile_purchase");	
	}
	
	public static void customEvent(String eventName, Map<String, String> stringParams, Map<String, Integer> numberParams) {
		Bundle bundle = mapToBundle(stringParams);
		// putAll runs after the string entries are copied, so a key present in both maps keeps the
		// integer value.
		bundle.putAll(mapToBundle(numberParams));
		mLogger.logEvent(eventName, bundle);
	}
	
	public static void customEvent(String eventName, double valueToSum, Map<String, String> stringParams, Map<String, Integer> numberParams) {
		Bundle bundle = mapToBundle(stringParams);
		bundle.putAll(mapToBundle(numberParams));
		mLogger.logEvent(eventName, valueToSum, bundle);
	}
	
    private static Bundle mapToBundle(Map<String, ?> map) {
		Bundle res = new Bundle();
		if (map != null) {
			for (Map.Entry<String, ?> item : map.entrySet()) {
				// Only Integer and String values are copied; other value types are skipped, and a
				// null map yields an empty Bundle.
				if (item.getValue() instanceof Integer) {
					res.putInt(item.getKey(), (Integer) item.getValue());
				} else if (item.getValue() instanceof String) {
					res.putString(item.getKey(), (String) item.getValue());
				}
			}
		}
		return res;
    }
}
