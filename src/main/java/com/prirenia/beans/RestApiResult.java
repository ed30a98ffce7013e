/*
 * Immutable outcome of one request.
 */
package com.prirenia.beans;

/** 一次请求的结果：成功时有 value，失败时有 error。 */
public class RestApiResult<T> {
	/**
	 * Null on failure. Also null on success if the body parses to JSON null.
	 */
	private final T value;
	/**
	 * RestApiTask sets this to null only on success.
	 */
	private final String error;

	public RestApiResult(T value, String error) {
		this.value = value;
		this.error = error;
	}

	public T getValue() {
		return value;
	}

	public String getError() {
		return error;
	}
}
