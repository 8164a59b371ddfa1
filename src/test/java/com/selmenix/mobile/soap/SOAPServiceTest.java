/*
 * Tests the SOAP client against one local HttpServer that plays two roles. Any path except /soap
 * returns a WSDL whose service address points back at /soap. The /soap path stores the SOAPAction
 * header and the envelope in seen and answers with an envelope around a JSON result. Words in the
 * request body steer the answer: "fault" gives a SOAP fault, a quoted "down" gives status 503, a
 * quoted "bad" gives state 2001, and "slow" streams the fault in two parts gated by the latches.
 * Calls go through AbstractGeneralService.invokeMessage, which fills named out parameters, or
 * SOAPConnection.invoke, which returns the result text.
 */
package com.selmenix.mobile.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selmenix.mobile.http.HttpStatusException;
import com.selmenix.mobile.service.AbstractGeneralService;
import com.selmenix.mobile.service.message.ServiceMessageContext;
import com.selmenix.mobile.service.message.ServiceMessageParameter;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A "ws" service call: the WSDL is read, the JSON request goes in a SOAP envelope, the answer fills the outs. */
@RunWith(RobolectricTestRunner.class)
public class SOAPServiceTest {
    private HttpServer server;
    private String base;
    /**
     * Holds the last /soap request as the SOAPAction value, a space, then the body; each call
     * overwrites it, so tests read it straight after the call they check.
     */
    private String seen;
    /**
     * A cached pool lets the slow-fault handler block on release while other requests run on their
     * own threads.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * sent opens once the first half of the slow fault has been flushed; release lets the handler
     * write the rest.
     */
    private final CountDownLatch sent = new CountDownLatch(1), release = new CountDownLatch(1);
    /**
     * The JSON that /soap returns for a good request; SOAPConnection.invoke is expected to hand it
     * back unchanged.
     */
    private static final String OK = "{\"results\":[{\"name\":\"Li\"},{\"balance\":42}],\"state\":\"1000\",\"stateDescribe\":\"ok\"}";

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is known once the server is bound, before start, so the WSDL can carry its own
        // /soap address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The WSDL declares three operations. Only query has a soapAction, "urn:card/query", in
        // the binding. tag's element repeats item without limit, and ping's input element lives in
        // the urn:ext namespace, which the schema never defines.
        String wsdl = "<?xml version=\"1.0\"?><wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:tns=\"urn:card\" xmlns:ext=\"urn:ext\" targetNamespace=\"urn:card\"><wsdl:types><xs:schema targetNamespace=\"urn:card\">"
                + "<xs:element name=\"query\"><xs:complexType><xs:sequence><xs:element name=\"request\" type=\"xs:string\"/>"
                + "</xs:sequence></xs:complexType></xs:element><xs:element name=\"queryResponse\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"response\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element><xs:element name=\"tag\"><xs:complexType>"
                + "<xs:sequence><xs:element name=\"item\" type=\"xs:string\" maxOccurs=\"unbounded\"/></xs:sequence></xs:complexType></xs:element>"
                + "</xs:schema></wsdl:types><wsdl:message name=\"tagIn\"><wsdl:part name=\"parameters\" element=\"tns:tag\"/></wsdl:message>"
                + "<wsdl:message name=\"pingIn\"><wsdl:part name=\"parameters\" element=\"ext:card\"/></wsdl:message>"
                + "<wsdl:message name=\"queryIn\"><wsdl:part name=\"parameters\" element=\"tns:query\"/></wsdl:message>"
                + "<wsdl:message name=\"queryOut\"><wsdl:part name=\"parameters\" element=\"tns:queryResponse\"/></wsdl:message>"
                + "<wsdl:portType name=\"CardPortType\"><wsdl:operation name=\"query\"><wsdl:input name=\"queryRequest\" message=\"tns:queryIn\"/>"
                + "<wsdl:output message=\"tns:queryOut\"/></wsdl:operation><wsdl:operation name=\"tag\"><wsdl:input message=\"tns:tagIn\"/>"
                + "<wsdl:output message=\"tns:queryOut\"/></wsdl:operation><wsdl:operation name=\"ping\"><wsdl:input message=\"tns:pingIn\"/>"
                + "<wsdl:output message=\"tns:queryOut\"/></wsdl:operation></wsdl:portType>"
                + "<wsdl:binding name=\"CardBinding\" type=\"tns:CardPortType\"><soap:binding transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
                + "<wsdl:operation name=\"query\"><soap:operation soapAction=\"urn:card/query\"/></wsdl:operation></wsdl:binding>"
                + "<wsdl:service name=\"CardService\"><wsdl:port name=\"CardPort\" binding=\"tns:CardBinding\">"
                + "<soap:address location=\"" + base + "/soap\"/></wsdl:port></wsdl:service></wsdl:definitions>";
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = wsdl;
            int status = 200;
            // Only /soap answers as the service; fetching /wsdl, or any other path, returns the
            // WSDL.
            if (exchange.getRequestURI().getPath().equals("/soap")) {
                seen = exchange.getRequestHeaders().getFirst("SOAPAction") + " " + body;
                // A fault when the body contains "fault"; otherwise a queryResponse whose state is
                // 2001 with "no card" when the quoted card number is "bad", else 1000 with "ok".
                String inner = body.contains("fault") ? "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Server: locked</faultstring></soap:Fault>"
                        : "<queryResponse xmlns=\"urn:card\"><response>{\"results\":[{\"name\":\"Li\"},{\"balance\":42}],\"state\":\""
                        + (body.contains("\"bad\"") ? "2001\",\"stateDescribe\":\"no card\"}" : "1000\",\"stateDescribe\":\"ok\"}")
                        + "</response>\n</queryResponse>";
                answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + inner + "</soap:Body></soap:Envelope>";
                // A 503 is sent only for the quoted card "down", and the envelope still goes with
                // it.
                status = body.contains("\"down\"") ? 503 : 200;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            if (body.contains("slow")) { // the fault in two parts: the second once the test lets it go
                // A length of 0 makes HttpServer use chunked encoding, so the client can start
                // reading before the rest has been written.
                exchange.sendResponseHeaders(200, 0);
                OutputStream os = exchange.getResponseBody();
                // The split point "</soap:Fault>" exists only in the fault answer; the slow
                // request also contains "fault", so the index is always found here.
                os.write(answer.substring(0, answer.indexOf("</soap:Fault>")).getBytes(StandardCharsets.UTF_8));
                os.flush();
                sent.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Pool shutdown interrupts the wait, and the handler then gives up without
                    // writing the rest.
                    return;
                }
                os.write(answer.substring(answer.indexOf("</soap:Fault>")).getBytes(StandardCharsets.UTF_8));
                os.close();
                return;
            }
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        // The executor must be set before start; without it HttpServer runs every exchange on one
        // thread, and the blocked slow handler would stall the other connection's request.
        server.setExecutor(pool);
        server.start();
    }

    @After
    public void stop() {
        // Releasing first lets a handler still waiting on the latch finish; stop(0) and
        // shutdownNow then end everything else.
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Returns what invokeMessage gives back, followed by the balance out value. The two in
     * parameters appear in the request as {"arguments":[{"cardNo":...},{"type":3}]}, and the outs
     * are filled by matching their names against the keys in results.
     */
    private Object[] query(String port, String card) throws Exception {
        // An empty anonymous subclass is enough to get an instance bound to the WSDL, service and
        // port.
        AbstractGeneralService service = new AbstractGeneralService(base + "/wsdl", "CardService", port) {};
        ServiceMessageParameter name = new ServiceMessageParameter("name", String.class, null);
        ServiceMessageParameter balance = new ServiceMessageParameter("balance", int.class, null);
        ServiceMessageContext context = new ServiceMessageContext(null, "query", new ServiceMessageParameter[]{
                new ServiceMessageParameter("cardNo", String.class, card), new ServiceMessageParameter("type", int.class, 3)},
                new ServiceMessageParameter[]{name, balance});
        return new Object[]{service.invokeMessage(context), balance.getValue()};
    }

    @Test
    public void queryGoesInTheEnvelopeAndTheAnswerFillsTheOuts() throws Exception {
        Object[] outs = query("CardPort", "c-1");
        // invokeMessage returns "Li", the first out's value, while balance receives 42 from the
        // second result object.
        assertEquals("Li", outs[0]);
        assertEquals(42, outs[1]);
        // The SOAPAction comes from the binding, the query element uses the target namespace, and
        // request holds the JSON arguments in order.
        assertEquals("urn:card/query <?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soap:Body>\n"
                + "<query xmlns=\"urn:card\">\n<request>{\"arguments\":[{\"cardNo\":\"c-1\"},{\"type\":3}]}</request>\n</query>\n"
                + "</soap:Body>\n</soap:Envelope>", seen);
    }

    @Test
    public void faultsStatusesStatesAndUnknownPortsThrow() throws Exception {
        // Each case pairs the card text that steers the server with the expected message: the
        // fault string minus its "Server: " prefix, the host and status, or the stateDescribe of a
        // state other than 1000.
        String[][] cases = {{"fault", "locked"}, {"down", "127.0.0.1 status 503"}, {"bad", "no card"}};
        for (String[] c : cases) {
            try {
                query("CardPort", c[0]);
                fail(c[0]);
            } catch (Exception e) {
                assertEquals(c[1], e.getMessage());
                // Only the 503 case surfaces as an HttpStatusException.
                assertEquals(c[0].equals("down"), e instanceof HttpStatusException);
            }
        }
        try {
            // CardPortType names the port type, not a port of CardService, so the lookup fails
            // with WSDLPortException.
            query("CardPortType", "c-1");
            fail();
        } catch (WSDLParser.WSDLPortException e) {
            assertEquals("dont hava port : CardPortType", e.getMessage());
        }
    }

    @Test
    public void itemsOfEachCallAnImportedElementAndTheResultAloneAreSent() throws Exception {
        // One connection is reused across calls, so state left by one call must not leak into the
        // next.
        SOAPConnection soap = new SOAPConnection(base + "/wsdl");
        String tail = "\n</soap:Body>\n</soap:Envelope>";
        assertEquals(OK, soap.invoke("CardService", "CardPort", "tag", new Object[]{new String[]{"a"}}));
        assertEquals(OK, soap.invoke("CardService", "CardPort", "tag", new Object[]{new String[]{"b", "c"}}));
        // seen reflects only the second tag call: it has items b and c, and nothing from the
        // earlier call with "a".
        assertEquals("<tag xmlns=\"urn:card\">\n<item>b</item>\n<item>c</item>\n</tag>" + tail, seen.substring(seen.indexOf("<tag ")));
        assertEquals(OK, soap.invoke("CardService", "CardPort", "ping", new Object[]{"p"}));
        // ping's input element comes from urn:ext, yet it is sent as <card>p</card> inside <ping>
        // under the urn:card namespace.
        assertEquals("<ping xmlns=\"urn:card\">\n<card>p</card>\n</ping>" + tail, seen.substring(seen.indexOf("<ping ")));
    }

    @Test
    public void aFaultOnOneConnectionLeavesAnotherAlone() throws Exception {
        SOAPConnection faulty = new SOAPConnection(base + "/wsdl"), other = new SOAPConnection(base + "/wsdl");
        String[] failure = new String[1];
        Thread t = new Thread(() -> {
            try {
                // The body contains both "fault" and "slow", so the server sends this fault in two
                // parts.
                faulty.invoke("CardService", "CardPort", "tag", new Object[]{new String[]{"fault slow"}});
            } catch (Exception e) {
                failure[0] = e.getMessage();
            }
        });
        t.start();
        // Waits until the first half of the fault has been flushed to the faulty connection.
        sent.await();
        Thread.sleep(500); // the fault's first part reaches the parser
        try {
            // The other connection has to complete normally while the faulty one is still waiting
            // for the rest of its fault.
            assertEquals(OK, other.invoke("CardService", "CardPort", "tag", new Object[]{new String[]{"a"}}));
        } finally {
            // Release and join sit in finally so the thread ends even if the assertion fails; join
            // also makes failure[0] visible here.
            release.countDown();
            t.join();
        }
        // Once the rest of the fault arrives, the faulty connection still reports it as "locked".
        assertEquals("locked", failure[0]);
    }
}
