/*
 * Empty marker interface; it declares no members for implementers.
 */
package com.wellaza.sdk.core.proguardkeep;

public interface Proguard {
    //只为代码混淆
}
