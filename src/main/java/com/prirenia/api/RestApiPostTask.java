/*
 * Passes String.class, so the base task returns the raw response text without JSON parsing.
 */
package com.prirenia.api;

/**
 * 只关心成败的请求（如加积分）：回应体不转换。
 */
public class RestApiPostTask extends RestApiTask<String> {
	public RestApiPostTask(String restApiVerb) {
		super(String.class, restApiVerb);
	}
}
