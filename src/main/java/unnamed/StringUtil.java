package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * String helpers for the protocol: splitting records and fields, numbers, and the percent-encoding
 * of text inside a request or reply field.
 */
public final class StringUtil {

    private static final String HEX = "0123456789ABCDEF";

    private StringUtil() {
    }

    /**
     * Splits s at each c into at most limit parts, the last holding the rest; limit 0 or less means
     * no limit. Empty parts are kept: "a||b" gives "a", "", "b".
     */
    public static String[] split(String s, char c, int limit) {
        Vector parts = new Vector();
        int start = 0;
        int index;
        while ((limit <= 0 || parts.size() < limit - 1) && (index = s.indexOf(c, start)) != -1) {
            parts.addElement(s.substring(start, index));
            start = index + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Parses a decimal number and gives 0 for null or anything that is not one.
     */
    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * UTF-8 percent-encoding. Letters, digits and "-_.*" stay, every other byte becomes %XX, so the
     * result holds no space, '+', '|' or ','.
     */
    public static String encode(String s) {
        StringBuffer out = new StringBuffer();
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                out.append((char) b);
            } else {
                out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return out.toString();
    }

    /**
     * Reverses encode: %XX becomes that byte and the bytes are read as UTF-8.
     */
    public static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(ch);
            }
        }
        try {
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return new String(out.toByteArray());
        }
    }
}
