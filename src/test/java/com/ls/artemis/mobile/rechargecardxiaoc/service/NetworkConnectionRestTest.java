/*
 * Checks the exact requests NetworkConnection sends in REST mode and how the library reads
 * answers. A JDK HttpServer on a free local port records each request's method, path and body into
 * seen, in order, and replies to every request with the same JSON message carrying authToken t-42.
 * The first two tests compare seen with the expected requests; the third feeds a GBK-encoded
 * answer straight to JsonServiceMessageContextHandler with no server involved.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.service;

import static org.junit.Assert.assertEquals;

import com.selmenix.mobile.serialization.json.JsonFormatter;
import com.selmenix.mobile.service.message.ServiceMessageContext;
import com.selmenix.mobile.service.message.ServiceMessageParameter;
import com.selmenix.mobile.service.message.serialization.json.JsonServiceMessageContextHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's REST path: one operation, one URL, the JSON body out and the result back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionRestTest {

    /** Each request seen: its method and path, then its body. */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String host;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, read back into host after start, so runs
        // never clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path; the handler runs on the server's own thread, which
        // is why seen is a thread-safe list.
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            seen.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every request gets this fixed answer, so login reads t-42 from it whatever arguments
            // were sent.
            byte[] answer = "{\"results\":[{\"authToken\":\"t-42\"}],\"state\":\"1000\",\"stateDescribe\":\"ok\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            // The length passed is the exact byte count of the UTF-8 body, not its character
            // count.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void loginPostsToServiceAndOperationAndReadsTheToken() throws Exception {
        String token = new NetworkConnection("loginService", host, "rest").login("code-1", "open-1");

        assertEquals("t-42", token);
        // Arguments go as a list of one-key objects in parameter order: authCode, then openId.
        assertEquals(List.of("POST /loginService/login",
                "{\"arguments\":[{\"authCode\":\"code-1\"},{\"openId\":\"open-1\"}]}"), seen);
    }

    @Test
    public void theUsersQueriesSendItsOpenId() throws Exception {
        NetworkConnection custom = new NetworkConnection("customService", host, "rest");
        // Two calls give four entries in seen, method and path then body for each, in call order.
        custom.queryUserWriteCardRecords("towngas-hz", "open-1", "20160301");
        custom.getUserInfo("open-1");

        assertEquals(List.of("POST /customService/getCustomerRecords",
                "{\"arguments\":[{\"institutionCode\":\"towngas-hz\"},{\"openId\":\"open-1\"},{\"interval\":\"20160301\"}]}",
                "POST /customService/getUserInfo", "{\"arguments\":[{\"openId\":\"open-1\"}]}"), seen);
    }

    @Test
    public void answersAreReadInTheMessageEncoding() throws Exception {
        // A one-parameter message context for operation query; deserialization fills the
        // parameter's value.
        ServiceMessageParameter name = new ServiceMessageParameter("name", String.class, null);
        ServiceMessageContext context = new ServiceMessageContext(null, "query", null, new ServiceMessageParameter[]{name});
        JsonServiceMessageContextHandler handler = new JsonServiceMessageContextHandler();
        handler.setMessageContext(context);
        // The answer is encoded in GBK and GBK is passed as the charset, so the Chinese text comes
        // out intact only if the handler decodes with the given charset.
        byte[] answer = "{\"results\":[{\"name\":\"燃气\"}],\"state\":\"1000\",\"stateDescribe\":\"成功\"}".getBytes("GBK");
        handler.deserialize(new JsonFormatter(), new ByteArrayInputStream(answer), "GBK", null);
        // Both the result parameter and the state description must decode correctly.
        assertEquals("燃气 成功", name.getValue() + " " + context.getMessageState().getExecuteStateDescribe());
    }
}
