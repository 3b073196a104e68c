/*
 * Holds the channel uid and token used for login. setBasicParams sets both values together, and
 * subclasses still supply addExtraParams from BaseParams.
 */
package com.wellaza.sdk.core.param;

/**
 * Login parameters carrying the channel uid and token.
 */
public abstract class BaseLoginParams extends BaseParams {
    protected BaseLoginParams() {}

    public String getChannelToken() {
        return channelToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    protected String channelUid;
    protected String channelToken;

    /**
     * Overwrites both fields on each call without checking them, so null values are stored as
     * given.
     */
    public void setBasicParams(String channelUid, String channelToken) {
        this.channelUid = channelUid;
        this.channelToken = channelToken;
    }
    @Override
    public String toString() {
        // Labels the fields platUid and platToken rather than by their names, then appends the
        // inherited Object string of class name and hash.
        return "LoginParams{" +
            "platUid='" + channelUid + '\'' +
            ", platToken='" + channelToken + '\'' +
            "} " + super.toString();
    }
}
