package com.zalsavo.faar.service.rest.privateapi;

/**
 * Creates the clients that talk to the backend.
 */
public interface RestServiceFactory {

    RestClient createService();
}
