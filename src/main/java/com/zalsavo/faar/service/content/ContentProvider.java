package com.zalsavo.faar.service.content;

/**
 * The core's content provider. Nothing is called on it.
 */
public class ContentProvider {
}
