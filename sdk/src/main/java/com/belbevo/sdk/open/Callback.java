/*
 * Asynchronous result: onSuccess with the typed data, or onError with an ExError.
 */
package com.belbevo.sdk.open;

public interface Callback<T> {
    void onSuccess(T data);

    void onError(ExError error);
}
