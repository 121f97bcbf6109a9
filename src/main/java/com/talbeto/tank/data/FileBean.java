package com.talbeto.tank.data;

import java.io.Serializable;

public class FileBean implements Serializable {
    private String fileName;
    private String url;
    private int length;

    public FileBean(String fileName, String url, int length) {
        this.fileName = fileName;
        this.url = url;
        this.length = length;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
