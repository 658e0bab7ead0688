/*
 * Empty result type delivered by the callback of BaseChannel.doChannelIDAuth.
 */
package com.belbevo.sdk.channel;

public class AuthResult {
}
