package com.garvadex.utils;

/**
 * Turns the \\uXXXX escapes that the web service leaves in its texts into characters.
 */
public class UnicodeDecoder {
    public static String convert(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
                try {
                    sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException e) {
                }
            }
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }
}
