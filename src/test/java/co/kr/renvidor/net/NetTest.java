/*
 * Tests the networking layer built on the ra.genius library. It covers GPClient and GFailedExecute
 * turning connection failures into user messages, GHttpClient running its handler chain, GExecutor
 * cancelling an earlier request, and JSONDecoder and JSONUtil parsing. It also covers
 * GSockClient's connect, send, receive and disconnect events. Results come back through the main
 * looper, so waitUntil keeps idling it while polling. HTTP tests talk to the upload server stub at
 * the server.url property; socket tests use a local ServerSocket as the peer.
 */
package co.kr.renvidor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.GHttpClient;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;
import ra.genius.net.sock.GSockClient;
import ra.genius.net.sock.codec.ISockDecoder;
import ra.genius.net.sock.codec.ISockEncoder;
import ra.genius.net.sock.handler.ISockHandler;
import stub.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s in all, idling the main looper each
     * round so callbacks posted there can run. On timeout it returns quietly and leaves the
     * failure to the asserts that follow.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Builds a bean carrying only an exception, the input GFailedExecute inspects to pick its
     * message.
     */
    static GBean failure(Exception e) {
        GBean bean = new GBean();
        bean.putException(e);
        return bean;
    }

    /**
     * Records each bean and returns it unchanged, so the handler chain continues past it.
     */
    static class Recorder implements IHttpHandler {
        final List<GBean> seen = new ArrayList<>();

        public GBean handle(GBean parameter) {
            seen.add(parameter);
            return parameter;
        }
    }

    /**
     * Stores the raw response text under "body" and ignores cookies.
     */
    static final IHttpDecoder BODY = new IHttpDecoder() {
        public GBean decode(String body, Cookie[] cookies) {
            GBean bean = new GBean();
            bean.put("body", body);
            return bean;
        }
    };

    @Test
    public void serverDownShowsNetworkToastAndClosesProgress() throws Exception {
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so the connect is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GPClient client = new GPClient(activity);
        client.setUri("http://127.0.0.1:" + closed.getLocalPort() + "/proc/action_upok.php");
        // addProgress creates a progress dialog and shows it at once, as the assert below
        // confirms.
        client.addProgress();
        client.addParameter("code", "free");
        client.setDecoder(BODY);
        final String[] message = new String[1];
        // GFailedExecute is given the progress dialog so it can dismiss it on failure. It fills
        // ERROR_MESSAGE before calling failedExecute.
        client.addHandler(new GFailedExecute(client.getProgress()) {
            public void failedExecute(GBean parameter) {
                message[0] = (String) parameter.get(GConstants.ERROR_MESSAGE);
            }
        });
        // Registered after the failure handler; its empty list later proves the chain stopped at
        // the failure.
        Recorder after = new Recorder();
        client.addHandler(after);
        assertTrue(client.getProgress().isShowing());

        GExecutor.getInstance().cancelAndExecute(client);
        waitUntil(() -> message[0] != null);
        assertEquals("네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.", message[0]);
        assertFalse(client.getProgress().isShowing());
        assertTrue(after.seen.isEmpty());
    }

    @Test
    public void failedExecuteNamesTheCause() {
        final List<String> messages = new ArrayList<>();
        GFailedExecute handler = new GFailedExecute(null) {
            public void failedExecute(GBean parameter) {
                messages.add((String) parameter.get(GConstants.ERROR_MESSAGE));
            }
        };
        String off = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
        String unstable = "네트워크가 불안정합니다.";
        // A failure returns null, which ends the chain. An unknown host and an unreachable network
        // both give the off message; a connection reset or any other IOException gives the
        // unstable one.
        assertNull(handler.handle(failure(new UnknownHostException("m.carboard.example"))));
        handler.handle(failure(new SocketException("Network is unreachable")));
        handler.handle(failure(new SocketException("Connection reset")));
        handler.handle(failure(new IOException("timeout")));
        assertEquals(List.of(off, off, unstable, unstable), messages);

        // A bean with no exception comes back as the same object and adds no message.
        GBean ok = new GBean();
        assertSame(ok, handler.handle(ok));
        assertEquals(4, messages.size());
    }

    @Test
    public void handlersRunInOrderOnTheMainThreadUntilOneReturnsNull() throws Exception {
        UploadServer.start();
        GHttpClient client = new GHttpClient().setUri(System.getProperty("server.url") + "/proc/action_upok.php")
                .addParameter("code", "free").addParameter("mktime", "1700000000");
        client.setDecoder(BODY);
        final List<String> order = new ArrayList<>();
        Recorder first = new Recorder();
        client.addHandler(first);
        // This handler notes which thread runs it and returns null, which stops the chain before
        // the last recorder.
        client.addHandler(new IHttpHandler() {
            public GBean handle(GBean parameter) {
                order.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other");
                return null;
            }
        });
        Recorder last = new Recorder();
        client.addHandler(last);

        GExecutor.getInstance().cancelAndExecute(client);
        waitUntil(() -> !order.isEmpty());
        assertEquals(List.of("main"), order);
        // The stub answers a request without a file part with a small script page, which BODY
        // stores unparsed.
        assertEquals("<script language=\"javascript\">alert(\"업로드할 사진이 없습니다.\");</script>",
                first.seen.get(0).get("body"));
        assertTrue(last.seen.isEmpty());
    }

    @Test
    public void executorCancelsTheRequestItStartedBefore() throws Exception {
        UploadServer server = UploadServer.start();
        File photo = File.createTempFile("photo", ".jpg");
        Recorder old = new Recorder();
        Recorder current = new Recorder();
        // A 500 ms reply delay keeps the first upload in flight when the second is submitted 100
        // ms later, so cancelAndExecute has a running request to cancel.
        server.answerDelayMillis = 500;
        try {
            for (Recorder recorder : List.of(old, current)) {
                GHttpClient client = new GHttpClient().setUri(System.getProperty("server.url") + "/proc/action_upok.php")
                        .addParameter("code", "free").addParameter("mktime", "1").addParameter("subfile[]", photo);
                client.setDecoder(BODY);
                client.addHandler(recorder);
                GExecutor.getInstance().cancelAndExecute(client);
                Thread.sleep(100);
            }
            waitUntil(() -> !current.seen.isEmpty());
            // After the current reply arrives, the test waits past the old request's delay and
            // idles once more, so a late reply from the cancelled request would have been
            // recorded.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Resetting in finally keeps the delay from outlasting this test even when the loop
            // throws.
            server.answerDelayMillis = 0;
        }
        assertTrue(old.seen.isEmpty());
        String body = (String) current.seen.get(0).get("body");
        assertEquals(photo.getName(), new JSONArray(body).getJSONObject(0).getString("ofileName"));
    }

    @Test
    public void jsonDecoderFillsItsBeanByType() {
        // returnMessage carries an HTML line break, which the decoder turns into a newline.
        String json = "{\"returnCode\":1,\"returnMessage\":\"a<br />b\",\"totalCount\":2,"
                + "\"entity\":[{\"id\":1},{\"id\":2}]}";
        // TYPE_ARRAY keeps entity as a JSONArray and stores the whole document as RESPONSE_DATA.
        GBean array = new JSONDecoder(GConstants.TYPE_ARRAY).decode(json, new Cookie[0]);
        assertEquals(1, array.get(GConstants.RETURN_CODE));
        assertEquals("a\nb", array.get(GConstants.RETURN_MESSAGE));
        assertEquals(2, ((JSONArray) array.get(GConstants.RESULT_ENTITY)).length());
        assertEquals(2, array.get(GConstants.TOTAL_COUNT));
        assertTrue(array.get(GConstants.RESPONSE_DATA) instanceof JSONObject);

        GBean object = new JSONDecoder(GConstants.TYPE_OBJECT).decode("{\"entity\":{\"id\":3}}", null);
        // A missing returnCode defaults to -99999; a missing totalCount, as checked below,
        // defaults to -9999.
        assertEquals(-99999, object.get(GConstants.RETURN_CODE));
        assertEquals(3, ((JSONObject) object.get(GConstants.RESULT_ENTITY)).optInt("id"));

        GBean string = new JSONDecoder(GConstants.TYPE_STRING).decode("{\"entity\":\"null\"}", null);
        // Under TYPE_STRING, an entity holding the text "null" becomes an empty string.
        assertEquals("", string.get(GConstants.RESULT_ENTITY));
        assertEquals(-9999, new JSONDecoder(GConstants.TYPE_ARRAY).decode("{}", null).get(GConstants.TOTAL_COUNT));

        // A top-level array cannot be read as an object, so the decoder records the exception and
        // leaves the fields unset.
        GBean broken = new JSONDecoder(GConstants.TYPE_OBJECT).decode("[1]", null);
        assertTrue(broken.getException() != null);
        assertNull(broken.get(GConstants.RETURN_CODE));
    }

    @Test
    public void jsonUtilIsLenient() throws Exception {
        // Rows are searched by a key's value. The last matching row wins, a match lacking the
        // wanted field gives null, and no match at all gives an empty string.
        JSONArray rows = new JSONArray("[{\"k\":\"a\",\"v\":\"1\"},{\"k\":\"b\"},{\"k\":\"a\",\"v\":\"3\"}]");
        assertEquals("3", JSONUtil.getString(rows, "k", "a", "v"));
        assertNull(JSONUtil.getString(rows, "k", "b", "v"));
        assertEquals("", JSONUtil.getString(rows, "k", "c", "v"));
        // The two-argument form reads the field from the first row.
        assertEquals("1", JSONUtil.getString(rows, "v"));
        // An index past the end of the array gives null instead of throwing.
        assertNull(JSONUtil.getObject(rows, 5));
        assertNull(JSONUtil.getObject((String) null));
        assertNull(JSONUtil.getArray(new JSONObject("{}"), "list"));
        JSONObject row = new JSONObject("{\"n\":\"x\",\"b\":true,\"s\":\"nullable\"}");
        // The number getters fall back instead of throwing. A non-numeric int reads 0, a missing
        // int reads the given default, and a missing long or a non-numeric double reads -1.
        assertEquals(0, JSONUtil.getInteger(row, "n"));
        assertEquals(7, JSONUtil.getInteger(row, "missing", 7));
        assertEquals(-1, JSONUtil.getLong(row, "missing"));
        assertEquals(-1, JSONUtil.getDouble(row, "n"), 0);
        assertTrue(JSONUtil.getBoolean(row, "b"));
        // A string that merely starts with "null" is returned as it is.
        assertEquals("nullable", JSONUtil.getString(row, "s"));
    }

    /** A client that sends and reads UTF strings and records what its handler is told. */
    static GSockClient textClient(final List<Integer> events, final List<Object> received, final CountDownLatch sent) {
        GSockClient client = new GSockClient();
        // Each message is one writeUTF frame, a two-byte length followed by modified UTF-8, so the
        // peer's readUTF reads whole strings.
        client.setEncoder(new ISockEncoder() {
            public GBean encode(DataOutputStream out, GBean cmd) throws Exception {
                out.writeUTF((String) cmd.get("text"));
                out.flush();
                return cmd;
            }
        }).setDecoder(new ISockDecoder() {
            public GBean decode(DataInputStream in) throws Exception {
                GBean bean = new GBean();
                bean.put("text", in.readUTF());
                return bean;
            }
        }).addHandler(new ISockHandler() {
            // Logs every event code, releases the latch on SEND and keeps the text of each
            // RECEIVE.
            public GBean handle(int code, GBean bean) {
                events.add(code);
                if (code == GSockClient.SEND) sent.countDown();
                if (code == GSockClient.RECEIVE) received.add(bean.get("text"));
                return bean;
            }
        });
        return client;
    }

    @Test
    public void sockClientConnectsSendsReceivesAndSeesTheServerClose() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final CountDownLatch sent = new CountDownLatch(1);
        // The peer echoes one string with a prefix and closes only after the send is reported, so
        // DISCONNECTED must come after SEND.
        Thread peer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                new DataOutputStream(socket.getOutputStream()).writeUTF("echo:" + in.readUTF());
                sent.await(5, TimeUnit.SECONDS); // the server closes once the send is reported
            } catch (IOException | InterruptedException ignored) {
            }
        });
        peer.start();

        final List<Integer> events = new ArrayList<>();
        final List<Object> received = new ArrayList<>();
        GSockClient client = textClient(events, received, sent);
        client.connect("127.0.0.1", server.getLocalPort());
        waitUntil(() -> events.contains(GSockClient.CONNECTED));
        assertTrue(client.isConnected());
        GBean cmd = new GBean();
        cmd.put("text", "hello");
        client.send(cmd);
        // The server's close ends the client's receive loop, which reports DISCONNECTED.
        waitUntil(() -> events.contains(GSockClient.DISCONNECTED));
        server.close();

        // the answer may come back before the send is reported
        assertEquals(4, events.size());
        assertEquals(GSockClient.CONNECTED, (int) events.get(0));
        // Positions 1 and 2 hold SEND and RECEIVE in either order.
        assertTrue(events.subList(1, 3).containsAll(List.of(GSockClient.SEND, GSockClient.RECEIVE)));
        assertEquals(GSockClient.DISCONNECTED, (int) events.get(3));
        assertEquals(List.of("echo:hello"), received);
        assertFalse(client.isConnected());
    }

    @Test
    public void sockClientConnectingAgainKeepsTheNewConnection() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Thread peer = new Thread(() -> {
            // The first connection is accepted only so the client's first connect succeeds; only
            // the second one is served.
            try (Socket first = server.accept(); Socket second = server.accept()) {
                DataInputStream in = new DataInputStream(second.getInputStream());
                new DataOutputStream(second.getOutputStream()).writeUTF("echo:" + in.readUTF());
                in.read(); // held open until the client leaves
            } catch (IOException ignored) {
            }
        });
        peer.start();
        final List<Integer> events = new ArrayList<>();
        final List<Object> received = new ArrayList<>();
        GSockClient client = textClient(events, received, new CountDownLatch(1));
        client.connect("127.0.0.1", server.getLocalPort());
        waitUntil(() -> events.contains(GSockClient.CONNECTED));
        client.connect(); // while connected: the old receive loop ends on its closed socket
        // The second event is the CONNECTED of the new connection.
        waitUntil(() -> events.size() >= 2);
        GBean cmd = new GBean();
        cmd.put("text", "hello");
        client.send(cmd);
        waitUntil(() -> !received.isEmpty() || events.contains(GSockClient.DISCONNECTED));

        // The old loop ending on its own closed socket reports no DISCONNECTED, and the reply
        // arrives over the new socket.
        assertEquals(List.of(GSockClient.CONNECTED, GSockClient.CONNECTED), events.subList(0, 2));
        assertEquals(List.of("echo:hello"), received);
        assertFalse(events.contains(GSockClient.DISCONNECTED));
        assertTrue(client.isConnected());
        // disconnect closes the client side, which also ends the peer's held-open read.
        client.disconnect();
        server.close();
    }
}
