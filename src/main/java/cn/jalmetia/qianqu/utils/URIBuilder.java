/*
 * Collects query parameters into a linked map, then appends them to the base string in one build
 * call.
 */
package cn.jalmetia.qianqu.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Builds base?k=v&k2=v2 with the parameters in map order, names and values percent-encoded as
 * UTF-8 (a space becomes %20).
 */
public class URIBuilder {

	private final String uri;

	/**
	 * A linked map keeps insertion order, and each name can hold several values.
	 */
	private final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();

	private URIBuilder(String uri) {
		this.uri = uri;
	}

	public static URIBuilder fromUri(String uri) {
		return new URIBuilder(uri);
	}

	public URIBuilder queryParams(MultiValueMap<String, String> params) {
		this.params.putAll(params);
		return this;
	}

	public URI build() {
		StringBuilder buf = new StringBuilder(uri);
		char separator = '?';
		// The separator starts as '?' and becomes '&' after the first pair. q="a b" and q="c" give
		// base?q=a%20b&q=c, and empty params leave the base unchanged.
		for (Map.Entry<String, List<String>> entry : params.entrySet()) {
			for (String value : entry.getValue()) {
				buf.append(separator).append(encode(entry.getKey())).append('=').append(encode(value));
				separator = '&';
			}
		}
		return URI.create(buf.toString());
	}

	private static String encode(String s) {
		try {
			// A literal '+' was already encoded as %2B, so this replace touches only encoded
			// spaces.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
