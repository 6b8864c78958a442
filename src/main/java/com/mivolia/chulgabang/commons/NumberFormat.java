/*
 * Walks the digit string backwards, then reverses it; for example, 1234567 becomes 1,234,567, and
 * an empty string returns empty.
 */
package com.mivolia.chulgabang.commons;

public class NumberFormat {

    // Inserts a comma every three digits, counting from the right
    public static String getNumberFormat(String num) {
        String tmp = "";
        String result = "";

        for(int i = (num.length() - 1); i > -1; i--) {
            tmp += num.charAt(i);
            if(i == 0) break;
            if(tmp.replaceAll(",", "").length() % 3 == 0) tmp += ",";
        }

        for(int i = (tmp.length() - 1); i > -1; i--) result += tmp.charAt(i);

        return result;
    }
}
