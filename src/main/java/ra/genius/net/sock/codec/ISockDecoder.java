package ra.genius.net.sock.codec;

import java.io.DataInputStream;

import ra.genius.net.GBean;

/**
 * Reads one message from the socket; blocks until it has arrived.
 */
public interface ISockDecoder {

	GBean decode(DataInputStream in) throws Exception;
}
