package com.drasano.gimbalproximity.core.engine;

import com.drasano.gimbalproximity.ResponseCallback;

/**
 * One-shot callback bridge. await blocks until onSuccess or onError runs, then returns the value or
 * throws the error.
 */
public final class BlockingResult<T> implements ResponseCallback<T> {
    
  private T value;
  private Exception error;
  private boolean done;

  @Override
  public synchronized void onSuccess(T val) {
    value = val;
    done = true;
    notifyAll();
  }

  @Override
  public synchronized void onError(int statusCode, String message) {
      error = new Exception("Failed - status code: " + statusCode + "   error message: " + message);
      done = true;
      notifyAll();
  }

  public synchronized T await() throws Exception {
    // Looping on done guards against spurious wakeups.
    while (!done) {
      wait();
    }

    if (error != null) {
      throw (error);
    }

    return value;
  }
}
