package com.kakao.network.multipart;

import java.io.File;

/**
 * STAND-IN, not the Kakao SDK: a file sent as a multipart part.
 */
public class FilePart extends Part {
    private final File file;

    public FilePart(String name, File file) {
        super(name);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
