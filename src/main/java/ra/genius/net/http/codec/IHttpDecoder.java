package ra.genius.net.http.codec;

import org.apache.commons.httpclient.Cookie;

import ra.genius.net.GBean;

/**
 * Turns a response body and the client's cookies into the bean the handlers receive.
 */
public interface IHttpDecoder {

	GBean decode(String body, Cookie[] cookies);
}
