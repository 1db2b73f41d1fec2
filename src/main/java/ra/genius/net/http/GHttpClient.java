package ra.genius.net.http;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

import ra.genius.net.GBean;
import ra.genius.net.GLog;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * POSTs its parameters to one URI, as multipart when a File is among them. The decoder turns the
 * answer into a GBean, which the handlers then receive in the order added, on the thread whose
 * Looper made the client. A transport error reaches them as a GBean holding the exception.
 */
public class GHttpClient {

	private static final String CHARSET = "UTF-8";

	private String mUri;

	private ArrayList<String> mKeys = new ArrayList<String>();

	private ArrayList<Object> mValues = new ArrayList<Object>();

	private IHttpDecoder mDecoder;

	private ArrayList<IHttpHandler> mHandlerList = new ArrayList<IHttpHandler>();

	private Handler mHandler = new Handler();

	private volatile PostMethod mMethod;

	private volatile boolean isCancelled = false;

	public GHttpClient setUri(String uri) {
		mUri = uri;
		return this;
	}

	public GHttpClient addParameter(String key, Object value) {
		mKeys.add(key);
		mValues.add(value);
		return this;
	}

	public GHttpClient setDecoder(IHttpDecoder decoder) {
		mDecoder = decoder;
		return this;
	}

	public GHttpClient addHandler(IHttpHandler handler) {
		mHandlerList.add(handler);
		return this;
	}

	public void excute() {
		GBean bean;
		PostMethod method = new PostMethod(mUri);
		mMethod = method;
		try {
			if (hasFile()) {
				Part[] parts = new Part[mKeys.size()];
				for (int i = 0; i < parts.length; i++) {
					Object value = mValues.get(i);
					if (value instanceof File) {
						parts[i] = new FilePart(mKeys.get(i), (File) value);
					} else {
						parts[i] = new StringPart(mKeys.get(i), String.valueOf(value), CHARSET);
					}
				}
				method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
			} else {
				method.getParams().setContentCharset(CHARSET);
				for (int i = 0; i < mKeys.size(); i++) {
					method.addParameter(mKeys.get(i), String.valueOf(mValues.get(i)));
				}
			}
			HttpClient http = new HttpClient();
			http.executeMethod(method);
			String body = method.getResponseBodyAsString();
			bean = mDecoder.decode(body, http.getState().getCookies());
		} catch (Exception e) {
			GLog.e("GHttpClient -> " + mUri, e);
			bean = new GBean();
			bean.putException(e);
		} finally {
			method.releaseConnection();
		}

		final GBean result = bean;
		mHandler.post(new Runnable() {
			public void run() {
				if (isCancelled) return;
				GBean parameter = result;
				// Each handler passes its result on to the next; a null result ends the chain
				for (int i = 0; i < mHandlerList.size(); i++) {
					if (parameter == null) break;
					parameter = mHandlerList.get(i).handle(parameter);
				}
			}
		});
	}

	private boolean hasFile() {
		for (Object value : mValues) {
			if (value instanceof File) return true;
		}
		return false;
	}

	/**
	 * Aborts the request; no handler runs for it afterwards.
	 */
	public void cancel() {
		isCancelled = true;
		PostMethod method = mMethod;
		if (method != null) method.abort();
	}
}
