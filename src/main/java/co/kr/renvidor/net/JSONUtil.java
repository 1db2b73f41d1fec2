/*
 * Static helpers that read JSON values and return null or a default where org.json would throw a
 * JSONException. The getters that take a JSONObject also return the default for a null object or a
 * missing key, so callers can chain lookups on results that may be null.
 */
package co.kr.renvidor.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static JSONArray getArray(String data, String key) {
		JSONArray array = null;
		try {
			array = new JSONObject(data).getJSONArray(key);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	public static JSONArray getArray(String data) {
		JSONArray array = null;
		try {
			array = new JSONArray(data);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	public static JSONObject getObject(String data, String key) {
		JSONObject object = null;
		try {
			JSONObject returnObj = new JSONObject(data);
			object = returnObj.getJSONObject(key);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns null for a null or empty string without trying to parse it.
	 */
	public static JSONObject getObject(String data) {
		JSONObject object = null;
		if ((data != null) && (!"".equals(data))) {
			try {
				object = new JSONObject(data);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public static JSONObject getObject(JSONObject object, String key) {
		if (object == null) return null;
		JSONObject returnObject = null;
		try {
			returnObject = object.getJSONObject(key);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * A null or empty array, a position out of range and an entry that is not an object all give
	 * null. The last two cases are caught without printing anything.
	 */
	public static JSONObject getObject(JSONArray array, final int pos) {
		if (array == null) return null;
		if (array.length() == 0) return null;
		JSONObject object = null;
		try {
			object = array.getJSONObject(pos);
		}
		catch (JSONException e) {

		}
		return object;
	}

	/**
	 * A missing key returns null without printing. Only a value that is present but is not an
	 * array reaches the catch.
	 */
	public static JSONArray getArray(JSONObject object, String key) {
		if (object == null) return null;
		JSONArray array = null;
		try {
			if (object.has(key)) {
				array = object.getJSONArray(key);
			}
			else {
				return null;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Scans every entry and returns the rgrKey value of the last entry whose key value equals
	 * args, so a later match overrides an earlier one. No match gives an empty string, but a match
	 * that lacks rgrKey gives null. For example, entries {k:a, v:1} and {k:a, v:2} with key k,
	 * args a and rgrKey v return 2.
	 */
	public static String getString(JSONArray array, String key, String args, String rgrKey) {
		String rgrValue = "";
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = JSONUtil.getObject(array, i);
				if (JSONUtil.getString(object, key, "").equals(args)) {
					rgrValue = JSONUtil.getString(object, rgrKey);
				}
			}
		}
		return rgrValue;
	}

	/**
	 * Returns the value from the first entry that has key, or an empty string if no entry has it.
	 */
	public static String getString(JSONArray array, final String key) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = JSONUtil.getObject(array, i);
				if (object != null && object.has(key)) {
					return JSONUtil.getString(object, key);
				}
			}
		}
		return "";
	}

	public static String getString(JSONObject object, final String key) {
		return JSONUtil.getString(object, key, null);
	}

	/**
	 * Turns each <br /> into a newline and turns a value whose whole text is null into an empty
	 * string. A missing key gives defaultValue, and the two-argument form passes null as that
	 * default.
	 */
	public static String getString(JSONObject object, final String key, final String defaultValue) {
		if (object != null && object.has(key)) {
			String value = "";
			try {
				value = object.getString(key);

				value = value.replaceAll("<br />", "\n");
				value = value.replaceAll("^null$", "");
				return value;

			}
			catch (JSONException e) {
				e.printStackTrace();
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static int getInteger(JSONObject object, final String key, final int defaultValue) {
		if (object != null && object.has(key)) {
			try {
				return object.getInt(key);
			}
			catch (JSONException e) {
				e.printStackTrace();
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Unlike the three-argument form, falls back to 0 when the key is missing or unreadable.
	 */
	public static int getInteger(JSONObject object, final String key) {
		if (object != null && object.has(key)) {
			try {
				return object.getInt(key);
			}
			catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	public static boolean getBoolean(JSONObject object, final String key) {
		if (object != null && object.has(key)) {
			try {
				return object.getBoolean(key);
			}
			catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Falls back to -1 when the key is missing or unreadable.
	 */
	public static long getLong(JSONObject object, final String key) {
		return JSONUtil.getLong(object, key, -1);
	}

	public static long getLong(JSONObject object, final String key, final long defaultValue) {
		if (object != null && object.has(key)) {
			try {
				return object.getLong(key);
			}
			catch (JSONException e) {
				e.printStackTrace();
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Returns -1 both when the key is missing and when the value cannot be read as a double.
	 */
	public static double getDouble(JSONObject object, final String key) {
		if (object != null && object.has(key)) {
			try {
				return object.getDouble(key);
			}
			catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns the raw value, or null when the object or key is missing or the lookup fails.
	 */
	public static Object get(JSONObject object, final String key) {
		if (object != null && object.has(key)) {
			try {
				return object.get(key);
			}
			catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public static boolean has(JSONObject object, final String key) {
		if (object != null) {
			return object.has(key);
		}
		return false;
	}

}
