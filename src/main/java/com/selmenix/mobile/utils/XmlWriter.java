/*
 * Writes XML text straight to a stream in call order: startElement writes an open tag and pushes
 * its name, endElement pops it to write the matching close tag, and endDocument closes whatever is
 * still open and flushes. Nothing is buffered by structure, so calls must come in document order.
 */
package com.selmenix.mobile.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 简单的XML写类: 按顺序写出声明, 元素与转义后的文本.
 * 
 */
public class XmlWriter {
	private Writer writer;
	private Deque<String> elements = new ArrayDeque<String>();

	public XmlWriter(OutputStream outputStream, String encoding) throws IOException {
		// This encoding sets the bytes written; the one passed to startDocument is only written
		// into the declaration and not checked against it.
		this.writer = new OutputStreamWriter(outputStream, encoding);
	}

	public void startDocument(String encoding, boolean standalone) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\""
				+ (standalone ? " standalone=\"yes\"" : "") + "?>");
	}

	public void startElement(String name) throws IOException {
		// Names are written as given, without checks or escaping.
		writer.write("<" + name + ">");
		elements.push(name);
	}

	public void characters(String text) throws IOException {
		// & is escaped first so the entities added after it aren't escaped again; a<b&c becomes
		// a&lt;b&amp;c.
		writer.write(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	/**
	 * 结束最近一个未结束的元素.
	 */
	public void endElement() throws IOException {
		// With no open element, pop throws NoSuchElementException.
		writer.write("</" + elements.pop() + ">");
	}

	/**
	 * 结束所有未结束的元素.
	 */
	public void endDocument() throws IOException {
		while (!elements.isEmpty()) {
			endElement();
		}
		// Flushes so the writer's buffered text reaches the stream even if close is never called.
		writer.flush();
	}

	public void close() throws IOException {
		writer.close();
	}
}
