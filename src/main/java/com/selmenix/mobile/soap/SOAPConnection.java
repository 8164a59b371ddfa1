/*
 * Calls a SOAP 1.1 operation over HTTP using data from a parsed WSDL. invoke looks up the port
 * location, target namespace and operation, builds an envelope from positional parameters, and
 * posts it with a SOAPAction header. A SAX handler then collects either the text of the
 * operation's first response element or the fault code and fault string. invoke and the handler
 * share the buffers, the current element name, the error flag and the current operation, so calls
 * on one instance must not overlap.
 */
package com.selmenix.mobile.soap;

import com.selmenix.mobile.http.HttpConnectionManager;
import com.selmenix.mobile.http.HttpRequest;
import com.selmenix.mobile.http.HttpResponse;
import com.selmenix.mobile.http.HttpStatusException;
import com.selmenix.mobile.http.entity.HttpStringEntity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SOAPConnection
{

  /**
   * Supplies service entries, port locations, operations and their request and response element
   * lists.
   */
  private WSDLParser wsdlParser;
  /**
   * Text of the first response element; invoke clears it before each request.
   */
  private StringBuffer resultString;
  /**
   * Fault buffers are cleared when a faultcode or faultstring element starts, not at the start of
   * invoke.
   */
  private StringBuffer faultCode;
  private StringBuffer faultString;
  /**
   * Name of the element whose text is being read; it is emptied at every end tag.
   */
  private String lastElementName;
  /**
   * Set while parsing a fault; each instance has its own, cleared when its invoke reads it.
   */
  private boolean hasError;
  /**
   * Set by invoke before the request because the SAX handler reads it to find the response
   * elements.
   */
  private WSDLParser.OperationEntry operationEntry;

  public SOAPConnection(String wsdlUrl) throws Exception
  {
    // Loads and parses the WSDL from the URL when the object is constructed, before any invoke.
    this(WSDLParser.loadWithUrl(wsdlUrl));
  }

  public SOAPConnection(WSDLParser wsdlParser)
  {
    this.wsdlParser = wsdlParser;
    this.resultString = new StringBuffer();
    this.faultCode = new StringBuffer();
    this.faultString = new StringBuffer();
  }

  private String getTargetNamespace(String serviceName) throws Exception
  {
    return this.wsdlParser.getServiceEntry(serviceName).targetNamespace;
  }

  private String getServiceLocation(String serviceName, String portName)
    throws Exception
  {
    return this.wsdlParser.getServiceEntry(serviceName).getPort(portName).serviceLocation;
  }

  private String getActionName(String serviceName, String portName, String operationName)
    throws Exception
  {
    String targetNamespace = getTargetNamespace(serviceName);

    return targetNamespace + "/" + operationName;
  }

  private WSDLParser.OperationEntry getOperationEntry(String serviceName, String portName, String operationName)
    throws Exception
  {
    return this.wsdlParser.getOperationEntry(serviceName, portName, operationName);
  }

  private String getRequestOperationMessageContext(WSDLParser.OperationEntry _operationEntry, Object[] params, String targetNamespace)
    throws Exception
  {
    StringBuffer sb = new StringBuffer();
    // The operation wrapper declares the target namespace as default, so the unprefixed parameter
    // elements inside it fall in that namespace too.
    sb.append("<" + _operationEntry.name + " xmlns=\"" + targetNamespace + "\">\n");
    Collection elements = this.wsdlParser.getRequestElements(_operationEntry);

    // The count check applies only when the WSDL lists request elements; parameters are then
    // matched to elements by position.
    if (elements.size() > 0) {
      if (elements.size() != params.length) {
        throw new InvokeException("element params count dont match");
      }

    }

    Iterator iterator = elements.iterator();

    for (int index = 0; iterator.hasNext(); )
    {
      WSDLParser.ElementEntry element = (WSDLParser.ElementEntry)iterator.next();

      // A null parameter writes nothing for its element, but index still advances so later
      // parameters keep their positions.
      if (params[index] != null) {
        boolean isArray = params[index].getClass().isArray();

        // An unbounded element given an array repeats once per item, so a three-item array gives
        // three sibling elements. The parsed element is shared by later calls and stays as it is.
        int maxOccurs = element.maxOccurs;
        if ((maxOccurs == -1) && (isArray))
          maxOccurs = ((Object[])params[index]).length;

        // A bounded maxOccurs is used as is, so a non-array value set against maxOccurs 2 is
        // written twice.
        for (int i = 0; i < maxOccurs; i++)
        {
          if (isArray) {
            Object[] array = (Object[])params[index];
            sb.append("<" + element.name + ">");
            sb.append(encodeXml(array[i].toString()));
            sb.append("</" + element.name + ">\n");
          }
          else {
            sb.append("<" + element.name + ">");
            sb.append(encodeXml(params[index].toString()));
            sb.append("</" + element.name + ">\n");
          }
        }

      }

      index++;
    }

    sb.append("</" + _operationEntry.name + ">\n");
    return sb.toString();
  }

  private String getRequestSOAPMessage(WSDLParser.OperationEntry _operationEntry, Object[] params, String targetNamespace)
    throws Exception
  {
    StringBuffer sb = new StringBuffer();
    // The declared utf-8 matches the charset of the string entity used in invoke.
    sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
    sb.append("<soap:Body>\n");
    sb.append(getRequestOperationMessageContext(_operationEntry, params, targetNamespace));
    sb.append("</soap:Body>\n");
    sb.append("</soap:Envelope>");
    return sb.toString();
  }

  /**
   * "&" must be replaced first. Done later, it would turn the "&lt;" and "&gt;" just produced into
   * "&amp;lt;" and "&amp;gt;".
   */
  private String encodeXml(String message)
  {
    return message.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
  }

  private String decodeXml(String message) {
    // Turns the escaped angle brackets in the collected result back into < and >.
    return message.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
  }

  public String invoke(String serviceName, String portName, String operationName, Object[] params)
    throws Exception
  {
    String result = null;
    // If the port has no location, null is returned and no request is sent.
    String url = getServiceLocation(serviceName, portName);

    if (url == null) {
      return result;
    }

    String targetNamespace = getTargetNamespace(serviceName);
    this.operationEntry = getOperationEntry(serviceName, portName, operationName);
    String soapMessage = getRequestSOAPMessage(this.operationEntry, params, targetNamespace);
    String actionName = getActionName(serviceName, portName, operationName);
    HttpRequest request = HttpRequest.createRequest(url);
    request.setMethod("post");
    request.getHeaders().addHeader("SOAPAction", actionName);
    HttpStringEntity se = new HttpStringEntity("text/xml", "utf-8");
    se.setValue(soapMessage);
    request.setEntity(se);
    // Cleared so that result text from a previous call does not carry over.
    this.resultString.setLength(0);

    HttpResponse response = HttpConnectionManager.invokeWithRequest(request);

    // Only a 200 response body is parsed; any other status closes the body and throws
    // HttpStatusException, e.g. "example.org status 500".
    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
      if ((response.getEntity() != null) && (response.getEntity().getContent() != null)) {
        try {
          saxParser(response.getEntity().getContent());
        } finally {
          // Closes the body even when parsing throws.
          response.getEntity().getContent().close();
        }
      }

      if (hasError) {
        // Reset before throwing so the next call on this instance starts without a stale fault.
        hasError = false;

        if ((this.faultString != null) && (!this.faultString.equals(""))) {
          // A fault string with a colon gives the text after the first colon with all spaces
          // removed, so "Server: Bad input" becomes "Badinput"; otherwise the fault code text is
          // the message.
          if (this.faultString.indexOf(":") != -1) {
            throw new Exception(this.faultString.substring(this.faultString.indexOf(":") + 1).replaceAll(" ", ""));
          }
          throw new Exception(this.faultCode.toString());
        }

        throw new Exception(this.faultCode.toString());
      }

      // If nothing was collected, result stays null.
      if (this.resultString.length() > 0)
        result = decodeXml(this.resultString.toString());
    }
    else
    {
      if ((response.getEntity() != null) && (response.getEntity().getContent() != null)) {
        response.getEntity().getContent().close();
      }
      throw new HttpStatusException(response.getURL().getHost() + " status " + response.getStatusCode());
    }

    return result;
  }

  private void saxParser(InputStream is) throws Exception
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Do not resolve external entities from the response
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception e) {
      // parser does not support these features
    }
    SAXParser parser = factory.newSAXParser();
    // A fresh handler per response; it writes into this connection's fields.
    SaxParserHandler handler = new SaxParserHandler();

    parser.parse(is, handler);
  }

  public class InvokeException extends Exception
  {
    private static final long serialVersionUID = 2854312610688710234L;

    public InvokeException(String message)
    {
      // Used when the WSDL request element count differs from the number of parameters.
      super("invoke error : " + message);
    }
  }

  private class SaxParserHandler extends DefaultHandler
  {
    private SaxParserHandler()
    {
    }

    public void startElement(String uri, String localName, String qName, Attributes attr)
      throws SAXException
    {
      super.startElement(uri, localName, qName, attr);

      // When localName is empty, as with a parser that is not namespace-aware, the qualified name
      // is used instead.
      if ((localName == null) || (localName.equals("")))
        SOAPConnection.this.lastElementName = qName;
      else {
        SOAPConnection.this.lastElementName = localName;
      }

      // Starting a faultcode or faultstring element sets the error flag and empties its buffer, so
      // if the element repeats, only the last one's text is kept.
      if ("faultcode".equals(SOAPConnection.this.lastElementName)) {
        SOAPConnection.this.hasError = true;
        SOAPConnection.this.faultCode.setLength(0);
      }
      else if ("faultstring".equals(SOAPConnection.this.lastElementName)) {
        SOAPConnection.this.hasError = true;
        SOAPConnection.this.faultString.setLength(0);
      }
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
      super.characters(ch, start, length);

      Collection responseElements = SOAPConnection.this.wsdlParser.getResponseElements(SOAPConnection.this.operationEntry);

      // During a fault, only text inside faultcode or faultstring elements is kept.
      if (SOAPConnection.this.hasError) {
        if ("faultcode".equals(SOAPConnection.this.lastElementName)) {
          SOAPConnection.this.faultCode.append(ch, start, length);
        } else {
          if (!"faultstring".equals(SOAPConnection.this.lastElementName))
            return;
          SOAPConnection.this.faultString.append(ch, start, length);
        } } else {
        // Without a fault, only text of the operation's first response element is collected; it is
        // appended because SAX may deliver one element's text in several chunks.
        if (responseElements.size() <= 0)
          return;
        WSDLParser.ElementEntry[] elements = (WSDLParser.ElementEntry[])responseElements.toArray(new WSDLParser.ElementEntry[0]);
        WSDLParser.ElementEntry element = elements[0];

        if (SOAPConnection.this.lastElementName.equals(element.name))
          SOAPConnection.this.resultString.append(ch, start, length);
      }
    }

    public void endElement(String uri, String localName, String qName)
      throws SAXException
    {
      super.endElement(uri, localName, qName);
      // Text after a closing tag belongs to no element that was asked for.
      SOAPConnection.this.lastElementName = "";
    }
  }
}
