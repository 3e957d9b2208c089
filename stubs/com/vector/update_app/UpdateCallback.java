// Replacement for the app-update library's check callback (com.vector.update_app.UpdateCallback, extended by
// AppUpdateUtil), given to UpdateAppManager.checkNewApp; all methods run on the main thread.
package com.vector.update_app;

public abstract class UpdateCallback {

    /** Turns the server's reply into the update description. */
    protected abstract UpdateAppBean parseJson(String json);

    /** There is a newer version. */
    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager manager);

    /** No newer version, or the check failed. */
    protected abstract void noNewApp();

    /** Before the check request. */
    protected abstract void onBefore();

    /** After the check request, whatever its outcome. */
    protected abstract void onAfter();
}
