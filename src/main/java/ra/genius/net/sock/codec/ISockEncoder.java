package ra.genius.net.sock.codec;

import java.io.DataOutputStream;

import ra.genius.net.GBean;

/**
 * Writes one command to the socket and gives the bean that the SEND handlers receive.
 */
public interface ISockEncoder {

	GBean encode(DataOutputStream out, GBean cmd) throws Exception;
}
