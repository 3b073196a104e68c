/*
 * Recomputes the SDK's two signatures with a local MD5 and compares them with CipherUtil's.
 * Passport params are signed as "FP <app id>:" plus the md5 of the values sorted by key, each
 * followed by '#', then the app key. Log uploads are signed as the md5 of tag, timestamp and key
 * joined by colons.
 */
package com.wellaza.sdk.core.util;

import static org.junit.Assert.assertEquals;

import com.wellaza.sdk.core.bean.AppInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;

public class CipherUtilTest {

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // The positive BigInteger is padded to 32 hex digits, so a digest that starts with a zero
        // byte keeps its leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signsPassportParamsSortedByKeyWithTheAppKey() throws Exception {
        AppInfo.save(1001, "k1001", false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("platUid", "u\u00e9");
        params.put("game_id", 1001);
        params.put("extraJson", null);
        // The keys sort as extraJson, game_id, platUid, giving values null, 1001, then the
        // non-ASCII uid, each followed by '#', then k1001. A null value is signed as the text
        // "null".
        assertEquals("FP 1001:" + md5("null#1001#u\u00e9#k1001"), CipherUtil.makeSignature(params));
    }

    @Test
    public void signsLogUploadsWithTagTimestampAndKey() throws Exception {
        assertEquals(md5("sec1001.core:1700000000000:bik1001"),
                CipherUtil.makeSignature("sec1001.core", "1700000000000", "bik1001"));
    }
}
