/*
 * Wraps another ResponseErrorHandler, and hasError defers to it. handleError lets the delegate
 * throw, then parses the thrown exception's body into an ErrorResponse. Status 400 or 10000
 * becomes a ServiceException. It carries the parsed code and message, or falls back to the HTTP
 * code and exception message when parsing gives null. Any other status rethrows the original
 * exception. If the delegate throws nothing, handleError returns normally.
 */
package com.zalsavo.faar.service;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.protocol.ErrorResponse;
import com.zalsavo.faar.service.exception.ServiceException;
import com.zalsavo.faar.service.util.JsonConverter;
import com.zalsavo.gojira.crypto.JsonFormatter;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Handles HTTP error responses: parses the received ErrorResponse and turns
 * bad request errors into a ServiceException.
 */
public class ServerErrorHandler implements ResponseErrorHandler {
    private static final Logger logger = ProximityPreferences.createLogger(ServerErrorHandler.class.getName());
    /**
     * Built from the same class name as logger. This one records every caught exception, while
     * logger only gates the formatting block.
     */
    private static final Logger errorLogger = ProximityPreferences.createLogger(ServerErrorHandler.class.getName());
    private final ResponseErrorHandler delegate;
    private final JsonConverter jsonParser;

    public ServerErrorHandler(ResponseErrorHandler delegate, JsonConverter jsonParser) {
        this.delegate = delegate;
        this.jsonParser = jsonParser;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        response.getStatusCode();
        try {
            delegate.handleError(response);

        } catch (HttpStatusCodeException ex) {
            errorLogger.log(ex.getMessage(), ex);

            int httpStatusCode = ex.getStatusCode().value();
            // The body comes from the caught exception rather than from response. It is parsed
            // before the status check, so parsing runs for every status.
            ErrorResponse errorResponse = this.jsonParser.fromJson(ex.getResponseBodyAsString(), ErrorResponse.class);

            if (logger.isEnabled()) {
                response.getStatusCode();
                JsonFormatter.toJsonString(errorResponse);
            }

            // For example, a 400 whose body parses to code 4001 throws ServiceException(4001, its
            // message). A 400 that parses to null throws ServiceException(400, the exception
            // message), and a 500 is rethrown unchanged.
            boolean isBadRequest = (httpStatusCode == HttpStatus.BAD_REQUEST.value());
            isBadRequest = isBadRequest || httpStatusCode == 10000;

            if (isBadRequest) {
                if (errorResponse != null) {
                    throw new ServiceException(errorResponse.getStatusCode(), errorResponse.getErrorMessage());
                } else {
                    throw new ServiceException(httpStatusCode, ex.getMessage());
                }
            }


            // Every status other than 400 and 10000 leaves as the delegate's
            // HttpStatusCodeException.
            throw ex;
        }
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return delegate.hasError(response);
    }
}
