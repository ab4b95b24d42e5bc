/*
 * Writes and reads 2- and 4-byte integers at an offset, the 4-byte forms built from two 2-byte
 * halves.
 */
package velvefen.sicc.tool;

/**
 * Numbers in United messages, most significant byte first.
 */
public class Coder {

    public static void encodeInt2B(byte[] data, int offset, int value) {
        // Only the low 16 bits of value are written; higher bits are dropped.
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static int decodeInt2B(byte[] data, int offset) {
        // Masking each byte keeps the result in 0..65535, so FF 10 gives 65296.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static void encodeInt4B(byte[] data, int offset, int value) {
        encodeInt2B(data, offset, value >> 16);
        encodeInt2B(data, offset + 2, value);
    }

    public static int decodeInt4B(byte[] data, int offset) {
        // The high half fills the top 16 bits, so 80 00 00 01 gives a negative int, -2147483647.
        return (decodeInt2B(data, offset) << 16) | decodeInt2B(data, offset + 2);
    }

    public static void encodeArray(byte[] data, int offset, byte[] array) {
        System.arraycopy(array, 0, data, offset, array.length);
    }
}
