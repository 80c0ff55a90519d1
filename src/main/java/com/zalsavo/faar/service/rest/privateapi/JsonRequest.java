package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * POSTs a JSON body on a background thread and hands the JSON answer to the callback.
 */
public class JsonRequest<T> extends AsyncRestCall<T> {

    private final RestClient restClient;

    public JsonRequest(RestClient restClient) {
        this.restClient = restClient;
    }

    public final void post(String url, Object body, Class<T> responseType, ServiceCallback<T> callback) {
        executeAsync(url, body, responseType, callback);
    }

    @Override
    protected final T exchange(String apiPath, HttpHeaders headers, Object body, Class<T> responseType) {
        return restClient.post(apiPath, body, responseType);
    }
}
