/*
 * Wraps MCSFacebook gift and request calls behind a login check. Each method answers
 * MCSNotLoggedInException at once when the singleton is not logged in. Otherwise it forwards the
 * call and relays the outcome to the caller's callback. checkGifts and deleteRequest wrap errors
 * in a new MCSocialException, while sendGift passes them through unchanged.
 */
package com.my.mcsocial;

import java.util.Arrays;

class FacebookHelper {

	static final int TIMEOUT_ERROR_CODE = -1001;

	static final String FB_API_VERSION = "v2.2";

	interface CheckGiftCallback {
		void onSuccess(String checkGiftId);
		void onError(MCSocialException ex);
	}

	interface DeleteRequestCallback {
		void onSuccess(String requestId);
		void onError(MCSocialException ex);
	}

	static void checkGifts(final CheckGiftCallback callback) {
		if (MCSFacebook.instance().isLoggedIn()) {
			MCSFacebook.instance().checkGifts(new MCSocial.GiftCheckCallback() {
				@Override
				public void onSuccess(String checkGiftId) {
					callback.onSuccess(checkGiftId);
				}

				@Override
				public void onError(MCSocialException ex) {
					callback.onError(new MCSocialException(ex));
				}
			});
		} else {
			callback.onError(new MCSNotLoggedInException());
		}
	}

	static void sendGift(MCSOpenGraphRequest openGraphRequest, final MCSocial.GiftCallback callback) {
		if (MCSFacebook.instance().isLoggedIn()) {
			MCSGift gift = new MCSGift();
			// The title, message, objectId and userIds values are read from the request params as
			// Strings, so each must be stored there as a String or the cast fails.
			gift.setTitle((String) openGraphRequest.getParams().get("title"));
			gift.setMessage((String) openGraphRequest.getParams().get("message"));
			gift.setObjectId((String) openGraphRequest.getParams().get("objectId"));
			String rawIds = (String) openGraphRequest.getParams().get("userIds");
			// The ids are split on commas with no trimming, so "12,34" gives "12" and "34", while
			// "12, 34" keeps the leading space in " 34".
			String[] userIds = rawIds.split(",");
			gift.toUsers(Arrays.asList(userIds));
			MCSFacebook.instance().sendGift(gift, new MCSocial.GiftCallback() {
				public void onSuccess(MCSGift mcsGift) {
					callback.onSuccess(mcsGift);
				}

				public void onError(MCSocialException ex) {
					callback.onError(ex);
				}
			});
		} else {
			callback.onError(new MCSNotLoggedInException());
		}
	}

	static void deleteRequest(final String requestId, final DeleteRequestCallback callback) {
		if (MCSFacebook.instance().isLoggedIn()) {
			MCSFacebook.instance().deleteRequestByRequestId(requestId, new MCSocial.DeleteRequestCallback() {
				@Override
				public void onSuccess(String userId) {
					// Reports the requestId the caller passed in, not the value the inner callback
					// receives.
					callback.onSuccess(requestId);
				}

				@Override
				public void onError(MCSocialException ex) {
					callback.onError(new MCSocialException(ex));
				}
			});
		} else {
			callback.onError(new MCSNotLoggedInException());
		}
	}
}
