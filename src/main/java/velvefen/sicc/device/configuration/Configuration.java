/*
 * Parses a configuration record at a given offset into its parts, reading up to offset + 72. All
 * fields are decoded once in the constructor, and the getters return what it stored.
 */
package velvefen.sicc.device.configuration;

import velvefen.sicc.tool.Coder;

import java.nio.charset.StandardCharsets;

/**
 * A device's configuration record, as its discovery reply carries it: [0] info type,
 * [1..3] firmware, [4..5] company, [6..7] model, [8..39] name, [40..71] SoftAP SSID.
 */
public class Configuration {

    Info info = new Info();
    Firmware firmware;
    Hardware hardware;
    SoftAP softap;
    String name;

    public Configuration(byte[] data, int offset) {
        // Masked so a type byte above 127 stays positive: 0xA0 gives 160, not -96.
        info.type = data[offset] & 0xFF;
        firmware = new Firmware(data[offset + 1], data[offset + 2], data[offset + 3]);
        // Company and model are two bytes each.
        hardware = new Hardware(Coder.decodeInt2B(data, offset + 4), Coder.decodeInt2B(data, offset + 6));
        name = decodeString(data, offset + 8);
        softap = new SoftAP(decodeString(data, offset + 40));
    }

    /**
     * 32 bytes of UTF-8, NUL-padded.
     */
    static String decodeString(byte[] data, int offset) {
        int end = offset;
        // Stops at the first NUL or after 32 bytes, so a string that fills all 32 needs no
        // terminator.
        while (end < offset + 32 && data[end] != 0)
            end++;
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    public Info getInfo() {
        return info;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public Hardware getHardware() {
        return hardware;
    }

    public SoftAP getSoftap() {
        return softap;
    }

    public String getName() {
        return name;
    }
}
