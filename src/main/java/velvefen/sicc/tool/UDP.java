package velvefen.sicc.tool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * The app's one UDP socket, on a port that the system picks; devices answer to it.
 */
public class UDP {

    static DatagramSocket socket;

    /**
     * Opens a new socket in place of the previous one, which is closed.
     */
    public static synchronized DatagramSocket open() throws SocketException {
        if (socket != null)
            socket.close();
        socket = new DatagramSocket();
        socket.setBroadcast(true);
        return socket;
    }

    public static void send(InetAddress ip, int port, byte[] data, int length) throws IOException {
        socket.send(new DatagramPacket(data, length, ip, port));
    }
}
