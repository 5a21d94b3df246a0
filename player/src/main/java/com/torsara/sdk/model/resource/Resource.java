package com.torsara.sdk.model.resource;

import java.io.File;

import org.joda.time.DateTime;

/**
 * A downloaded resource: its id, where it came from, the file it is in and when it was last used.
 */
public class Resource {
    private final String _id;
    private final String _url;
    private final String _filePath;
    private String _lastUsage;

    private Resource(String id, String url, String filePath) {
        _id = id;
        _url = url;
        _filePath = filePath;
        setLastUsage();
    }

    public static Resource create(DownloadObject downloadObject) {
        return new Resource(downloadObject.getId(), downloadObject.getUrl(), downloadObject.getFilePath());
    }

    public String getId() {
        return _id;
    }

    public String getUrl() {
        return _url;
    }

    public String getFilePath() {
        return _filePath;
    }

    public String getFullFilePath() {
        return new File(_filePath).getAbsolutePath();
    }

    /**
     * @return the time of the last usage, in ISO 8601
     */
    public String getLastUsage() {
        return _lastUsage;
    }

    public void setLastUsage() {
        _lastUsage = DateTime.now().toString();
    }
}
