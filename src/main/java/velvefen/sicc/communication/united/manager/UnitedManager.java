/*
 * Keeps a table of accepted devices keyed by address, and on its receive thread routes each
 * datagram that passes the length and checksum test. A command 0x01 reply is parsed as a
 * Configuration. If its company and model pass UnitedParams, it becomes a Device, which is handed
 * to MqttParams.unitedGetLogin before the list is redrawn. Replies 0x04 and 0x05 and the 0x10
 * flash errors go to that device's FlashRW, and 0x41 goes to the activity's MqttParams.
 * getInstance returns null until a manager has been constructed.
 */
package velvefen.sicc.communication.united.manager;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.UDP;
import velvefen.sicc.ui.MainActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Sends United messages and, on its own thread, receives every reply on the app's UDP socket and
 * hands it to the device that sent it. A new manager takes the socket over from the previous one,
 * whose thread then ends.
 */
public class UnitedManager extends Thread {

    static final String TAG = "united_manager";

    public static UnitedManager instance;

    final DatagramSocket socket;
    /**
     * Insertion-ordered, so getDevices lists devices in discovery order. Every access locks the
     * map, because the receive thread writes it while the UI thread reads it.
     */
    final LinkedHashMap<InetAddress, Device> devices = new LinkedHashMap<>();

    public UnitedManager() throws IOException {
        // UDP.open closes the socket that the previous manager is blocked on, and that ends that
        // manager's loop in run.
        socket = UDP.open();
        instance = this;
    }

    public static UnitedManager getInstance() {
        return instance;
    }

    public List<Device> getDevices() {
        synchronized (devices) {
            // Returns a copy, so callers such as showDevices can iterate without the lock while
            // devices are being added.
            return new ArrayList<>(devices.values());
        }
    }

    /**
     * Sends on behalf of the manager, which logs what goes out.
     */
    public void send(int type, int code, int subcommand, byte[] data, InetAddress ip, int port) {
        UnitedMessage message = sendNoManager(type, code, subcommand, data, ip, port);
        Log.d(TAG, "Sent " + message.headerToString() + " to " + ip);
    }

    public UnitedMessage sendNoManager(int type, int code, int subcommand, byte[] data, InetAddress ip, int port) {
        UnitedMessage message = new UnitedMessage();
        message.set(type, code, subcommand, data);
        message.send(ip, port);
        return message;
    }

    @Override
    public void run() {
        // Once the socket is closed, receive throws, the catch continues, and this test ends the
        // loop; other receive errors just retry.
        while (!socket.isClosed()) {
            UnitedMessage message = new UnitedMessage();
            DatagramPacket packet = new DatagramPacket(message.data, message.data.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                continue;
            }
            message.data_length = packet.getLength();
            // The length test is evaluated first, so a datagram shorter than header plus checksum,
            // even an empty one, is rejected before data[data_length - 1] is read.
            if (message.data_length < UnitedMessage.length_header + UnitedMessage.length_checksum
                    || message.data[message.data_length - 1] != UnitedMessage.checksum(message.data, message.data_length)) {
                Log.d(TAG, "Bad checksum from " + packet.getAddress());
                continue;
            }
            // Reads the header fields, command and subcommand included, out of data before receive
            // switches on them.
            message.get();
            try {
                // An exception from a handler is printed, and the loop goes on with the next
                // datagram.
                receive(message, packet.getAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Stopped");
    }

    void receive(UnitedMessage message, InetAddress ip) {
        Log.d(TAG, "Received " + message.headerToString() + " from " + ip);
        // Handled before the device lookup, since the sender of a discovery reply is not yet in
        // the table; the configuration record starts right after the header.
        if (message.command == 0x01) {
            discovered(new Configuration(message.data, UnitedMessage.length_header), ip);
            return;
        }
        Device device;
        synchronized (devices) {
            device = devices.get(ip);
        }
        // Replies from an address that was never accepted are logged and dropped.
        if (device == null) {
            Log.d(TAG, "Unknown device " + ip);
            return;
        }
        switch (message.command) {
            case 0x04:
                device.getFlashRW().flash_read_response(flash(message));
                break;
            case 0x05:
                device.getFlashRW().flash_write_response(flash(message));
                break;
            case 0x10:
                switch (message.subcommand) {
                    case 1: device.getFlashRW().error_flash_write(); break;
                    case 2: device.getFlashRW().error_flash_read(); break;
                    case 3: device.getFlashRW().error_flash_clear(); break;
                    case 4: device.getFlashRW().error_flash_address(); break;
                    case 5: device.getFlashRW().error_flash_length(); break;
                    case 8: device.getFlashRW().error_flash_size(); break;
                    case 9: device.getFlashRW().error_flash_data_size(); break;
                }
                break;
            case 0x41:
                MainActivity.instance.mqttParams.decode(device, message.data);
                Log.d(TAG, "Remote login " + MainActivity.instance.mqttParams);
                break;
        }
    }

    /**
     * The flash bytes of a read or write reply: address (4 bytes), length (4 bytes), then the data.
     */
    static byte[] flash(UnitedMessage message) {
        // Skips the 4-byte address. The length field at header + 4 sets how many bytes are copied
        // from header + 8, so a field of 00 00 01 00 copies 256 bytes.
        int start = UnitedMessage.length_header + 8;
        return Arrays.copyOfRange(message.data, start, start + Coder.decodeInt4B(message.data, UnitedMessage.length_header + 4));
    }

    void discovered(Configuration configuration, InetAddress ip) {
        synchronized (devices) {
            // A later discovery reply from a known address, such as after the broadcast each
            // onResume sends, leaves the first Device and its flash check alone.
            if (devices.containsKey(ip))
                return;
        }
        if (!UnitedParams.isAcceptableCompany(configuration) || !UnitedParams.isAcceptableModel(configuration)) {
            Log.d(TAG, "Refused " + configuration.getName() + " at " + ip);
            return;
        }
        Device device = new Device(ip, configuration);
        synchronized (devices) {
            devices.put(ip, device);
        }
        // unitedGetLogin may ask the new device for its remote login; the list is then redrawn so
        // the device shows.
        MainActivity.instance.mqttParams.unitedGetLogin(device);
        MainActivity.instance.showDevices();
    }
}
