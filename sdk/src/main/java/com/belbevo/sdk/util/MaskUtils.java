/*
 * Hides the middle of a string behind asterisks.
 */
package com.belbevo.sdk.util;

public class MaskUtils {

    /** 保留前 keepStart 位和后 keepEnd 位, 中间换成 '*'; 太短的原样返回 */
    public static String mask(String text, int keepStart, int keepEnd) {
        // Example: mask("13812345678", 3, 4) gives "138****5678"; with 3 and 4, any text of length
        // 7 or less comes back unmasked.
        if (text == null || text.length() <= keepStart + keepEnd) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, keepStart));
        for (int i = keepStart; i < text.length() - keepEnd; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - keepEnd)).toString();
    }
}
