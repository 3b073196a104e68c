package com.wellaza.sdk.core.param;

/**
 * The order as the core's pay step takes it.
 */
public class PayOrderParams extends BaseOrderParams {
}
