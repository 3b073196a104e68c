/*
 * Holds the options for one network request behind the RequestOptions interface, created only
 * through the nested Builder. Builder.build passes the builder to the private constructor, which
 * copies each builder field into the instance. The getters then return those stored values.
 * Several getters ignore the builder and return fixed values: null for body, retry policy, query
 * params and extra JSON, false for trackable and 0 for retry count. The Builder has setters only
 * for url, resumable, cacheable, tag and hasBody, so every other field keeps its default.
 */
package com.ss.android.net.request;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.ss.android.net.client.model.RetryPolicy;

/**
 * 请求参数实体类
 * 
 */
public class RequestConfig implements RequestOptions {

    private long contentLength;
    private long expireTime;
    private String url;
    private String mimeType;
    private String fileName;
    private Map<String, String> headers;
    private boolean resumable;
    private boolean cacheable;
    private boolean trackable;
    private boolean retryOnError;
    private boolean verifiable;
    private String tag;
    private boolean hasBody;
    private int priority;
    private String method;
    private String userAgent;

    private String referer;

    /**
     * Private, so Builder.build is the only way to make an instance; each value is copied as the
     * builder holds it at that moment.
     */
    private RequestConfig(Builder builder) {
        this.contentLength = builder.contentLength;
        this.expireTime = builder.expireTime;
        this.url = builder.url;
        this.mimeType = builder.mimeType;
        this.fileName = builder.fileName;
        // The map reference is stored as given, not copied; the Builder has no headers setter, so
        // this is null.
        this.headers = builder.headers;
        this.resumable = builder.resumable;
        this.cacheable = builder.cacheable;
        this.retryOnError = builder.retryOnError;
        this.trackable = builder.trackable;
        this.verifiable = builder.verifiable;
        this.tag = builder.tag;
        this.referer = builder.referer;
        this.userAgent = builder.userAgent;
        this.hasBody = builder.hasBody;
        this.priority = builder.priority;
        this.method = builder.method;

    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isResumable() {
        return resumable;
    }

    @Override
    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public boolean isRetryOnError() {
        return retryOnError;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean hasBody() {
        return hasBody;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * These four values are fixed at null whatever the builder held, so callers must cope with
     * null here.
     */
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return null;
    }

    @Override
    public List<String> getQueryParams() {
        return null;
    }

    @Override
    public JSONObject getExtraJson() {
        return null;
    }

    /**
     * Returns false even though the builder's trackable defaults to true; likewise getRetryCount
     * gives 0 whatever retryOnError is.
     */
    @Override
    public boolean isTrackable() {
        return false;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    public static class Builder {

        private long contentLength;
        private long expireTime;
        private String url;
        private String mimeType;
        private Map<String, String> headers;
        private String referer;
        private String fileName;
        /**
         * Defaults: resumable, cacheable, trackable and verifiable start true and retryOnError
         * false. Numbers start at 0 and strings and headers at null.
         */
        private boolean resumable = true;
        private boolean cacheable = true;
        private boolean trackable = true;
        private boolean verifiable = true;
        private boolean retryOnError = false;
        private String tag;
        private boolean hasBody;
        private int priority;
        private String userAgent;
        private String method;

        public Builder() {}

        /**
         * Each setter returns this for chaining. For example, new Builder().url(u).tag(t).build()
         * yields a config with resumable and cacheable true, hasBody false, priority 0 and method
         * null.
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder resumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public Builder cacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder hasBody(boolean hasBody) {
            this.hasBody = hasBody;
            return this;
        }

        /**
         * Each call creates a new RequestConfig from the builder's current values, so one builder
         * can produce several configs.
         */
        public RequestConfig build() {
            return new RequestConfig(this);
        }

    }

}
