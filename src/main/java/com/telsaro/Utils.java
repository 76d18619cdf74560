/*
 * Static helpers that read JSON assets through the current AppActivity and convert between JSON
 * objects and string maps. The project.json readers load and parse the file again on each call.
 * Read and parse errors become RuntimeExceptions.
 */
package com.telsaro;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	public static final String SOURCE_AMAZON = "amazon";
	public static final String SOURCE_ANDROID = "android";

	/**
	 * getString turns non-string values into text, so {"a":1} gives a mapped to "1". Invalid JSON
	 * throws JSONException to the caller.
	 */
	public static HashMap<String,String> convertJsonToMap(String jsonString) throws JSONException {
		Log.d(TAG, "convertJsonToMap "+ jsonString);
		JSONObject dstObj = new JSONObject(jsonString);
		HashMap<String,String> dst = new HashMap<String,String>();
		for(Iterator<String> it = dstObj.keys(); it.hasNext();){
			String key = it.next();
			String value = dstObj.getString(key);
			dst.put(key, value);
		}
		return dst;
	}

    /**
     * A JSONException for one entry is logged and that entry is skipped, so the result can hold
     * fewer keys than the map.
     */
    public static JSONObject convertMapToJson(Map<String,String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.d(TAG, "convertMapToJson error " + e.getMessage(), e);
            }
        }
        return json;
    }

	public static String loadConfigFile(String fileName) {
		String json = null;
		try {
			// Depends on AppActivity having set its instance, which AppActivity does before its
			// first call here.
			AppActivity activity = AppActivity.getInstance();
			InputStream is = activity.getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		}
		catch(IOException ex)
		{
			throw new RuntimeException("Error loading " + fileName, ex);
		}

		return json;
	}

	public static String loadSDKBoxConfig() {
		return loadConfigFile("res/sdkbox_config.json");
	}

	public static String loadProjectJson() {
		return loadConfigFile("project.json");
	}

	/**
	 * getString throws when "source" is absent, so project.json must define it. AppActivity
	 * compares the result with SOURCE_AMAZON.
	 */
	public static String getSource() {
		String projectJson = Utils.loadProjectJson();
		try {
			JSONObject obj = new JSONObject(projectJson);
			return obj.getString("source");
		} catch(JSONException ex) {
			throw new RuntimeException("Error parse source", ex);
		}
	}

	public static String getExternalIndexHtml() {
		String projectJson = Utils.loadProjectJson();
		try {
			JSONObject obj = new JSONObject(projectJson);
			if (obj.has("externalIndexHtml")) {

				String externalIndexHtml = obj.getString("externalIndexHtml");
                // The current time in milliseconds is added as a _t query parameter, so a value
                // ending in index.html becomes index.html?_t= followed by that count, and each
                // call returns a different URL.
                externalIndexHtml += "?_t="+System.currentTimeMillis();

				return externalIndexHtml;
			}
			return null;
		} catch(JSONException ex) {
			throw new RuntimeException("Error parse source", ex);
		}
	}

}
