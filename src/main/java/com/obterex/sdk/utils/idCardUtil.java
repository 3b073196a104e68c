package com.obterex.sdk.utils;

/**
 * Mainland China resident ID number: 17 digits and a check digit (0-9 or X) computed with the
 * ISO 7064 MOD 11-2 weights.
 */
public class idCardUtil {

  private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
  private static final String CHECK_CODES = "10X98765432";

  public static boolean isIdcard(String idCard) {
    if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
      return false;
    }
    int sum = 0;
    for (int i = 0; i < WEIGHTS.length; i++) {
      sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
    }
    return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
  }
}
