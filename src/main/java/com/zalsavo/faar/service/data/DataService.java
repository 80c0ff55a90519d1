package com.zalsavo.faar.service.data;

/**
 * The core's data service. Nothing is called on it.
 */
public class DataService {
}
