/*
 * Regex checks that must match the whole text, not just a part of it.
 */
package com.belbevo.sdk.util;

import java.util.regex.Pattern;

public class RegexUtils {

    public static boolean matches(String regex, CharSequence text) {
        return Pattern.matches(regex, text);
    }

    /** 不是纯数字 (空串也算) */
    public static boolean isNotPureDigits(String text) {
        // A null text throws instead of returning a result.
        return !Pattern.matches("[0-9]+", text);
    }
}
