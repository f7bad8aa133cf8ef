package cn.jalmetia.qianqu.api.operations;

/**
 * Entry point to the server API: one object per application, shared by the activities and the
 * services.
 */
public interface QianquApi {

	UserOperations userOperations();

	DiscoverOperations discoverOperations();

	/**
	 * Sets the token sent by every call that requires authorization; null signs out.
	 */
	void setToken(String token);
}
