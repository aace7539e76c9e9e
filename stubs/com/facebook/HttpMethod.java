// Stand-in for the Facebook SDK 3.x HttpMethod: the Graph request methods the app uses.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET here; the SDK also has POST and DELETE.
	 */
	GET
}
