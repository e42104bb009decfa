/*
 * Immutable result that pairs an integer status code with an optional description and typed
 * content. Only code 200 counts as success, and each factory sets the fields it does not take to
 * null, so a failure usually has null content and a bare success has a null description.
 */
package com.welrador.zinny;

import com.welrador.zinny.util.json.JSONObject;

/**
 * SDK 호출 결과를 나타내는 클래스 (코드, 설명, 내용)
 */
public class NZResult<T> {

	private static final int SUCCESS = 200;

	private final int code;
	private final String description;
	private final T content;

	private NZResult(int code, String description, T content) {
		this.code = code;
		this.description = description;
		this.content = content;
	}

	public static <T> NZResult<T> getResult(int code) {
		return new NZResult<T>(code, null, null);
	}

	public static <T> NZResult<T> getResult(int code, String description) {
		return new NZResult<T>(code, description, null);
	}

	/**
	 * Copies only the code and description and drops any content, so a failure with one content
	 * type can be returned as another, as NZPush and NZSdk do; a success passed in becomes a 200
	 * with null content.
	 */
	public static <T> NZResult<T> getResult(NZResult<?> result) {
		return new NZResult<T>(result.code, result.description, null);
	}

	public static <T> NZResult<T> getSuccessResult() {
		return new NZResult<T>(SUCCESS, null, null);
	}

	public static <T> NZResult<T> getSuccessResult(T content) {
		return new NZResult<T>(SUCCESS, null, content);
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public T getContent() {
		return content;
	}

	@Override
	public String toString() {
		// All three keys are written even when their values are null, so JSON callers see the same
		// shape for success and failure.
		JSONObject object = new JSONObject();
		object.put("code", code);
		object.put("description", description);
		object.put("content", content);
		return object.toJSONString();
	}
}
