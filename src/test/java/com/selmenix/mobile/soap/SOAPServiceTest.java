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
    private String seen;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String wsdl = "<?xml version=\"1.0\"?><wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:tns=\"urn:card\" targetNamespace=\"urn:card\"><wsdl:types><xs:schema targetNamespace=\"urn:card\">"
                + "<xs:element name=\"query\"><xs:complexType><xs:sequence><xs:element name=\"request\" type=\"xs:string\"/>"
                + "</xs:sequence></xs:complexType></xs:element><xs:element name=\"queryResponse\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"response\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element></xs:schema></wsdl:types>"
                + "<wsdl:message name=\"queryIn\"><wsdl:part name=\"parameters\" element=\"tns:query\"/></wsdl:message>"
                + "<wsdl:message name=\"queryOut\"><wsdl:part name=\"parameters\" element=\"tns:queryResponse\"/></wsdl:message>"
                + "<wsdl:portType name=\"CardPortType\"><wsdl:operation name=\"query\"><wsdl:input name=\"queryRequest\" message=\"tns:queryIn\"/>"
                + "<wsdl:output message=\"tns:queryOut\"/></wsdl:operation></wsdl:portType>"
                + "<wsdl:binding name=\"CardBinding\" type=\"tns:CardPortType\"><soap:binding transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
                + "<wsdl:operation name=\"query\"><soap:operation soapAction=\"urn:card/query\"/></wsdl:operation></wsdl:binding>"
                + "<wsdl:service name=\"CardService\"><wsdl:port name=\"CardPort\" binding=\"tns:CardBinding\">"
                + "<soap:address location=\"" + base + "/soap\"/></wsdl:port></wsdl:service></wsdl:definitions>";
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = wsdl;
            int status = 200;
            if (exchange.getRequestURI().getPath().equals("/soap")) {
                seen = exchange.getRequestHeaders().getFirst("SOAPAction") + " " + body;
                String inner = body.contains("fault") ? "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Server: locked</faultstring></soap:Fault>"
                        : "<queryResponse xmlns=\"urn:card\"><response>{\"results\":[{\"name\":\"Li\"},{\"balance\":42}],\"state\":\""
                        + (body.contains("\"bad\"") ? "2001\",\"stateDescribe\":\"no card\"}" : "1000\",\"stateDescribe\":\"ok\"}")
                        + "</response></queryResponse>";
                answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + inner + "</soap:Body></soap:Envelope>";
                status = body.contains("\"down\"") ? 503 : 200;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object[] query(String port, String card) throws Exception {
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
        assertEquals("Li", outs[0]);
        assertEquals(42, outs[1]);
        assertEquals("urn:card/query <?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soap:Body>\n"
                + "<query xmlns=\"urn:card\">\n<request>{\"arguments\":[{\"cardNo\":\"c-1\"},{\"type\":3}]}</request>\n</query>\n"
                + "</soap:Body>\n</soap:Envelope>", seen);
    }

    @Test
    public void faultsStatusesStatesAndUnknownPortsThrow() throws Exception {
        String[][] cases = {{"fault", "locked"}, {"down", "127.0.0.1 status 503"}, {"bad", "no card"}};
        for (String[] c : cases) {
            try {
                query("CardPort", c[0]);
                fail(c[0]);
            } catch (Exception e) {
                assertEquals(c[1], e.getMessage());
                assertEquals(c[0].equals("down"), e instanceof HttpStatusException);
            }
        }
        try {
            query("CardPortType", "c-1");
            fail();
        } catch (WSDLParser.WSDLPortException e) {
            assertEquals("dont hava port : CardPortType", e.getMessage());
        }
    }
}
