/*
 * Public class that declares no fields or methods of its own.
 */
package com.belbevo.sdk.open;

public class BonusConfig {
}
