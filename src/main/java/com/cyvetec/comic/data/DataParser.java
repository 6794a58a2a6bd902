/*
 * Turns a timeline polling reply in JSON into a TimelinePollingResponse. Both public entry points
 * share one parser and differ only in the data key that holds the unread count. The parser reads
 * the status code first and fills the unread count and the optional reply only when that code is
 * 200; any other code yields a response that carries just the code.
 */
package com.cyvetec.comic.data;

import android.util.Log;

import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

	private static final String TAG = "KKMH" + DataParser.class.getSimpleName();
	
	private static int getInternalCode(final JSONObject jsonObj) {
		// Stays -1 when "code" is absent or not an int, which never matches 200, so the data block
		// is then skipped.
		int code = -1;
		try {
			code = jsonObj.getInt("code");
		} catch (JSONException e) {
			Log.e(TAG, "[getInternalCode] failed : " + e.toString());
		}
		return code;
	}
	
	private static TimelinePollingResponse getPollingResponse(final JSONObject jsonObj, final String unreadKey) {
		if (jsonObj == null) {
			Log.e(TAG, "[getPollingResponse] Json obj null.");
			return null;
		}
		
		TimelinePollingResponse pollingResp = new TimelinePollingResponse();
		
		pollingResp.internalCode = getInternalCode(jsonObj);
		if (pollingResp.internalCode == 200) {
			JSONObject dataObj = null;
			// A JSONException part-way keeps the fields already set, e.g. unread filled but reply
			// left unset when "reply" lacks "message"; Reply is an inner class, so it is built
			// through its response instance.
			try {
				dataObj = jsonObj.getJSONObject("data");
				if (dataObj != null) {
					pollingResp.unread = dataObj.getInt(unreadKey);
					if (dataObj.has("reply")) {
						JSONObject replyObj = dataObj.getJSONObject("reply");
						if (replyObj != null) {
							TimelinePollingResponse.Reply reply = pollingResp.new Reply();
							reply.message = replyObj.getString("message");
							reply.unread = replyObj.getInt("unread");
							pollingResp.reply = reply;
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "[getPollingResponse] failed : " + e.toString());
			}
		}
		
		return pollingResp;
	}
	
	public static TimelinePollingResponse getFavouritePollingResponse(final JSONObject jsonObj) {
		return getPollingResponse(jsonObj, "favourite_unread");
	}
	
	public static TimelinePollingResponse getFollowingPollingResponse(final JSONObject jsonObj) {
		return getPollingResponse(jsonObj, "following_unread");
	}
}
