package com.talvavia.dysdk.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public final class InputUtils {
    private static final Pattern NOT_ACCOUNT_CHAR = Pattern.compile("[^A-Za-z0-9_@.\\-]");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");

    private InputUtils() {
    }

    /**
     * @return the text with every character removed that an account name may not hold (letters,
     * digits and _ @ . - are kept)
     */
    public static String filterAccountName(String text) {
        return text == null ? "" : NOT_ACCOUNT_CHAR.matcher(text).replaceAll("");
    }

    public static boolean isValidEmailOrPhone(String text) {
        if (text == null) {
            return false;
        }
        String value = text.trim();
        return EMAIL.matcher(value).matches() || PHONE.matcher(value).matches();
    }
}
