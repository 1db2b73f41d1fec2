package ra.genius.net.http.handler;

import ra.genius.net.GBean;

/**
 * One link of a client's handler chain; a null result ends the chain.
 */
public interface IHttpHandler {

	GBean handle(GBean parameter);
}
