package com.garvadex.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Utility {
    /**
     * Returns the part of sText that differs from sTemplate: what is left once the start and the
     * end that both share are cut off. "code is XXXX." against "code is 4821." gives "4821".
     */
    public static String diffString(String sTemplate, String sText, boolean bIgnoreCase) {
        int iMax = Math.min(sTemplate.length(), sText.length());
        int iStart = 0;
        while (iStart < iMax && same(sTemplate.charAt(iStart), sText.charAt(iStart), bIgnoreCase))
            iStart++;
        int iEnd = 0;
        while (iEnd < iMax - iStart && same(sTemplate.charAt(sTemplate.length() - 1 - iEnd),
                sText.charAt(sText.length() - 1 - iEnd), bIgnoreCase))
            iEnd++;
        return sText.substring(iStart, sText.length() - iEnd);
    }

    static boolean same(char a, char b, boolean bIgnoreCase) {
        return bIgnoreCase ? Character.toLowerCase(a) == Character.toLowerCase(b) : a == b;
    }

    /** Shows a dialog with the title, the message and an OK button that closes it. */
    public static void showMessage(Context ctx, String sTitle, String sMessage) {
        new AlertDialog.Builder(ctx).setTitle(sTitle).setMessage(sMessage)
                .setPositiveButton("OK", null).create().show();
    }
}
