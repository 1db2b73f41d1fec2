package ra.genius.net.sock.handler;

import ra.genius.net.GBean;

/**
 * One link of GSockClient's handler chain, called with the event code; a null result ends the
 * chain.
 */
public interface ISockHandler {

	GBean handle(int code, GBean bean);
}
