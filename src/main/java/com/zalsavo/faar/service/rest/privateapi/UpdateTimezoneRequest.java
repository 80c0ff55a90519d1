/*
 * PUTs the given body to the URL through RestClient by way of executeAsync, and success gets null;
 * PushClient uses it to send the push registration ID.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * PUTs a body (or none) on a background thread; success carries no answer (null).
 */
public class UpdateTimezoneRequest extends AsyncRestCall<String> {

    private final RestClient restClient;

    public UpdateTimezoneRequest(RestClient restClient) {
        this.restClient = restClient;
    }

    public final void execute(String url, Object body, ServiceCallback<String> callback) {
        executeAsync(url, body, String.class, callback);
    }

    @Override
    protected final String exchange(String apiPath, HttpHeaders headers, Object body, Class<String> responseType) {
        // Headers are ignored. An error status throws from put instead of returning, so a null
        // result means success.
        restClient.put(apiPath, body);
        return null;
    }
}
