/*
 * Receives a request's reply text, either as success or as error.
 */
package com.melvilia.tool.http;

public interface IHttpRequest {
    public void onSucess(String result);

    public void onError(String result);
}
