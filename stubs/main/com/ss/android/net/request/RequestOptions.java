package com.ss.android.net.request;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.ss.android.net.client.model.RetryPolicy;

/**
 * Stand-in for the com.ss.android network client's request options (not the real one): the getters
 * that RequestConfig implements.
 */
public interface RequestOptions {

    long getContentLength();

    long getExpireTime();

    String getUrl();

    String getMimeType();

    String getFileName();

    Map<String, String> getHeaders();

    boolean isResumable();

    boolean isCacheable();

    boolean isRetryOnError();

    String getTag();

    boolean hasBody();

    int getPriority();

    String getMethod();

    String getUserAgent();

    String getBody();

    RetryPolicy getRetryPolicy();

    List<String> getQueryParams();

    JSONObject getExtraJson();

    boolean isTrackable();

    int getRetryCount();
}
