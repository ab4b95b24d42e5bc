/*
 * Builds, parses, compares and sends one datagram of the united protocol, held in a fixed
 * 1504-byte buffer. Byte 0 is the command, with the type in the high nibble and the code in the
 * low nibble. Bytes 1 and 2 hold the subcommand, then come up to 1500 payload bytes, then one XOR
 * checksum byte at data_length - 1. set writes the header, payload and checksum from its arguments
 * into data; get works the other way and refills the fields from bytes 0 to 2. send passes only
 * the first data_length bytes to UDP, and headerToString turns the parsed fields into a log label.
 */
package velvefen.sicc.communication.united;

import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.UDP;

import java.net.InetAddress;
import java.util.Arrays;

public class UnitedMessage {
    public static final int length_header = 3;
    public static final int length_checksum = 1;
    public static final int length_data = 1500;
    /**
     * 1500 + 3 + 1 = 1504, the size of every buffer.
     */
    public static final int length_message = length_data + length_header + length_checksum;

    public byte[] data = new byte[length_message];
    /**
     * Number of valid bytes in data, header and checksum included; bytes past it may still hold
     * data from earlier set calls.
     */
    public int data_length = 0;

    public int type = 0; //high nibble of command
    public int code = 0; //low nibble of command
    public int subcommand = 0;
    /**
     * Built as type | code, so type must already sit in the high nibble, for example 32 for
     * config.
     */
    public int command = 0; //type with code

    @Override
    public UnitedMessage clone(){
        UnitedMessage mes = new UnitedMessage();
        // Copies the whole buffer, then get() rebuilds type, code, command and subcommand from the
        // copied bytes instead of copying the fields.
        System.arraycopy(data,0,mes.data,0,data.length);
        mes.data_length = this.data_length;
        mes.get();
        return mes;
    }

    public String headerToString() {
        String message = "";
        // Matches the shifted type values that get produces. A type, code or subcommand with no
        // case adds nothing, so an unknown type such as 64 gives an empty string.
        switch (type) {
            case 0: //basic
                message += "[Basic]:";
                switch (code) {
                    case 0:
                        message += "Error:";
                        switch (subcommand) {
                            case 1:
                                message += "Chekcsum";
                                break;
                            case 2:
                                message += "Command Type";
                                break;
                            case 3:
                                message += "Command Code";
                                break;
                            case 4:
                                message += "Subcommand";
                                break;
                        }
                        break;
                    case 1:
                        message += "Discovery";
                        break;
                    case 2:
                        message += "Restart";
                        break;
                }
                break;
            case 16: //global
                message += "[Global]:";
                switch (code) {
                    case 0:
                        message += "Error";
                        switch (subcommand) {
                            case 1:
                                message += "Flash Write";
                                break;
                            case 2:
                                message += "Flash Read";
                                break;
                            case 3:
                                message += "Flash Clear";
                                break;
                            case 4:
                                message += "Flash Address";
                                break;
                            case 5:
                                message += "Flash Length";
                                break;
                            case 7:
                                message += "NTP";
                                break;
                            case 8:
                                message += "Flash Size";
                                break;
                            case 9:
                                message += "Flash Data Size";
                                break;
                        }
                        break;
                }
                break;
            case 32: //config
                message += "[Config]:";
                switch (code) {
                    case 0:
                        message += "Error";
                        switch (subcommand) {
                            case 1:
                                message += "Name";
                                break;
                            case 2:
                                message += "Station SSID";
                                break;
                            case 3:
                                message += "Station Password";
                                break;
                            case 4:
                                message += "SoftAP SSID";
                                break;
                            case 5:
                                message += "SoftAP Password";
                                break;
                            case 6:
                                message += "SoftAP channel";
                                break;
                            case 7:
                                message += "SoftAP Authorization Mode";
                                break;
                            case 8:
                                message += "SoftAP Max Connections";
                                break;
                            case 9:
                                message += "SoftAP Beacon Interval";
                                break;
                        }
                        break;
                    case 1:
                        message += "Read";
                        break;
                    case 2:
                        message += "Write";
                        break;
                }
                break;
            case 48: //ota
                message += "[OTA]:";
                switch (code) {
                    case 0:
                        message += "Error:???";
                        break;
                    case 1:
                        message += "Start";
                        break;
                    case 2:
                        message += "Segment";
                        break;
                    case 3:
                        message += "end";
                        break;
                    case 4:
                        message += "Reboot";
                        break;
                }
                break;
            case 240: //control
                message += "[CTRL]:";
                switch (code) {
                    case 0:
                        message += "Error:???";
                        break;
                    case 1:
                        message += "Read";
                        break;
                    case 2:
                        message += "Write";
                        break;
                }
                break;
        }
        return message;
    }

    public void set(int type, int code, int subcommand, byte[] data) {
        this.type = type;
        this.code = code;
        // The OR only works when code fits in the low nibble and type leaves that nibble empty;
        // type 64 with code 1 gives 0x41.
        this.command = this.type | this.code;
        this.data[0] = (byte) (this.command & 0xFF);

        this.subcommand = subcommand;
        // The subcommand goes into bytes 1 and 2 through Coder, after the command byte.
        Coder.encodeInt2B(this.data, 1, this.subcommand);

        // A null or empty payload gives the minimum message of 4 bytes, header plus checksum, with
        // the checksum at index 3.
        if (data == null || data.length == 0) {
            data_length = length_header + length_checksum;
        } else {
            // Longer payloads are cut to 1500 bytes, so a 2000-byte payload gives data_length 3 +
            // 1500 + 1 = 1504.
            if(data.length>length_data)
                data_length = length_data;
            else
                data_length = data.length;
            System.arraycopy(data, 0, this.data, length_header, data_length);
            data_length = length_header + data_length + length_checksum;
        }
        // The checksum covers bytes 0 to data_length - 2 and is stored in the last valid byte.
        this.data[data_length - 1] = checksum(this.data, data_length);
    }

    public void get() {
        // Masking to 0 to 255 turns a negative byte such as 0xF1 into 241, which gives type 240
        // and code 1.
        command = data[0] & 0xFF;
        type = command & 0xF0;
        code = command & 0xF;
        subcommand = Coder.decodeInt2B(data, 1);

    }

    public void send(InetAddress ip, int port) {

        try {
            // Only data_length bytes are sent; failures are printed and are not passed on to the
            // caller.
            UDP.send(ip, port, data, data_length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets to the 4-byte message with type, code and subcommand 0 and no payload.
     */
    public void clear() {
        set(0, 0, 0, null);
    }

    public boolean equals(UnitedMessage message) {
        if (message.data_length != data_length)
            return false;
        // Messages of equal length are compared on their first data_length bytes only, so bytes
        // past that length do not count.
        return Arrays.equals(Arrays.copyOf(message.data, data_length), Arrays.copyOf(data, data_length));
    }

    public boolean equalsHeader(UnitedMessage message) {
        // Compares only the parsed header fields and ignores payload and checksum.
        return (message.type == type) && (message.code == code) && (message.command == command) && (message.subcommand == subcommand);
    }

    public boolean equalsCommand(UnitedMessage message) {
        // Ignores subcommand, so messages that differ only there still match.
        return (message.type == type) && (message.code == code);
    }

    /**
     * Starts at 0x55 and XORs every byte before the last valid one. For the bytes 0x20, 0x00, 0x01
     * followed by the checksum slot: 0x55 ^ 0x20 = 0x75, ^ 0x00 = 0x75, ^ 0x01 = 0x74.
     */
    public static byte checksum(byte[] data, int data_length) {
        byte checksum = (byte) 0x55;
        for (int i = 0; i < data_length - 1; i++)
            checksum ^= data[i];
        return checksum;
    }
}
