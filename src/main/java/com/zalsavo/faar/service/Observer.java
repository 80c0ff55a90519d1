package com.zalsavo.faar.service;

/**
 * Told of each item an {@link ApplicationService} publishes.
 */
public interface Observer<T> {

    void update(T item);
}
