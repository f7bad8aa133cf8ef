package cn.jalmetia.qianqu.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtils {

	public static String decodeURL(String url) throws UnsupportedEncodingException {
		return URLDecoder.decode(url, "utf-8");
	}

	/**
	 * Whether two URLs name the same page: compared decoded, with scheme and host in any case and
	 * without trailing '/' (a WebView reports http://a.example as http://a.example/).
	 */
	public static boolean compareUrl(String url1, String url2) {
		if (url1 == null || url2 == null)
			return false;
		return normalize(url1).equals(normalize(url2));
	}

	private static String normalize(String url) {
		String s = url.trim();
		try {
			s = decodeURL(s);
		} catch (Exception e) {
			// compare as given
		}
		int start = s.indexOf("://");
		if (start > 0) {
			int end = s.indexOf('/', start + 3);
			if (end < 0)
				end = s.length();
			s = s.substring(0, end).toLowerCase() + s.substring(end);
		}
		while (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return s;
	}
}
