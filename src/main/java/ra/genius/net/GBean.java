package ra.genius.net;

import java.util.HashMap;

/**
 * Keyed values passed between a client, its decoder and its handlers, with a slot for the
 * exception that ended a request.
 */
public class GBean {

	private HashMap<String, Object> mValues = new HashMap<String, Object>();

	private Exception mException;

	public void put(String key, Object value) {
		mValues.put(key, value);
	}

	public Object get(String key) {
		return mValues.get(key);
	}

	public void putException(Exception e) {
		mException = e;
	}

	public Exception getException() {
		return mException;
	}
}
