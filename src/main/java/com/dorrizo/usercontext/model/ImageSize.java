package com.dorrizo.usercontext.model;

/**
 * Size of an image content. Nothing is called on it.
 */
public class ImageSize {
}
