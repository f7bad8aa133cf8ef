package cn.jalmetia.qianqu.api.exceptions;

import org.springframework.web.client.RestClientException;

/**
 * The weibo account is already bound to another user (server error "already_bind").
 */
public class AlreadyBindException extends RestClientException {

	private static final long serialVersionUID = 1L;

	public AlreadyBindException(String msg, Throwable ex) {
		super(msg, ex);
	}
}
