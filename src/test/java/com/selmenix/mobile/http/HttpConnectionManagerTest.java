/*
 * Runs HttpConnectionManager against local HttpServer instances and checks both ends of each
 * exchange. serve() starts a server on a free port, and that server logs every request into seen:
 * method, path, Cookie header, Content-Type header and body. The tests compare that log with the
 * responses they parse. Every server goes into servers so the @After hook can stop it. The last
 * test drives the download and upload runners instead and records their callbacks in events, while
 * received adds up the downloaded bytes.
 */
package com.selmenix.mobile.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selmenix.mobile.http.entity.HttpFileEntity;
import com.selmenix.mobile.http.entity.HttpFormEntity;
import com.selmenix.mobile.http.entity.HttpInputStreamEntity;
import com.selmenix.mobile.http.entity.HttpStringEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GET and POST with cookies kept per host, a multipart form, and the download/upload runners' callbacks. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionManagerTest {
    /**
     * Gives each test fresh files for the multipart and upload bodies, removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One entry per request, in arrival order; a missing header prints as "null", so a GET with no
     * cookie and no body reads "GET /login null null ".
     */
    private final List<String> seen = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Running total of download chunk lengths; it is only printed when completion is reported, so
     * the "done" event carries the sum rather than the chunk sizes.
     */
    private int received;

    @After
    public void stop() {
        // stop(0) closes each server at once without waiting for open exchanges; one test may have
        // started two.
        servers.forEach(s -> s.stop(0));
    }

    private String serve() throws Exception {
        // Port 0 lets the system choose a free port, so two servers in one test differ only by
        // port; the first test expects a cookie from one not to reach the other.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The whole body is read before any reply, so the log line and the "re:" echo always
            // hold the complete request body.
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            seen.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Cookie") + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
            if (path.equals("/none")) {
                // A length of -1 tells HttpServer that no body follows; the client is expected to
                // give back a null entity for this status.
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            // Only /login sets sid=s1 with Path=/, so every later request to the same server
            // should carry "sid=s1".
            if (path.equals("/login")) ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
            // /big answers with 10000 zero bytes for the download runner to count; every other
            // path echoes "re:" plus the request body as UTF-8 text.
            byte[] answer = path.equals("/big") ? new byte[10000] : ("re:" + body).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", path.equals("/big") ? "application/octet-stream" : "text/plain; charset=utf-8");
            // A fixed length gives the client a Content-Length, which the download runner reports
            // as 10000 when it starts.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        s.start();
        servers.add(s);
        return "http://127.0.0.1:" + s.getAddress().getPort();
    }

    /**
     * Sends entity as a POST body and reads the answer as text; the cast relies on the echo paths
     * always answering text/plain.
     */
    private String post(String url, HttpEntity entity) throws Exception {
        HttpRequest request = HttpRequest.createRequest(url, HttpConstants.HttpMethod_Post);
        request.setEntity(entity);
        return ((HttpStringEntity) HttpConnectionManager.invokeWithRequest(request).getEntity()).getValue();
    }

    @Test
    public void getAndPostKeepCookiesPerHostAndSendForms() throws Exception {
        String a = serve(), b = serve();
        // The first request to server a goes out without a cookie and stores the one /login sets.
        HttpResponse login = HttpConnectionManager.invokeWithRequestURL(a + "/login");
        assertEquals(200, login.getStatusCode());
        assertEquals("re:", ((HttpStringEntity) login.getEntity()).getValue());
        HttpStringEntity ping = new HttpStringEntity("text/plain", "utf-8");
        ping.setValue("ping");
        // The second request to server a must carry the stored cookie, which seen.get(1) checks.
        assertEquals("re:ping", post(a + "/echo", ping));
        // The request to server b must carry no cookie; its content is closed because nothing
        // reads it.
        HttpConnectionManager.invokeWithRequestURL(b + "/echo").getEntity().getContent().close();

        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "file-body".getBytes(UTF_8));
        // The boundary is given explicitly so the expected multipart text below can be written out
        // in full.
        HttpFormEntity form = new HttpFormEntity(HttpConstants.MimeType_Multipart_Form_Data, "BOUND");
        HttpStringEntity note = new HttpStringEntity("text/plain", "utf-8");
        note.setValue("hi");
        form.addField("note", note);
        form.addField("file", new HttpFileEntity("text/plain", file));
        // Expected body: the string part's Content-Type includes its charset, the file part gets
        // the file's own name as filename, lines end in CRLF, and --BOUND-- closes the form.
        String multipart = "--BOUND\r\nContent-Disposition: form-data;name=\"note\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nhi\r\n"
                + "--BOUND\r\nContent-Disposition: form-data;name=\"file\";filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile-body\r\n--BOUND--\r\n";
        assertEquals("re:" + multipart, post(a + "/form", form));

        // Indexes follow call order because each call returns only after the server has logged the
        // request and replied.
        assertEquals("GET /login null null ", seen.get(0));
        assertEquals("POST /echo sid=s1 text/plain; charset=utf-8 ping", seen.get(1));
        assertEquals("GET /echo null null ", seen.get(2));
        // The form's Content-Type header carries the boundary parameter, and the form was sent
        // with the cookie from /login.
        assertEquals("POST /form sid=s1 multipart/form-data; boundary=BOUND " + multipart, seen.get(3));
    }

    @Test
    public void postsAnEntityThatWritesItselfAndTakesAnAnswerWithoutBody() throws Exception {
        String a = serve();
        // setValue is never called here, so the "re:own" echo shows that the bytes sent are the
        // ones writeTo writes.
        HttpStringEntity own = new HttpStringEntity("text/plain", "utf-8") {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write("own".getBytes(UTF_8));
            }
        };
        assertEquals("re:own", post(a + "/own", own));
        HttpResponse none = HttpConnectionManager.invokeWithRequestURL(a + "/none");
        assertEquals(204, none.getStatusCode());
        // A 204 reply with no body yields a null entity rather than an empty one.
        assertNull(none.getEntity());
    }

    @Test
    public void runnersReportStartChunksAndEndOrFailure() throws Exception {
        HttpEntityDownloadRunner down = new HttpEntityDownloadRunner();
        // Start and end events go into events; chunks only add to received, so chunk sizes do not
        // affect the expected trace.
        down.setListenter(new HttpEntityDownloadRunner.Listenter() {
            public void startedDownload(long length) { events.add("start " + length); }
            public void receivedDownloadData(byte[] data) { received += data.length; }
            public void completionDownload() { events.add("done " + received); }
            public void failedDownload(Exception e) { events.add("failed"); }
        });
        down.startDownload(HttpConnectionManager.invokeWithRequestURL(serve() + "/big").getEntity());
        // An input-stream entity with no stream reports a start length of -1 and then a failure,
        // never completion.
        down.startDownload(new HttpInputStreamEntity("application/octet-stream"));
        assertEquals("[start 10000, done 10000, start -1, failed]", events.toString());

        File file = tmp.newFile("up.bin");
        // 2500 bytes is more than two 1024-byte chunks, so the runner has to send a shorter last
        // chunk.
        Files.write(file.toPath(), new byte[2500]);
        HttpEntityUploadRunner up = new HttpEntityUploadRunner() {
            public void startedUpload(long length) { events.add("start " + length); }
            public void sendUploadData(byte[] data) { events.add("" + data.length); }
            public void completionUpload() { events.add("done"); }
            public void failedUpload(Exception e) { events.add("failed"); }
        };
        events.clear();
        // A null content type is accepted for the file entity.
        up.startUpload(new HttpFileEntity(null, file));
        up.startUpload(new HttpStringEntity("text/plain", "utf-8"));
        // Upload trace: 1024 + 1024 + 452 = 2500 bytes, then done; a string entity with no value
        // starts with -1 and fails.
        assertEquals("[start 2500, 1024, 1024, 452, done, start -1, failed]", events.toString());
    }
}
