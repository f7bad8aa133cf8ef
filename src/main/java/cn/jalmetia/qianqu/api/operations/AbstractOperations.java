/*
 * Base for the API operation classes. It builds a RestTemplate with a chain of converters for
 * strings, forms, JSON through QianquModule, and image bytes, then offers subclasses the
 * configureRestTemplate hook. buildUrl joins a path to a fixed base address. A subclass calls
 * requireAuthorization before building a URL, and the next buildUrl call appends a "token" query
 * parameter if accessToken is non-empty, then clears the flag.
 */
package cn.jalmetia.qianqu.api.operations;

import android.text.TextUtils;

import cn.jalmetia.qianqu.api.json.QianquModule;
import cn.jalmetia.qianqu.utils.ClientHttpRequestFactorySelector;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.URIBuilder;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractOperations {
	
	protected String token;

	protected QianquApi api;

	protected RestTemplate restTemplate;

	protected String accessToken;
	
	/**
	 * One-shot flag. It stays set until a buildUrl call finds a non-empty accessToken.
	 */
	private boolean requireAuth;

	/**
	 * configureRestTemplate runs inside this constructor, so a subclass override runs before the
	 * subclass's own field initializers.
	 */
	protected AbstractOperations() {
		restTemplate = createRestTemplate();
		configureRestTemplate(restTemplate);
	}

	/**
	 * this() builds the default template first, and only then is the token stored.
	 */
	public AbstractOperations(String accessToken) {
		this();
		this.accessToken = accessToken;
	}

	/**
	 * The supplied template is used as given: configureRestTemplate is not called and its
	 * converters are not replaced.
	 */
	public AbstractOperations(RestTemplate restTemplate, String accessToken) {
		this.restTemplate = restTemplate;
		this.accessToken = accessToken;
	}
	
	/**
	 * Affects only the next buildUrl call. If accessToken is null or empty at that call, the flag
	 * carries over to a later one.
	 */
	protected void requireAuthorization() {
		requireAuth = true;
	}
	
	public void setRequestFactory(ClientHttpRequestFactory requestFactory) {
		restTemplate.setRequestFactory(requestFactory);
	}
	
	/**
	 * An empty string counts as authorized here, although buildUrl adds no token for it.
	 */
	public boolean isAuthorized() {
		return accessToken != null;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	protected void configureRestTemplate(RestTemplate restTemplate) {}

	/**
	 * RestTemplate uses the first converter in this list that can handle a given type and media
	 * type, so the order matters. The String converter comes first, so String results are read as
	 * raw text.
	 */
	protected List<HttpMessageConverter<?>> getMessageConverters() {
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		converters.add(new StringHttpMessageConverter());
		converters.add(getFormMessageConverter());
		converters.add(getJsonMessageConverter());
		converters.add(getByteArrayMessageConverter());
		return converters;
	}

	/**
	 * The form is written in UTF-8. Its multipart parts are handled by converters for bytes, UTF-8
	 * strings and resources.
	 */
	protected FormHttpMessageConverter getFormMessageConverter() {
		FormHttpMessageConverter converter = new FormHttpMessageConverter();
		converter.setCharset(Charset.forName("UTF-8"));
		List<HttpMessageConverter<?>> partConverters = new ArrayList<HttpMessageConverter<?>>();
		partConverters.add(new ByteArrayHttpMessageConverter());
		StringHttpMessageConverter stringHttpMessageConverter = new StringHttpMessageConverter(Charset.forName("UTF-8"));
		// Keeps the string converter from writing an Accept-Charset header into each part.
		stringHttpMessageConverter.setWriteAcceptCharset(false);
		partConverters.add(stringHttpMessageConverter);
		partConverters.add(new ResourceHttpMessageConverter());
		converter.setPartConverters(partConverters);
		return converter;
	}

	/**
	 * Each converter gets its own ObjectMapper with QianquModule registered, so the mixins apply
	 * to every JSON body it reads.
	 */
	protected MappingJacksonHttpMessageConverter getJsonMessageConverter() {
		MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.registerModule(new QianquModule());
		converter.setObjectMapper(objectMapper);
		return converter;
	}
	
	protected ByteArrayHttpMessageConverter getByteArrayMessageConverter() {
		ByteArrayHttpMessageConverter converter = new ByteArrayHttpMessageConverter();
		// Limits this converter to JPEG, GIF and PNG bodies.
		converter.setSupportedMediaTypes(Arrays.asList(MediaType.IMAGE_JPEG, MediaType.IMAGE_GIF, MediaType.IMAGE_PNG));
		return converter;
	}

	private RestTemplate createRestTemplate() {
		// ClientHttpRequestFactorySelector chooses the HTTP client behind this template.
		RestTemplate restTemplate = new RestTemplate(ClientHttpRequestFactorySelector.getRequestFactory());
		restTemplate.setMessageConverters(getMessageConverters());
		return restTemplate;
	}

	/**
	 * Passes an empty, mutable map, so the token can still be added to it.
	 */
	protected URI buildUrl(String path) {
		return buildUrl(path, new LinkedMultiValueMap<String, String>());
	}

	/**
	 * The caller's map is changed in place: with the flag set and a non-empty token, a "token"
	 * entry is added after the caller's parameters. For example, path "discovers" with cursor=5
	 * gives the base address, then "discovers", then the query with cursor and token.
	 */
	protected URI buildUrl(String path, MultiValueMap<String, String> parameters) {
		StringBuffer buf = new StringBuffer("http://api.service.example:8081/svc/api/android/2/");
		buf.append(path);
		// The flag is cleared only when a token is actually added.
		if(requireAuth && !TextUtils.isEmpty(accessToken)){
			parameters.add("token", accessToken);	
			requireAuth = false;
		}
		URI url = URIBuilder.fromUri(buf.toString()).queryParams(parameters)
				.build();
		// log without the query so the token stays out of the log
		Lg.i(buf.toString());
		return url;
	}

	/**
	 * Same steps as the map version, but it starts from a new map holding one name/value pair.
	 * Both versions must be changed together.
	 */
	protected URI buildUrl(String path, String name, String value) {
		StringBuffer buf = new StringBuffer("http://api.service.example:8081/svc/api/android/2/");
		buf.append(path);
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
		parameters.add(name, value);
		if(requireAuth && !TextUtils.isEmpty(accessToken)){
			parameters.add("token", accessToken);	
			requireAuth = false;
		}
		URI url = URIBuilder.fromUri(buf.toString())
				.queryParams(parameters).build();
		// log without the query so the token stays out of the log
		Lg.i(buf.toString());
		return url;
	}

}
