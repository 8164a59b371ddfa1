/*
 * Builds a multipart/form-data body from an ordered list of named fields. writeTo frames each
 * field with the boundary, a Content-Disposition line (plus a filename for file entities), the
 * field's content-type text and a blank line, then writes the entity's own bytes. It ends with the
 * closing boundary. getContent runs writeTo once into memory, records the byte count as the
 * content length and caches the stream, so every field must be added before the first getContent
 * call.
 */
package com.selmenix.mobile.http.entity;

import com.selmenix.mobile.http.HttpContentType;
import com.selmenix.mobile.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;

public class HttpFormEntity extends AbstractHttpEntity {
    /**
     * Encodes the fixed framing bytes, and is the fallback charset for the boundary and filename
     * when no charset is set.
     */
    public static final Charset DEFAULT_CHARSET = Charset.forName("US-ASCII");

    private static final ByteArrayBuffer CR_LF = encode(DEFAULT_CHARSET, "\r\n");
    private static final ByteArrayBuffer TWO_DASHES = encode(DEFAULT_CHARSET, "--");
    private static final ByteArrayBuffer CONTENT_DISPOSTION = encode(DEFAULT_CHARSET, "Content-Disposition: form-data;name=");

    private List<HttpFormField> fields = new Vector<HttpFormField>();

    private String boundary;

    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private Charset charset;

    /**
     * Uses the platform default charset rather than the entity charset; writeTo sends the quoted
     * field name and the content-type text through this method.
     */
    public static void writeBytes(String s, OutputStream out)
            throws IOException {
        ByteArrayBuffer b = encode(Charset.defaultCharset(), s);
        writeBytes(b, out);
    }

    public static void writeBytes(ByteArrayBuffer b, OutputStream out)
            throws IOException {
        // Writes only length() bytes, since the backing array can be larger than the content.
        out.write(b.buffer(), 0, b.length());
    }

    public static ByteArrayBuffer encode(Charset charset, String string) {
        // The encoder's array may have spare capacity, so only the bytes from position for
        // remaining are copied; "--" in US-ASCII gives exactly 2 bytes.
        ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
        ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
        bab.append(encoded.array(), encoded.position(), encoded.remaining());
        return bab;
    }

    public HttpFormEntity(String enctype, String boundary) {
        super(null, null);
        this.boundary = ((boundary == null) ? generateBoundary() : boundary);
        // The header carries the boundary so the receiver can split the parts; no charset
        // parameter is added because null is passed.
        this.contentType = new HttpContentType(generateContentType(enctype, this.boundary, null));
    }

    public HttpFormEntity(String enctype) {
        this(enctype, null);
    }

    public String getBoundary() {
        return boundary;
    }

    public void addField(String fieldName, HttpEntity entity) {
        addField(new HttpFormField(fieldName, entity));
    }

    public void addField(HttpFormField formField) {
        this.fields.add(formField);
    }

    /**
     * Example with boundary abc and one field n: --abc CRLF, Content-Disposition:
     * form-data;name="n" CRLF, the type text, CRLF CRLF, the body, CRLF, then --abc-- CRLF. With
     * no fields, only --abc-- CRLF is written.
     */
    public void writeTo(OutputStream outputStream)
            throws IOException {
        if (this.charset == null) this.charset = DEFAULT_CHARSET;
        ByteArrayBuffer boundary = encode(this.charset, getBoundary());
        for (HttpFormField field : this.fields) {
            writeBytes(TWO_DASHES, outputStream);
            writeBytes(boundary, outputStream);
            writeBytes(CR_LF, outputStream);
            writeBytes(CONTENT_DISPOSTION, outputStream);
            writeBytes("\"" + field.getFieldName() + "\"", outputStream);

            if ((field.getEntity() instanceof HttpFileEntity)) {
                writeBytes(encode(this.charset, ";filename=\"" + ((HttpFileEntity) field.getEntity()).getFileName() + "\""), outputStream);
            }
            writeBytes(CR_LF, outputStream);
            // Every field entity needs a content type, or toString here throws.
            HttpContentType contentType = field.getEntity().getContentType();
            writeBytes(contentType.toString(), outputStream);
            writeBytes(CR_LF, outputStream);
            writeBytes(CR_LF, outputStream);

            field.getEntity().writeTo(outputStream);
            writeBytes(CR_LF, outputStream);
        }
        writeBytes(TWO_DASHES, outputStream);
        writeBytes(boundary, outputStream);
        writeBytes(TWO_DASHES, outputStream);
        writeBytes(CR_LF, outputStream);
    }

    protected static String generateContentType(String enctype, String boundary, Charset charset) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("multipart/form-data; boundary=");
        buffer.append(boundary);
        if (charset != null) {
            buffer.append("; charset=");
            buffer.append(charset.name());
        }
        return buffer.toString();
    }

    /**
     * nextInt(11) gives 0 to 10, so the boundary is 30 to 40 characters drawn from the 64 symbols.
     */
    protected String generateBoundary() {
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        int count = rand.nextInt(11) + 30;
        for (int i = 0; i < count; i++)
            buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        return buffer.toString();
    }

    public InputStream getContent() {
        if (this.inputStream == null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                writeTo(os);
            } catch (IOException e) {
                // A field that fails to write fails the body, rather than sending it cut short.
                throw new RuntimeException(e);
            }
            byte[] bytes = os.toByteArray();
            // The length comes from the buffered bytes, so it matches exactly what the stream
            // returns.
            setContentLength(bytes.length);
            this.inputStream = new ByteArrayInputStream(bytes);
        }
        return this.inputStream;
    }
}
