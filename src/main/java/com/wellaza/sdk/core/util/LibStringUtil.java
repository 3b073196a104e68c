/*
 * String helpers for MD5 hex digests, joining, regex extraction and replacement, email and phone
 * checks, stream reading, red HTML text and trimming. findString, findStrings, replace and
 * replaceAll compile each pattern once and reuse it from the shared PATTERNS cache, each method
 * with its own key scheme. The cache is a ConcurrentHashMap, so threads may use it at once; two
 * threads that miss the same key may both compile, and the later put stores an equal pattern.
 */
package com.wellaza.sdk.core.util;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本
 */
public class LibStringUtil {
	/**
	 * Compiled patterns keyed by pattern text, with a case marker for some callers; nothing in
	 * this class removes entries, so the map grows with each distinct key.
	 */
	private static final ConcurrentHashMap<String, Pattern> PATTERNS = new ConcurrentHashMap<String, Pattern>();

	/**
	 * Returns the lowercase 32-char hex MD5 of content's UTF-8 bytes, or "" for null or empty input.
	 */
	public static String MD5(String content) {
		String MD5 = "";

		if (isNullOrEmpty(content)) {
			return MD5;
		}

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] byteArray = content.getBytes(StandardCharsets.UTF_8);

			byte[] md5Bytes = md.digest(byteArray);
			StringBuilder hexValue = new StringBuilder();
			int val;

			for (byte b : md5Bytes) {
				// Masking turns the signed byte into 0 to 255, so byte -1 gives 255 and then "ff";
				// values under 16 get a leading zero, so 10 gives "0a" and each byte adds exactly
				// two hex chars.
				val = b & 0xff;
				if (val < 16)
					hexValue.append("0");
				hexValue.append(Integer.toHexString(val));
			}

			MD5 = hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return MD5;
	}

	/**
	 * Appends each element's string form and then deli. A null element appears as "null", and an
	 * empty array gives "".
	 */
	public static <T> String concat(String deli, T[] strs) {
		StringBuilder sb = new StringBuilder();

		for (T str : strs) {
			sb.append(str);
			sb.append(deli);
		}

		// Drops the trailing deli. With deli ", " and [a, b] the builder holds "a, b, " and "a, b"
		// is returned.
		return sb.length() > deli.length() ? sb.substring(0, sb.length() - deli.length()) : "";
	}

	public static String findString(String pattern, String buffer) {
		return findString(pattern, buffer, false);
	}

	/**
	 * Returns group 1 of the first match when the pattern has any capturing group, else the whole
	 * match. For example "id=(\\d+)" on "id=42&id=7" gives "42". Returns "" for a null or empty
	 * buffer or when nothing matches.
	 */
	public static String findString(String pattern, String buffer, boolean igonreCase) {
		if (isNullOrEmpty(buffer)) {
			return "";
		}

		Pattern p;
		// Case-insensitive patterns are cached under the text plus "true" and case-sensitive ones
		// under the bare text, which replaceAll also uses for the same plain compile.
		String key = igonreCase ? pattern + "true" : pattern;

		if (PATTERNS.containsKey(key)) {
			p = PATTERNS.get(key);
		} else {
			if (igonreCase) {
				p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
				PATTERNS.put(pattern + "true", p);
			} else {
				p = Pattern.compile(pattern);
				PATTERNS.put(pattern, p);
			}
		}

		Matcher m = p.matcher(buffer);

		if (m.find()) {
			// group(1) is null when that group took no part in the match, e.g. "a(b)?" on "a".
			return m.groupCount() > 0 ? m.group(1) : m.group();
		}

		return "";
	}

	public static ArrayList<String> findStrings(String pattern, String buffer) {
		return findStrings(pattern, buffer, false);
	}

	/**
	 * Applies findString's group rule to every non-overlapping match in order, so "id=(\\d+)" on
	 * "id=42&id=7" gives [42, 7]. A null or empty buffer gives an empty list.
	 */
	public static ArrayList<String> findStrings(String pattern, String buffer,
			boolean igonreCase) {
		ArrayList<String> result = new ArrayList<String>();

		if (isNullOrEmpty(buffer)) {
			return result;
		}

		Pattern p;

		// Keys here end in "true" or "false"; the "true" key is the one findString uses for its
		// case-insensitive form, so both methods share that compiled pattern.
		if (PATTERNS.containsKey(pattern + igonreCase)) {
			p = PATTERNS.get(pattern + igonreCase);
		} else {
			if (igonreCase) {
				p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
				PATTERNS.put(pattern + igonreCase, p);
			} else {
				p = Pattern.compile(pattern);
				PATTERNS.put(pattern + igonreCase, p);
			}
		}

		Matcher m = p.matcher(buffer);

		String s;

		while (m.find()) {
			if (m.groupCount() > 0) {
				s = m.group(1);
			} else {
				s = m.group();
			}

			result.add(s);
		}

		return result;
	}

	/**
	 * Compiles the pattern on each call rather than using PATTERNS. The whole input must match,
	 * and the domain needs at least one dot and a last label of two or more letters.
	 */
	public static boolean isEmail(String email) {
		// The name holds two or more letters and digits, with single -, _, | or . between them.
		String str = "^(?=[a-z0-9A-Z][-_|.a-z0-9A-Z])[a-z0-9A-Z]+([-_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 验证手机号码 13* 15* 18*
	 */
	public static boolean isPhone(String phone) {
		// Accepts exactly 11 digits: 13 and any digit, 15 and any digit but 4, or 18 and 0 or 5 to
		// 9, followed by eight more digits. So "13812345678" matches and "15412345678" does not.
		String str = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	public static String readFromStream(InputStream in) {
		return readFromStream(in, null);
	}

	/**
	 * 输入流转字符串
	 */
	public static String readFromStream(InputStream in, String encoding) {
		// Reads one byte at a time until end of stream, then decodes with the named charset, or
		// with the platform default when encoding is null. Any IOException, an unknown encoding
		// name included, gives "". The stream is left open for the caller.
		if (in == null) {
			return "";
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int read;

		try {
			while (true) {
				read = in.read();

				if (read == -1) {
					return encoding == null ? out.toString() : out.toString(encoding);
				}

				out.write(read);
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 将指定部分的字符串改为红色文字
	 */
	public static CharSequence redString(String preContent,
			String redContent, String lastContent) {
		StringBuffer content = new StringBuffer();
		// Only redContent is wrapped in the red font tag, but all three parts go through
		// Html.fromHtml, so markup in preContent or lastContent is parsed too. A null part shows
		// as "null".
		content.append(preContent).append("<font size=5 color=#ff0000>")
				.append(redContent).append("</font>").append(lastContent);
		return Html.fromHtml(content.toString());
	}

	/**
	 * 字符串替换不受正则影响
	 */
	public static String replace(String str, CharSequence s, CharSequence e) {
		// Keyed by the quoted text, a regex matching the same plain text, so the regex keys of
		// findString and replaceAll never share an entry with a different meaning.
		String key = Pattern.quote(s.toString());
		Pattern p;

		if (PATTERNS.containsKey(key)) {
			p = PATTERNS.get(key);
		} else {
			// LITERAL makes regex metacharacters in s plain text, so the pattern matches s
			// exactly.
			p = Pattern.compile(s.toString(), Pattern.LITERAL);
			PATTERNS.put(key, p);
		}

		// quoteReplacement keeps $ and \ in e literal, so replace("a.b", ".", "$") gives "a$b".
		return p.matcher(str).replaceAll(
				Matcher.quoteReplacement(e.toString()));
	}

	/**
	 * Unlike replace, s is a regex and e may use group references, so replaceAll("ab12", "(\\d)",
	 * "<$1>") gives "ab<1><2>". It shares its cache key with case-sensitive findString.
	 */
	public static String replaceAll(String str, String s, String e) {
		Pattern p;

		if (PATTERNS.containsKey(s)) {
			p = PATTERNS.get(s);
		} else {
			p = Pattern.compile(s);
			PATTERNS.put(s, p);
		}

		return p.matcher(str).replaceAll(e);
	}

	public static String trim(String source) {
		int st = 0;
		int len = source.length();
		char[] val = source.toCharArray();

		while ((st < len) && ((val[st] <= ' ') || val[st] == '　'))
			st++;
		while ((st < len) && ((val[len - 1] <= ' ') || val[len - 1] == '　'))
			len--;

		return ((st > 0) || (len < source.length())) ? source.substring(st, len)
				: source;
	}

	public static String validate(String content) {
		return content == null ? "" : content;
	}
}
