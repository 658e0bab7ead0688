/*
 * Single-method callback that delivers one value and has no separate error path.
 */
package com.belbevo.sdk.open;

public interface SimpleCallback<T> {
    void callback(T data);
}
