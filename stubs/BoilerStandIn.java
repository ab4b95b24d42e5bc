/*
 * Stand-in for a boiler controller, a device that is not rebuilt here. It answers the United
 * protocol over UDP on the address its command line gives, port 1337: discovery with a
 * configuration record, flash reads and writes on a 2 MiB flash of its own (erased to 0xFF at its
 * start, kept while it runs), the remote login, and it prints a restart. It prints each request.
 *
 * java -cp target/classes stubs/BoilerStandIn.java ADDRESS NAME TYPE COMPANY MODEL FIRMWARE SSID USER PASSWORD HOST
 * (COMPANY and MODEL in hex, FIRMWARE as 1.5.10)
 */
package stubs;

import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.tool.Coder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BoilerStandIn extends Thread {

    final DatagramSocket socket;
    final byte[] record = new byte[72];
    final byte[] login = new byte[19 + 32 + 253];
    final byte[] flash = new byte[2 * 1024 * 1024];
    /** What it printed, one line a request. */
    public final List<String> handled = Collections.synchronizedList(new ArrayList<>());

    public BoilerStandIn(String... args) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(args[0]), UnitedParams.port));
        record[0] = (byte) Integer.parseInt(args[2]);
        String[] firmware = args[5].split("\\.");
        for (int i = 0; i < 3; i++)
            record[1 + i] = (byte) Integer.parseInt(firmware[i]);
        Coder.encodeInt2B(record, 4, Integer.parseInt(args[3], 16));
        Coder.encodeInt2B(record, 6, Integer.parseInt(args[4], 16));
        put(record, 8, 32, args[1]);
        put(record, 40, 32, args[6]);
        put(login, 0, 19, args[7]);
        put(login, 19, 32, args[8]);
        put(login, 51, 252, args[9]);
        Arrays.fill(flash, (byte) 0xFF);
        setDaemon(true);
    }

    static void put(byte[] into, int offset, int max, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, into, offset, Math.min(max, bytes.length));
    }

    public static void main(String[] args) throws IOException {
        BoilerStandIn device = new BoilerStandIn(args);
        System.out.println("Boiler stand-in on " + args[0] + ":" + UnitedParams.port);
        device.run();
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            UnitedMessage request = new UnitedMessage();
            DatagramPacket packet = new DatagramPacket(request.data, request.data.length);
            try {
                socket.receive(packet);
                request.data_length = packet.getLength();
                if (request.data_length < 4 || request.data[request.data_length - 1] != UnitedMessage.checksum(request.data, request.data_length)) {
                    print("bad checksum from " + packet.getSocketAddress());
                    continue;
                }
                request.get();
                answer(request, packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    void print(String line) {
        handled.add(line);
        System.out.println(line);
    }

    void answer(UnitedMessage request, SocketAddress to) throws IOException {
        int payload = request.data_length - 4;
        switch (request.command) {
            case 0x01:
                print("discovery");
                reply(0x01, 0, record, to);
                break;
            case 0x02:
                print("restart in " + request.subcommand + " ms");
                break;
            case 0x04:
            case 0x05: {
                int address = Coder.decodeInt4B(request.data, 3);
                int length = Coder.decodeInt4B(request.data, 7);
                boolean write = request.command == 0x05;
                print((write ? "flash write " : "flash read ") + String.format("0x%08X", address) + " length " + length);
                if (address < 0 || address >= flash.length) {
                    reply(0x10, 4, null, to);
                } else if (length < 0 || length > flash.length - address || length > UnitedMessage.length_data - 8) {
                    reply(0x10, 5, null, to);
                } else if (write && payload != 8 + length) {
                    reply(0x10, 9, null, to);
                } else {
                    if (write)
                        System.arraycopy(request.data, 11, flash, address, length);
                    byte[] data = Arrays.copyOf(Arrays.copyOfRange(request.data, 3, 11), 8 + length);
                    System.arraycopy(flash, address, data, 8, length);
                    reply(request.command, 0, data, to);
                }
                break;
            }
            case 0x41:
                print("get login");
                reply(0x41, 0, login, to);
                break;
            default:
                print("unknown " + request.headerToString() + String.format(" 0x%02X", request.command));
        }
    }

    void reply(int command, int subcommand, byte[] data, SocketAddress to) throws IOException {
        UnitedMessage message = new UnitedMessage();
        message.set(command & 0xF0, command & 0x0F, subcommand, data);
        socket.send(new DatagramPacket(message.data, message.data_length, to));
    }
}
