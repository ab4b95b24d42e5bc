/*
 * Formats bytes as space-separated two-digit hex, so {1, -1} gives "01 FF", and null as "null".
 */
package velvefen.sicc.tool;

public class ToolString {

    public static String arrayToString(byte[] array) {
        if (array == null)
            return "null";
        StringBuilder str = new StringBuilder();
        for (byte b : array)
            str.append(String.format("%02X ", b));
        return str.toString().trim();
    }
}
