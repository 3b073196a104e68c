package com.obterex.sdk.utils;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The core DeviceUtils with the members only this SDK uses: the package, total memory, MAC address
 * and the request signature and config cipher.
 */
public class DeviceUtils extends com.wellaza.sdk.core.util.DeviceUtils {

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  /**
   * MemTotal of /proc/meminfo, e.g. "3882052 kB", or null when it can't be read.
   */
  public static String getTotalMemory() {
    try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("MemTotal:")) {
          return line.substring("MemTotal:".length()).trim();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or null when there is none.
   */
  public static String getMacAddress(Context context) {
    try {
      NetworkInterface wlan = NetworkInterface.getByName("wlan0");
      byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
      if (mac == null) {
        return null;
      }
      StringBuilder builder = new StringBuilder();
      for (byte b : mac) {
        builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
      }
      return builder.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * HMAC-SHA256 of the UTF-8 data with the UTF-8 key, lowercase hex.
   */
  public static String encryptHmacSha256(String data, String key)
      throws NoSuchAlgorithmException, InvalidKeyException {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Decrypts standard Base64 text with AES/ECB/PKCS5Padding; the AES key is the MD5 digest of the
   * key's UTF-8 bytes.
   */
  public static String decryptAES(String base64, String key) throws Exception {
    byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
    return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
  }
}
