package com.rainy.networkhelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Everything HTTPManager needs for one call: method, URL, form and header values, and the raw
 * keystore (resource id and password) that the TLS connection trusts.
 */
public class HTTPRequest {

    private final HTTPManager.HttpMethod method;
    private final String url;
    private final List<NameValuePair> postValues;
    private final List<NameValuePair> headerValues;
    private final int sslRawResource;
    private final String sslPassword;

    /**
     * postValues may be null; they are only sent as the body of POST and PUT requests.
     */
    public HTTPRequest(HTTPManager.HttpMethod method, String url,
            List<NameValuePair> postValues, List<NameValuePair> headerValues,
            int sslRawResource, String sslPassword) {
        this.method = method;
        this.url = url;
        this.postValues = postValues;
        this.headerValues = headerValues;
        this.sslRawResource = sslRawResource;
        this.sslPassword = sslPassword;
    }

    public HTTPManager.HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<NameValuePair> getPostValues() {
        return postValues;
    }

    public List<NameValuePair> getHeaderValues() {
        return headerValues;
    }

    public int getSslRawResource() {
        return sslRawResource;
    }

    public String getSslPassword() {
        return sslPassword;
    }
}
