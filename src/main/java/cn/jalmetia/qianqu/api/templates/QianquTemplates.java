package cn.jalmetia.qianqu.api.templates;

import cn.jalmetia.qianqu.api.exceptions.AlreadyBindException;
import cn.jalmetia.qianqu.api.exceptions.WeiboException;
import cn.jalmetia.qianqu.api.operations.AbstractOperations;
import cn.jalmetia.qianqu.api.operations.DiscoverOperations;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.api.operations.UserOperations;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Builds the configured RestTemplate once (see AbstractOperations) and shares it between the
 * discover and the user templates.
 */
public class QianquTemplates extends AbstractOperations implements QianquApi {

	private DiscoverOperations discoverOperations;

	private UserOperations userOperations;

	public QianquTemplates() {
		super();
		discoverOperations = new DiscoverTemplates(getRestTemplate());
		userOperations = new UserTemplates(getRestTemplate());
	}

	public QianquTemplates(String token) {
		this();
		setToken(token);
	}

	@Override
	protected void configureRestTemplate(RestTemplate restTemplate) {
		restTemplate.setErrorHandler(new QianquErrorHandler());
	}

	@Override
	public UserOperations userOperations() {
		return userOperations;
	}

	@Override
	public DiscoverOperations discoverOperations() {
		return discoverOperations;
	}

	@Override
	public void setToken(String token) {
		discoverOperations.setToken(token);
		userOperations.setToken(token);
	}

	/**
	 * The server answers an error with a body like {"error":"already_bind","message":...}. The two
	 * errors the app handles get their own exceptions; every other error stays the
	 * HttpClientErrorException/HttpServerErrorException of the default handler.
	 */
	private static class QianquErrorHandler extends DefaultResponseErrorHandler {

		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
			try {
				super.handleError(response);
			} catch (HttpClientErrorException e) {
				JsonNode body = null;
				try {
					body = new ObjectMapper().readTree(e.getResponseBodyAsString());
				} catch (IOException ignored) {
					// not a JSON body
				}
				if (body != null) {
					String error = body.path("error").getTextValue();
					String message = body.path("message").getTextValue();
					if ("already_bind".equals(error)) {
						throw new AlreadyBindException(message, e);
					} else if ("weibo_repeat".equals(error)) {
						throw new WeiboException(message, e);
					}
				}
				throw e;
			}
		}
	}
}
