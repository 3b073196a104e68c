package com.wellaza.sdk.core.customer;

/**
 * Receives the customer-support results the game asked for.
 */
public interface Delegate {
    void unreadCount(int count);
}
