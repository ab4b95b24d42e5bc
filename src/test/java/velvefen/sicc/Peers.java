package velvefen.sicc;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.BoilerStandIn;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app against boiler stand-ins on loopback addresses, as its start joins them.
 */
public class Peers {

    /**
     * A stand-in of company 1F at the address, answering the login with user/secret/mqtt.test.
     */
    public static BoilerStandIn boiler(String address, String name, int type, String model, String firmware) throws IOException {
        BoilerStandIn device = new BoilerStandIn(address, name, "" + type, "1F", model, firmware, "SICC-" + name, "user", "secret", "mqtt.test");
        device.start();
        return device;
    }

    /**
     * A configuration record as a device of that type, company, model and SoftAP SSID sends it.
     */
    public static Configuration config(int type, int company, int model, String ssid) {
        byte[] record = new byte[72];
        record[0] = (byte) type;
        Coder.encodeInt2B(record, 4, company);
        Coder.encodeInt2B(record, 6, model);
        byte[] text = ssid.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, record, 40, text.length);
        return new Configuration(record, 0);
    }

    /**
     * Creates the app, points its discovery at the address instead of the broadcast and resumes it.
     */
    public static ActivityController<MainActivity> start(String address) throws IOException {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        UnitedParams.adr_broadcast = InetAddress.getByName(address);
        return app.start().resume();
    }

    /**
     * Runs the main looper until the condition holds, for 30 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    public static List<String> screen(MainActivity app) {
        return texts(app.findViewById(android.R.id.content));
    }
}
