package com.zalsavo.faar.service.push;

/**
 * Registers the push sender ID of the application.
 */
public interface Registrar {

    void registerSender(String senderId);
}
