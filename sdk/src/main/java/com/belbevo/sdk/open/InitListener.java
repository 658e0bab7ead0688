/*
 * Reports initialisation: an InitResult on success, or a failure message.
 */
package com.belbevo.sdk.open;

public interface InitListener {
    void onSuccess(InitResult result);

    void onFail(String msg);
}
