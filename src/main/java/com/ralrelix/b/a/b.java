package com.ralrelix.b.a;

/**
 * Told when the app goes to the foreground (b) or to the background (c).
 */
public interface b {

    void b();

    void c();
}
