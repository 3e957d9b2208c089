// Replacement for the app-update library's check callback (called as com.vector.update_app.c by
// AppUpdateUtil), given to the manager's check b.a(c); all methods run on the main thread.
package com.vector.update_app;

public abstract class c {

    /** Turns the server's reply into the update description. */
    protected abstract UpdateAppBean a(String json);

    /** There is a newer version. */
    protected abstract void a(UpdateAppBean updateApp, b manager);

    /** No newer version, or the check failed. */
    protected abstract void b();

    /** Before the check request. */
    protected abstract void c();

    /** After the check request, whatever its outcome. */
    protected abstract void a();
}
