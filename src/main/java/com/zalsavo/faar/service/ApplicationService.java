package com.zalsavo.faar.service;

/**
 * A service that publishes items to its observers.
 */
public interface ApplicationService<T> {

    void addObserver(Observer<T> observer);
}
