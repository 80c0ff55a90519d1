package com.zalsavo.faar.service.rest.privateapi;

import org.springframework.http.HttpHeaders;

/**
 * Blocking JSON calls to the backend; an error status arrives as an exception.
 */
public interface RestClient {

    <T> T get(String url, Class<T> returnType);

    <T> T get(String url, Class<T> returnType, HttpHeaders headers);

    <T> T post(String url, Object body, Class<T> returnType);

    void put(String url, Object body);

    void delete(String url);
}
