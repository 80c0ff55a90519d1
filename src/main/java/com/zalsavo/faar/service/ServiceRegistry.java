package com.zalsavo.faar.service;

/**
 * The services of the client-only setup; nothing is asked of it.
 */
public class ServiceRegistry {
}
