package cn.jalmetia.qianqu.utils;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * The request factory of the REST templates: plain HttpURLConnection.
 */
public class ClientHttpRequestFactorySelector {

	public static ClientHttpRequestFactory getRequestFactory() {
		return new SimpleClientHttpRequestFactory();
	}
}
