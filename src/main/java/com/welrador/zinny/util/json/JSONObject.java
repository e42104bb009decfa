package com.welrador.zinny.util.json;

/**
 * JSON 객체 (json-simple의 JSONObject)
 */
public class JSONObject extends org.json.simple.JSONObject {

	/**
	 * Only renames json-simple's type, so behaviour is the same as the parent class.
	 */
	private static final long serialVersionUID = 1L;
}
