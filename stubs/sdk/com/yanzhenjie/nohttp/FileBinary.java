// Stand-in for NoHttp's FileBinary: a file sent as one part of a multipart/form-data request.
package com.yanzhenjie.nohttp;

import java.io.File;
import java.net.URLConnection;

public class FileBinary {
    private final File file;
    private final String fileName;

    public FileBinary(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }
}
