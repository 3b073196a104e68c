/*
 * A generic callback that receives a typed response along with the untyped request that produced
 * it.
 */
package com.wellaza.sdk.core.collection;

public interface BiTagListener<T> {
    void onTagResponse(T response, Object request);
}
