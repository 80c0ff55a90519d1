/*
 * Keeps observers in registration order and hands each published item to all of them synchronously
 * on the calling thread.
 */
package com.zalsavo.faar.service;

import java.util.ArrayList;
import java.util.List;

public class ObservableList<T> implements ApplicationService<T> {
    private final List<Observer<T>> observers = new ArrayList<>();

    @Override
    public final void addObserver(Observer<T> observer) {
        synchronized (observers) {
            this.observers.add(observer);
        }
    }

    public final void notifyObservers(T item) {
        // The same lock guards adding, so an addObserver from another thread waits until every
        // observer has been updated.
        synchronized (observers) {
            for (Observer<T> observer : this.observers) {
                observer.update(item);
            }
        }
    }
}
