// Stand-in for the car-listing site's upload endpoints, which can't be reached here: a small HTTP
// server on a free loopback port that takes the app's multipart photo uploads, stores each file
// in a folder for its board code and answers as the site does. The tests and the start command
// start it in-process; start() points the settings server.url and server.url2 at it.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadServer {

    private static final String NO_CODE = "게시판 정보가 없습니다.";

    private static final String NO_FILE = "업로드할 사진이 없습니다.";

    private static UploadServer running;

    /** where the files are stored, a folder per board code */
    public final File folder;

    /** the path of every request received, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** how long the server waits before it answers, as a slow network would */
    public volatile long answerDelayMillis = 0;

    private final HttpServer server;

    private UploadServer() throws IOException {
        folder = Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/proc/action_upok.php", this::handle);
        server.createContext("/proc/secu_action_upok.php", this::handle);
        server.start();
    }

    /** Starts the server once and points the app's server settings at it. */
    public static synchronized UploadServer start() throws IOException {
        if (running == null) {
            running = new UploadServer();
            String url = "http://127.0.0.1:" + running.server.getAddress().getPort();
            System.setProperty("server.url", url);
            System.setProperty("server.url2", url);
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        String answer;
        try {
            Thread.sleep(answerDelayMillis);
            answer = store(exchange);
        } catch (Exception e) {
            answer = alert("업로드에 실패하였습니다.");
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String store(final HttpExchange exchange) throws Exception {
        RequestContext request = new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                String length = exchange.getRequestHeaders().getFirst("Content-Length");
                return length == null ? -1 : Integer.parseInt(length);
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        };
        String contentType = request.getContentType();
        if (contentType == null || !contentType.startsWith("multipart/")) {
            // a form without files: only its code matters for the answer
            String form = "&" + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            return form.matches(".*&code=[^&]+.*") ? alert(NO_FILE) : alert(NO_CODE);
        }
        FileItemIterator items = new FileUpload().getItemIterator(request);
        String code = "";
        String mktime = "";
        List<String> names = new ArrayList<>();
        List<byte[]> files = new ArrayList<>();
        while (items.hasNext()) {
            FileItemStream item = items.next();
            if ("code".equals(item.getFieldName())) code = Streams.asString(item.openStream(), "UTF-8");
            else if ("mktime".equals(item.getFieldName())) mktime = Streams.asString(item.openStream(), "UTF-8");
            else if ("subfile[]".equals(item.getFieldName()) && !item.isFormField()) {
                names.add(item.getName());
                files.add(IOUtils.toByteArray(item.openStream()));
            }
        }
        if (code.isEmpty()) return alert(NO_CODE);
        if (files.isEmpty()) return alert(NO_FILE);

        File dir = new File(folder, code);
        dir.mkdirs();
        JSONArray answer = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            String original = new File(names.get(i)).getName();
            int dot = original.lastIndexOf('.');
            String type = dot < 0 ? "" : original.substring(dot + 1).toLowerCase();
            String stored = mktime + "_" + dir.list().length + (type.isEmpty() ? "" : "." + type);
            byte[] content = files.get(i);
            Files.write(new File(dir, stored).toPath(), content);
            JSONObject file = new JSONObject();
            file.put("fileType", type);
            file.put("dbFtpDir", "/upload/" + code + "/");
            file.put("sfileName", stored);
            file.put("ofileName", original);
            file.put("fileSize", String.valueOf(content.length));
            answer.put(file);
        }
        return answer.toString();
    }

    private static String alert(String message) {
        return "<script language=\"javascript\">alert(\"" + message + "\");</script>";
    }
}
