/*
 * Sends a DELETE with no body to the given URL through RestClient by way of executeAsync; success
 * gets null.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * DELETEs a resource on a background thread; success carries no answer (null).
 */
public class DeleteAccountRequest extends AsyncRestCall<String> {

    private final RestClient restClient;

    public DeleteAccountRequest(RestClient restClient) {
        this.restClient = restClient;
    }

    public final void execute(String url, ServiceCallback<String> callback) {
        executeAsync(url, null, String.class, callback);
    }

    @Override
    protected final String exchange(String apiPath, HttpHeaders headers, Object body, Class<String> responseType) {
        // Headers and body are ignored. An error status throws here per RestClient, so reaching
        // the null return means the delete succeeded.
        restClient.delete(apiPath);
        return null;
    }
}
