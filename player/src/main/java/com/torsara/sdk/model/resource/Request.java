package com.torsara.sdk.model.resource;

/**
 * A request to download a resource; without an id the URL is its id, without a file path the
 * download service picks one.
 */
public class Request {
    private final String _id;
    private final String _url;
    private final String _filePath;

    public Request(String url) {
        this(url, url, null);
    }

    public Request(String id, String url, String filePath) {
        _id = id;
        _url = url;
        _filePath = filePath;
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
}
