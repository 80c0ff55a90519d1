/*
 * GETs the URL through RestClient by way of executeAsync and hands the decoded UserApplication
 * array to the callback; UserApplicationApi turns that array into a List.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * GETs the user's applications on a background thread.
 */
public class UserApplicationsRequest extends AsyncRestCall<UserApplication[]> {

    private final RestClient restClient;

    public UserApplicationsRequest(RestClient restClient) {
        this.restClient = restClient;
    }

    public final void execute(String url, ServiceCallback<UserApplication[]> callback) {
        // The array class is the response type the client decodes the JSON into; no body is sent.
        executeAsync(url, null, UserApplication[].class, callback);
    }

    @Override
    protected final UserApplication[] exchange(String apiPath, HttpHeaders headers, Object body,
            Class<UserApplication[]> responseType) {
        return restClient.get(apiPath, responseType);
    }
}
