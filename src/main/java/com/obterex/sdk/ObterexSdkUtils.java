/*
 * Two static helpers: one hashes the app's first signing certificate into a Base64 string, the
 * other looks up a string resource by name in the current activity and falls back to the name
 * itself.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObterexSdkUtils {
    /**
     * Only the first signing certificate is hashed. "SHA" resolves to SHA-1, whose 20-byte digest
     * encodes to 28 Base64 characters. Base64.DEFAULT appends a newline.
     */
    public static String getHashKey(Context context) {
        String hashKey = null;
        try {
            // A missing package or digest algorithm is swallowed, leaving the result null. The
            // result is also null when the package reports no signatures.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(DeviceUtils.getPackageName(context), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            int signatureCount = signatures.length;

            if (0 < signatureCount) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return hashKey;
    }

    public static String getLocalizedMessage(String key) {
        Activity ctx = ContextUtils.getCurrentActivity();
        // Needs a current activity. For an unknown key, getIdentifier returns 0, so getString
        // throws and the key is returned unchanged.
        int resId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        // falls back to the key itself when the string resource is missing
        String resStr = key;
        try {
            resStr = ctx.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resStr;
    }
}
