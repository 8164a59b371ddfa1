/*
 * Downloads a WSDL document over HTTP and streams it through a SAX parser into a model of
 * services, ports, operations, messages and schema elements for building SOAP calls. One top-level
 * handler tracks which WSDL section is open and forwards that section's events to a section
 * handler. The section handlers share the outer instance's "last…" fields as the current parent
 * and fill the outer maps. Message and binding tables are only lookups during the parse: portType
 * operations link to messages by name, and service ports reach portType entries through their
 * binding. Parsers that yield at least one service are cached per URL, and callers then walk
 * service, port and operation and expand message parts into element lists.
 */
package com.selmenix.mobile.soap;

import com.selmenix.mobile.http.HttpConnectionManager;
import com.selmenix.mobile.http.HttpResponse;
import com.selmenix.mobile.http.HttpStatusException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WSDLParser {

	/**
	 * A schema element; top-level elements come from the types section, and children from that
	 * element's inner sequence, up to one nesting level.
	 */
	public class ElementEntry {
		// 元素名称
		String name;
		// 元素类型
		String type;
		int minOccurs = 0;
		/**
		 * The types handler sets -1 for "unbounded" and otherwise parses the attribute as an int,
		 * so a non-numeric value throws NumberFormatException during the parse.
		 */
		int maxOccurs = 1;
		/**
		 * Holds the child elements in document order; it stays empty for elements without a nested
		 * sequence, and getPartElements then uses the element itself.
		 */
		List<ElementEntry> sequence = new java.util.Vector<ElementEntry>();
	}

	/**
	 * Parts keep the order of the part tags within the message.
	 */
	public class MessageEntry {
		// 消息名称
		String name;
		// 入口参数列表
		Collection<PartEntry> parts = new java.util.Vector<PartEntry>();
	}

	/**
	 * Both messages point to the same MessageEntry objects the message section created, so
	 * operations that use one message share it; a message that could not be matched stays null.
	 */
	public class OperationEntry {
		// 操作名称
		String name;
		MessageEntry inputMessage;
		MessageEntry outputMessage;
	}

	/**
	 * A part names either a schema element or a type; getPartElements takes the element branch
	 * whenever element is non-empty.
	 */
	public class PartEntry {
		String name;
		String element;
		String type;
	}

	/**
	 * Built once per portType and stored under the portType name; each service port that resolves
	 * to it receives this same object.
	 */
	public class PortEntry {
		// 端口名称
		String name;
		// 端口映射的服务地址
		String serviceLocation;
		// 端口下面包含的方法（含入口参数）
		Map<String, OperationEntry> operationEntries = new HashMap<String, OperationEntry>();

		/**
		 * HashMap put, so a second operation with the same name replaces the first.
		 */
		public void addOperation(String name, OperationEntry opEntry) {
			this.operationEntries.put(name, opEntry);
		}

		/**
		 * Throws instead of returning null, so callers of getOperationEntry get a checked
		 * exception for an unknown operation.
		 */
		public OperationEntry getOperation(String operationName)
				throws WSDLOperationException {
			OperationEntry operationEntry = operationEntries.get(operationName);
			if (operationEntry == null) {
				throw new WSDLOperationException(operationName);
			}
			return operationEntry;
		}

	}

	/**
	 * Ports are keyed by the port name from the service section, not by the portType name.
	 */
	public class ServiceEntry {
		// 服务名称
		String name;
		// 命名空间
		String targetNamespace;
		// 服务包含的端口集合
		Map<String, PortEntry> portEntries = new HashMap<String, PortEntry>();

		public void addPort(String name, PortEntry portEntry) {
			this.portEntries.put(name, portEntry);
		}

		public PortEntry getPort(String portName) throws WSDLPortException {
			PortEntry portEntry = portEntries.get(portName);
			if (portEntry == null) {
				throw new WSDLPortException(portName);
			}
			return portEntry;
		}

	}

	/**
	 * This and the two exceptions below are thrown by the lookups for an absent operation, port or
	 * service name, carrying that name in the message.
	 */
	public class WSDLOperationException extends Exception {

		private static final long serialVersionUID = 7421881194109909802L;

		public WSDLOperationException(String operationName) {
			super("dont hava operation : " + operationName);
		}

	}

	public class WSDLPortException extends Exception {

		private static final long serialVersionUID = -6667899832922736167L;

		public WSDLPortException(String name) {
			super("dont hava port : " + name);
		}

	}

	public class WSDLServiceException extends Exception {

		private static final long serialVersionUID = 7526810691987872011L;

		public WSDLServiceException(String name) {
			super("dont hava service : " + name);
		}

	}

	/**
	 * Receives events only while a message section is open, including the message tag itself, so
	 * each message creates its entry before its parts arrive.
	 */
	private class MessageNodeHandler extends DefaultHandler {
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("wsdl:message".equals(localName) || "message".equals(localName)) {
				lastMessageEntry = new MessageEntry();
				lastMessageEntry.name = attributes.getValue("name");
				messageEntries.put(lastMessageEntry.name, lastMessageEntry);
			} else if ("wsdl:part".equals(localName) || "part".equals(localName)) {
				PartEntry part = new PartEntry();
				part.name = attributes.getValue("name");
				part.element = attributes.getValue("element");
				part.type = attributes.getValue("type");
				// Parts attach to whichever message opened most recently.
				lastMessageEntry.parts.add(part);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("wsdl:message".equals(localName) || "messages".equals(localName)) {
				lastMessageEntry = null;
			}
		}
	}

	/**
	 * Builds a PortEntry for each portType and an OperationEntry for each of its operations, then
	 * links input and output to the parsed messages.
	 */
	private class PortTypeNodeHandler extends DefaultHandler {
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("wsdl:portType".equals(localName)
					|| "portType".equals(localName)) {
				lastPortEntry = new PortEntry();
				lastPortEntry.name = attributes.getValue("name");
				portEntries.put(lastPortEntry.name, lastPortEntry);
			} else if ("wsdl:operation".equals(localName)
					|| "operation".equals(localName)) {
				// Operations outside an open portType are ignored.
				if (null != lastPortEntry) {
					lastOperationEntry = new OperationEntry();
					lastOperationEntry.name = attributes.getValue("name");
					lastPortEntry.addOperation(lastOperationEntry.name,
							lastOperationEntry);
				}
			} else if ("wsdl:input".equals(localName)
					|| "input".equals(localName)) {
				if (lastOperationEntry != null) {
					// The message is looked up by the local part of this element's message
					// attribute. No match leaves the message null. Messages must already be parsed,
					// so message sections have to come before portType in the document.
					String messageName = attributes.getValue("message").replaceFirst("^.*:", "");
					lastOperationEntry.inputMessage = messageEntries
							.get(messageName);
				}
			} else if ("wsdl:output".equals(localName)
					|| "output".equals(localName)) {
				if (lastOperationEntry != null) {
					String messageName = attributes.getValue("message").replaceFirst("^.*:", "");
					lastOperationEntry.outputMessage = messageEntries
							.get(messageName);
				}
			}
		}

		/**
		 * Clearing the current operation at its end tag means a later input or output outside any
		 * operation is ignored.
		 */
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("wsdl:portType".equals(localName)
					|| "portType".equals(localName)) {
				lastPortEntry = null;
			} else if ("wsdl:operation".equals(localName)
					|| "operation".equals(localName)) {
				lastOperationEntry = null;
			}
		}
	}

	/**
	 * Creates a ServiceEntry per service, and for each port places the resolved PortEntry under
	 * the port's own name.
	 */
	private class ServiceNodeHandler extends DefaultHandler {

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("wsdl:service".equals(localName)
					|| "service".equals(localName)) {
				lastServiceEntry = new ServiceEntry();
				lastServiceEntry.name = attributes.getValue("name");
				lastServiceEntry.targetNamespace = targetNamespace;
				serviceEntries.put(lastServiceEntry.name, lastServiceEntry);
			} else if ("wsdl:port".equals(localName) || "port".equals(localName)) {
				String portName = attributes.getValue("name");
				// The port is resolved through its binding to the portType entries already parsed,
				// and kept under its own name. The same PortEntry object is shared, so the address
				// below writes into it.
				lastPortEntry = portEntries.get(bindingTypes.get(attributes.getValue("binding")
						.replaceFirst("^.*:", "")).replaceFirst("^.*:", ""));
				lastServiceEntry.addPort(portName, lastPortEntry);
			} else if ("wsdl:address".equals(localName)
					|| "wsdlsoap:address".equals(localName)
					|| "address".equals(localName)) {
				// The address tag is nested inside a port, so lastPortEntry is the port just
				// resolved.
				lastPortEntry.serviceLocation = attributes.getValue("location");
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("wsdl:service".equals(localName)
					|| "service".equals(localName)) {
				lastServiceEntry = null;
			} else if ("wsdl:port".equals(localName) || "port".equals(localName)) {
				lastPortEntry = null;
			}
		}

	}

	/**
	 * Uses nesting depth to tell top-level elements from sequence children; the types tag itself
	 * counts as level 1. For types > schema > element > complexType > sequence > element, the
	 * top-level element is at level 3 and the child at level 6.
	 */
	private class TypesNodeHandler extends DefaultHandler {

		/**
		 * Cleared while a top-level element is open and set again at its end tag.
		 */
		private boolean beginElement = true;
		private int level = 0;

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Incremented for every tag, not just element tags, so the depth follows the whole
			// nesting.
			level++;
			if ("wsdl:element".equals(localName)
					|| "element".equals(localName)) {
				if (beginElement && level == 3) {
					lastElementEntry = new ElementEntry();
					lastElementEntry.name = attributes.getValue("name");
					elementEntries.put(lastElementEntry.name, lastElementEntry);
				}
				// A level-6 element is added to the sequence of the enclosing top-level element;
				// type and maxOccurs are read, and minOccurs keeps its default.
				if (level == 6) {
					ElementEntry child = new ElementEntry();
					child.name = attributes.getValue("name");
					child.type = attributes.getValue("type");
					String maxOccurs = attributes.getValue("maxOccurs");
					if (maxOccurs != null) {
						if (maxOccurs.equals("unbounded")) {
							child.maxOccurs = -1;
						} else {
							child.maxOccurs = Integer.parseInt(maxOccurs);
						}
					}
					lastElementEntry.sequence.add(child);
				}
				if (level == 3) {
					beginElement = false;
				}
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("wsdl:element".equals(localName)
					|| "element".equals(localName)) {
				if (level == 3) {
					beginElement = true;
					lastElementEntry = null;
				}
			}
			// Decremented after the level check so the end tag is compared at the same depth as
			// its start tag; once types closes, level is back to 0.
			level--;
		}
	}

	/**
	 * Dispatches each event to one section handler, chosen by the open-section flags.
	 */
	private class WSDLXMLParserHandler extends DefaultHandler {
		private boolean beginTypesNode = false;
		private boolean beginMessageNode = false;
		private boolean beginPortTypeNode = false;
		private boolean beginServiceNode = false;

		private DefaultHandler typesNodeHandler = new TypesNodeHandler();
		private DefaultHandler messageNodeHandler = new MessageNodeHandler();
		private DefaultHandler portTypeNodeHandler = new PortTypeNodeHandler();
		private DefaultHandler serviceNodeHandler = new ServiceNodeHandler();

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// The parser is namespace-aware, so localName arrives without a prefix; a parser that
			// leaves it empty falls back to the qualified name, which is why prefixed names like
			// "wsdl:message" are matched too. The sub-handlers receive this name as their localName.
			String elementName = localName != null && !localName.equals("") ? localName
					: name;
			// The namespace read here is copied into each service found later.
			if ("wsdl:definitions".equals(elementName)
					|| "definitions".equals(elementName)) {
				targetNamespace = attributes.getValue("targetNamespace")
						.toString();
			} else if ("wsdl:types".equals(elementName)
					|| "types".equals(elementName)) {
				beginTypesNode = true;
			} else if ("wsdl:message".equals(elementName)
					|| "message".equals(elementName)) {
				beginMessageNode = true;
			} else if ("wsdl:portType".equals(elementName)
					|| "portType".equals(elementName)) {
				beginPortTypeNode = true;
			} else if ("wsdl:service".equals(elementName)
					|| "service".equals(elementName)) {
				beginServiceNode = true;
			} else if ("wsdl:binding".equals(elementName)
					|| "binding".equals(elementName)) {
				// Binding name to portType; a soap:binding inside adds a null entry no port reads.
				bindingTypes.put(attributes.getValue("name"), attributes.getValue("type"));
			}

			// The flags are set before dispatch, so the section's own start tag reaches its
			// handler.
			if (beginTypesNode) {
				typesNodeHandler.startElement(uri, elementName, name, attributes);
			} else if (beginMessageNode) {
				messageNodeHandler.startElement(uri, elementName, name,
						attributes);
			} else if (beginPortTypeNode) {
				portTypeNodeHandler.startElement(uri, elementName, name,
						attributes);
			} else if (beginServiceNode) {
				serviceNodeHandler.startElement(uri, elementName, name,
						attributes);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			String elementName = localName != null && !localName.equals("") ? localName
					: name;
			// Dispatch runs before the flags are cleared, so the section's own end tag also
			// reaches its handler and can reset that handler's state.
			if (beginTypesNode) {
				typesNodeHandler.endElement(uri, elementName, name);
			} else if (beginMessageNode) {
				messageNodeHandler.endElement(uri, elementName, name);
			} else if (beginPortTypeNode) {
				portTypeNodeHandler.endElement(uri, elementName, name);
			} else if (beginServiceNode) {
				serviceNodeHandler.endElement(uri, elementName, name);
			}

			if ("wsdl:types".equals(elementName)
					|| "types".equals(elementName)) {
				beginTypesNode = false;
			} else if ("wsdl:message".equals(elementName)
					|| "message".equals(elementName)) {
				beginMessageNode = false;
			} else if ("wsdl:portType".equals(elementName)
					|| "portType".equals(elementName)) {
				beginPortTypeNode = false;
			} else if ("wsdl:service".equals(elementName)
					|| "service".equals(elementName)) {
				beginServiceNode = false;
			}

			// Reached when the root element ends, after every section has closed.
			if ("wsdl:definitions".equals(elementName)
					|| "definitions".equals(elementName)) {
				// wsdl解析完毕，将解析附加数据清空
				lastServiceEntry = null;
				lastMessageEntry = null;
				lastOperationEntry = null;
				lastPortEntry = null;
				lastElementEntry = null;
			}
		}
	}

	/**
	 * Keyed by URL string and holds parsers for the life of the class; only successful parsers are
	 * stored.
	 */
	private static Map<Object, Object> wsdlParserCache = new HashMap<Object, Object>();

	/**
	 * A cache hit returns the stored parser without any request. A miss fetches and parses; a
	 * parse with no services returns null and caches nothing, and an exception from the fetch or
	 * the parse propagates, also caching nothing.
	 */
	public static WSDLParser loadWithUrl(String url) throws Exception {
		WSDLParser wsdlParser = (WSDLParser) wsdlParserCache.get(url);
		if (null == wsdlParser) {
			wsdlParser = new WSDLParser();
			wsdlParser.initWithUrl(url);
			if (wsdlParser.succeed) {
				wsdlParserCache.put(url, wsdlParser);
			} else {
				wsdlParser = null;
			}
		}
		return wsdlParser;
	}

	/**
	 * Keyed by portType name; exists only during initWithUrl.
	 */
	private Map<String, PortEntry> portEntries;

	/**
	 * Keyed by message name; exists only during initWithUrl.
	 */
	private Map<String, MessageEntry> messageEntries;

	/**
	 * Maps a binding name to its type attribute, the prefixed portType name that ports resolve
	 * through.
	 */
	private Map<String, String> bindingTypes = new HashMap<String, String>();

	/**
	 * Keyed by service name; the result that lookups read once parsing ends.
	 */
	public Map<String, ServiceEntry> serviceEntries = new HashMap<String, ServiceEntry>();

	/**
	 * True only when the parse produced at least one service.
	 */
	private boolean succeed;

	/**
	 * This and the other "last…" fields mark the entry currently open during the parse and are
	 * reset once the root element ends.
	 */
	private ServiceEntry lastServiceEntry;

	private MessageEntry lastMessageEntry;

	private OperationEntry lastOperationEntry;

	private PortEntry lastPortEntry;

	private ElementEntry lastElementEntry;

	private String targetNamespace;

	/**
	 * Keyed by the name of each top-level schema element.
	 */
	private Map<String, ElementEntry> elementEntries = new HashMap<String, ElementEntry>();

	/**
	 * Looks up by the text after the first colon; "tns:GetWeather" looks up "GetWeather".
	 */
	public ElementEntry getElementEntry(String fullyQualifiedName) {
		String name = fullyQualifiedName.split(":")[1];
		return elementEntries.get(name);
	}

	/**
	 * Expands message parts into a flat list of elements for the message body, one or more per
	 * part in part order.
	 */
	public Collection<ElementEntry> getPartElements(Collection<PartEntry> parts) {
		Iterator<PartEntry> itr;
		itr = parts.iterator();
		Collection<ElementEntry> elements = new Vector<ElementEntry>();
		while (itr.hasNext()) {
			PartEntry part = itr.next();
			// An element part is flattened into its sequence children when it has any; otherwise
			// the element itself is added. An element declared elsewhere (an imported schema) gets a
			// stand-alone entry under its own name.
			if (part.element != null && !part.element.equals("")) {
				ElementEntry entry = getElementEntry(part.element);
				if (entry == null) {
					entry = new ElementEntry();
					// The entry takes the local name, so "tns:Foo" yields an entry named "Foo".
					entry.name = part.element.split(":")[1];
				}
				if (entry.sequence != null && entry.sequence.size() > 0) {
					elements.addAll(entry.sequence);
				} else {
					elements.add(entry);
				}
			} else {
				// For a type part such as name "city", type "xsd:string", the lookup is "string";
				// unless a top-level element has that name, a new entry named "city" with type
				// "xsd:string" is added.
				ElementEntry entry = getElementEntry(part.type);
				if (entry == null) {
					entry = new ElementEntry();
					entry.name = part.name;
					entry.type = part.type;
				}
				elements.add(entry);
			}
		}
		return elements;
	}

	/**
	 * Relies on the operation's input message having been resolved during parsing.
	 */
	public Collection<ElementEntry> getRequestElements(OperationEntry operation) {
		return getPartElements(operation.inputMessage.parts);
	}

	public Collection<ElementEntry> getResponseElements(
			OperationEntry operation) {
		return getPartElements(operation.outputMessage.parts);
	}

	public ServiceEntry getServiceEntry(String serviceName)
			throws WSDLServiceException {

		ServiceEntry serviceEntry = serviceEntries.get(serviceName);
		if (serviceEntry == null) {
			throw new WSDLServiceException(serviceName);
		}
		return serviceEntry;
	}

	/**
	 * Walks service, then port, then operation; each step throws its own exception when the name
	 * is absent.
	 */
	public OperationEntry getOperationEntry(String serviceName,
			String portName, String operationName)
			throws WSDLOperationException, WSDLPortException,
			WSDLServiceException {
		ServiceEntry serviceEntry = getServiceEntry(serviceName);
		PortEntry port = serviceEntry.getPort(portName);
		return port.getOperation(operationName);
	}

	/**
	 * The temporary tables are created fresh for each parse and dropped afterwards.
	 */
	private void initWithUrl(String url) throws Exception {
		portEntries = new HashMap<String, PortEntry>();
		messageEntries = new HashMap<String, WSDLParser.MessageEntry>();
		try {
			HttpResponse response = HttpConnectionManager
					.invokeWithRequestURL(url);
			// A non-200 status closes the body and throws with the host and the code, so no parse
			// takes place.
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
				if (null != response.getEntity()
						&& null != response.getEntity().getContent()) {
					response.getEntity().getContent().close();
				}
				throw new HttpStatusException(response.getURL().getHost()
						+ " status " + response.getStatusCode());
			}
			if (null != response.getEntity()
					&& null != response.getEntity().getContent()) {
				// The stream is closed whether or not the parse throws.
				try {
					saxParser(response.getEntity().getContent());
				} finally {
					response.getEntity().getContent().close();
				}
			}
		} catch (Exception e) {
			// The exception is printed and then rethrown unchanged, so loadWithUrl still sees it.
			e.printStackTrace();
			throw e;
		}
		// Clearing these tables leaves the entries reachable through serviceEntries, since
		// services hold the port and message objects directly.
		portEntries.clear();
		portEntries = null;
		messageEntries.clear();
		messageEntries = null;
		if (serviceEntries.size() > 0) {
			succeed = true;
		}
	}

	/**
	 * The parser is namespace-aware, so the handlers receive local names without prefixes.
	 */
	private void saxParser(InputStream is) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser saxParser = spf.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		try {
			// External general and parameter entities are switched off where the parser supports
			// it; if not, the parse runs with the parser's defaults.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support switching off external entities
		}
		WSDLXMLParserHandler typeParserHandler = new WSDLXMLParserHandler();
		xmlReader.setContentHandler(typeParserHandler);
		xmlReader.parse(new InputSource(is));
	}
}
