/*
 * Holds the remote MQTT login (username, password and server), plus protocol, port and a client
 * id, and persists them through Saver. A new instance sets the ssl and 8883 defaults, lets
 * Saver.loadParams overwrite them, then makes a random client id. When no login is held,
 * unitedGetLogin asks a device for it over the united protocol, and decode fills the fields from a
 * reply buffer, sets hasParams and saves. While hasParams is true, both the request and decode
 * return at once, until reset clears the login and saves the empty state.
 */
package velvefen.sicc.communication.mqtt;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.tool.Saver;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.dialog.DialogError;

import java.util.Arrays;
import java.util.Random;

public class MqttParams {
    /**
     * Fields of the login reply start right after the united header. With the 3-byte header,
     * username is bytes 3 to 21, password is bytes 22 to 53 and hostname is bytes 54 to 306 of the
     * message buffer.
     */
    private static int pos_offset = UnitedMessage.length_header;

    private static int pos_username = pos_offset + 0;
    private static int pos_password = pos_offset + 19;
    private static int pos_hostname = pos_offset + 19 + 32;

    private static int len_username = 19;

    private static int len_password = 32;
    private static int len_hostname = 253;

    /**
     * Minimum device firmware, 1.5.10, checked by unitedGetLogin before it asks a device for the
     * login.
     */
    public static byte fw_major = 1;
    public static byte fw_minor = 5;
    public static byte fw_minorminor = 10;

    protected String username;
    protected String password;
    protected String server;
    protected String protocol;
    protected int port;

    /**
     * True once a login is held; while it is true, unitedGetLogin and decode return without doing
     * anything.
     */
    private boolean hasParams = false;

    private String clientId;

    public MqttParams() {
        //defaults
        protocol = "ssl";
        // Defaults are set before loadFromFile so that values stored through Saver can replace
        // them.
        port = 8883;
        loadFromFile();
        clientId = generateUID();
        Log.d("mqtt_params","Constructor "+toString());
    }

    protected void loadFromFile() {
        // Cleared first so that the flag stays false unless Saver sets it while loading.
        hasParams = false;
        Saver.loadParams(this);
    }

    public void writeToFile() {
        Saver.saveParams(this);
    }

    public void reset() {
        Log.d("mqtt_params","Reseting params");
        if (MainActivity.debug)
            DialogError.display("Debug Remote", "Remote login data bad. Clearing it. Username:" + username + ",Password:" + password + ",clientId:" + clientId);
        username = "";
        password = "";
        server = "";
        hasParams = false;
        writeToFile();
    }


    public void unitedGetLogin(Device device) {
        Log.d("mqtt_params_login","Send get login to "+device.getName());
        if (hasParams) {
            Log.d("mqtt_params_login","Has params already");
            return;
        }
        // A negative result from compareVersions against 1.5.10 stops the request, so the login is
        // not requested from devices with that result.
        int comp = device.getConfiguration().getFirmware().compareVersions(fw_major, fw_minor, fw_minorminor);
        if (comp < 0) {
            Log.d("mqtt_params_login","Firmware is too old");
            return;
        }
        Log.d("mqtt_params_login","Get Login Sent");
        //request remote login data from the device
        UnitedManager.instance.send(64, 1, 0, null, device.getIp(), UnitedParams.port);
    }

    protected String generateUID() {
        String uuid = "Android";
        // nextInt may be negative, which gives ids such as Android-42, and each new instance draws
        // a fresh value.
        uuid += (new Random()).nextInt();
        return uuid;
    }

    public void decode(Device device, byte[] data) {
        if (hasParams) {
            Log.d("mqtt_params_decode", "Has params already, ignore new ones. Got it from " + device.getName());
            return;
        }
        Log.d("mqtt_params_decode","Decoding params from "+device.getName());
        try {
            // Username and password keep their full fixed width, including any zero padding; only
            // the server is cropped below. copyOfRange pads with zeros when data ends before the
            // end of a field.
            username = new String(Arrays.copyOfRange(data, pos_username, pos_username + len_username), "UTF-8");
            password = new String(Arrays.copyOfRange(data, pos_password, pos_password + len_password), "UTF-8");
            server = new String(Arrays.copyOfRange(data, pos_hostname, pos_hostname + len_hostname), "UTF-8");
            //crop to real server name
            server = server.substring(0, server.indexOf((char) 0));
        } catch (Exception e) {
            // If the server field has no zero byte, indexOf returns -1 and substring throws;
            // execution lands here and server keeps the uncropped 253-character string.
            e.printStackTrace();
        }
        // This is also reached after an exception, so any reply that gets this far marks the login
        // as held and is saved.
        hasParams = true;
        Saver.saveParams(this);

    }

    public boolean hasParams() {
        return hasParams;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    public String getClientId() {
        return clientId;
    }


    public void setHasParams(boolean hasParams) {
        this.hasParams = hasParams;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        String str = "";
        str += "Inited:" + hasParams + " ClientUID:" + clientId+"\n";
        //password is masked, this text goes to the log
        str += "Username:" + username + " Password:" + (password == null ? null : "***")+"\n";
        str += "Server:" + server + " Protocol:" + protocol + " Port:" + port + "\n";
        return str;
    }
}
