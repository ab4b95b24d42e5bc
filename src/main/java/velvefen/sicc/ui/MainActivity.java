package velvefen.sicc.ui;

import android.app.Activity;
import android.os.Bundle;

import velvefen.sicc.R;
import velvefen.sicc.communication.mqtt.MqttParams;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.dialog.DialogBase;
import velvefen.sicc.ui.element.UIElementList;
import velvefen.sicc.ui.element.UIText;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the boiler controllers found on the network.
 */
public class MainActivity extends Activity {

    public static MainActivity instance;
    public static boolean debug = false;

    /**
     * The dialog that only its own worker may close, while it shows.
     */
    public DialogBase criticalDialog;
    public MqttParams mqttParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UnitedParams.initialize(this);
        mqttParams = new MqttParams();
        try {
            new UnitedManager().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnitedManager.getInstance().sendNoManager(0x00, 0x01, 0, null, UnitedParams.adr_broadcast, UnitedParams.port);
    }

    /**
     * Rebuilds the main screen on the UI thread: a title row, then one row per device with the
     * outcome of its flash check.
     */
    public void showDevices() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UIElement> rows = new ArrayList<>();
                rows.add(new UIText(getString(R.string.main_title), UIText.type_title));
                for (Device device : UnitedManager.getInstance().getDevices()) {
                    int state = device.getFlashState();
                    rows.add(new UIText(device.getName() + (state == 0 ? "" : ": " + getString(state))));
                }
                setContentView(new UIElementList(rows).getView(null, getLayoutInflater()));
            }
        });
    }
}
