/*
 * Single-method callback that hands one int value to its implementer.
 */
package com.velmenex.locusmap.callback;

public interface ValueCallback {
    void onValue (int value);
}
