/*
 * Wraps a file as an HTTP body. The file constructors open a stream on the file, keep its name,
 * and use the stream's available byte count as the content length. A null MIME type becomes
 * application/octet-stream.
 */
package com.selmenix.mobile.http.entity;

import com.selmenix.mobile.http.HttpContentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HttpFileEntity extends AbstractHttpEntity {
    private File file;
    private String fileName;

    public HttpFileEntity(String mimeType) {
        super(new HttpContentType((mimeType != null) ? mimeType : "application/octet-stream"), null);
    }

    public HttpFileEntity(String mimeType, String filePath)
            throws IOException {
        this(mimeType, new File(filePath));
    }

    public HttpFileEntity(String mimeType, File file)
            throws IOException {
        this(mimeType);
        this.file = file;
        this.fileName = file.getName();
        // Opening the stream here means a missing or unreadable file fails in the constructor with
        // an IOException.
        this.inputStream = new FileInputStream(file);
        setContentLength(inputStream.available());
    }

    public String getFileName() {
        // With only the MIME-type constructor, both file and name are null, so this returns null.
        if (this.fileName == null)
            this.fileName = ((this.file != null) ? this.file.getName() : null);
        return this.fileName;
    }
}
