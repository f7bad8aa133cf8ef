package cn.jalmetia.qianqu.api.exceptions;

import org.springframework.web.client.RestClientException;

/**
 * The same weibo was sent twice (server error "weibo_repeat").
 */
public class WeiboException extends RestClientException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String msg, Throwable ex) {
		super(msg, ex);
	}
}
