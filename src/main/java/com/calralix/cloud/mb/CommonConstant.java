/*
 * Holds constants shared across the package: request methods, the backend host and URL, version
 * strings, and field names for delivery and device content.
 */
package com.calralix.cloud.mb;

class CommonConstant {

	enum ConnectType {
		/**
		 * GET
		 */
		GET,
		/**
		 * POST
		 */
		POST,
		/**
		 * PUT
		 */
		PUT,
		/**
		 * DELETE
		 */
		DELETE
	}

	// API version
	static final String API_VERSION = "2013-09-01";
	// 接続先ドメイン
	static final String DOMAIN = "mb.api.cloud.calralix.com";
	/**
	 * makeSignatureHashData strips DOMAIN_URL from request URLs and signs DOMAIN as the host line,
	 * so both must name one host.
	 */
	static final String DOMAIN_URL = "https://" + DOMAIN;

	static final String SDK_VERSION = "1.2.1";

	static final String CONTENT_VALUE_ANDROID = "android";
	static final String CONTENT_NAME_DELIVERY_EXPIRATION_TIME = "deliveryExpirationTime";
	static final String CONTENT_NAME_IMMEDIATE_DELIVERY_FLAG = "immediateDeliveryFlag";
	static final String CONTENT_NAME_DELIVERY_TIME = "deliveryTime";
	static final String CONTENT_NAME_DEVICE_TOKEN = "deviceToken";
	static final String CONTENT_NAME_DEVICE_TYPE = "deviceType";

}
