/*
 * Copies the six MqttParams fields to and from one private preferences file named mqtt_params.
 * loadParams falls back on each key to the value params already holds, so on a first start nothing
 * changes.
 */
package velvefen.sicc.tool;

import android.content.Context;
import android.content.SharedPreferences;

import velvefen.sicc.communication.mqtt.MqttParams;
import velvefen.sicc.ui.MainActivity;

/**
 * Keeps the remote login across starts, in the app's SharedPreferences.
 */
public class Saver {

    static SharedPreferences preferences() {
        // Needs MainActivity.instance, which onCreate sets.
        return MainActivity.instance.getSharedPreferences("mqtt_params", Context.MODE_PRIVATE);
    }

    public static void saveParams(MqttParams params) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a load
        // right after already sees these values.
        preferences().edit()
                .putString("username", params.getUsername())
                .putString("password", params.getPassword())
                .putString("server", params.getServer())
                .putString("protocol", params.getProtocol())
                .putInt("port", params.getPort())
                .putBoolean("hasParams", params.hasParams())
                .apply();
    }

    public static void loadParams(MqttParams params) {
        SharedPreferences p = preferences();
        params.setUsername(p.getString("username", params.getUsername()));
        params.setPassword(p.getString("password", params.getPassword()));
        params.setServer(p.getString("server", params.getServer()));
        params.setProtocol(p.getString("protocol", params.getProtocol()));
        params.setPort(p.getInt("port", params.getPort()));
        params.setHasParams(p.getBoolean("hasParams", params.hasParams()));
    }
}
