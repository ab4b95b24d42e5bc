/*
 * Runs the app against BoilerStandIn boilers on loopback addresses and checks how MqttParams gets,
 * keeps and drops the remote login. Each boiler's handled list records the requests it answered,
 * which the tests compare to see what the app asked for.
 */
package velvefen.sicc.communication.mqtt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.BoilerStandIn;
import velvefen.sicc.Peers;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.dialog.DialogError;

import java.net.InetAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MqttParamsTest {

    @Test
    public void fetchesTheLoginAndLoadsItAtTheNextStart() throws Exception {
        // Firmware 1.5.10, for which the app does ask for the login.
        BoilerStandIn boiler = Peers.boiler("127.0.0.9", "Kitchen", 0, "01", "1.5.10");
        try {
            MainActivity app = Peers.start("127.0.0.9").get();
            Peers.waitFor(() -> app.mqttParams.hasParams());
            // Discovery and one login request, nothing more.
            assertEquals(List.of("discovery", "get login"), boiler.handled);

            // A fresh MqttParams already reports the login the first one saved.
            MqttParams next = new MqttParams();
            assertTrue(next.hasParams());
            assertEquals("mqtt.test", next.getServer());
            // NUL padding is stripped before comparing.
            assertEquals("secret", next.getPassword().replace("\0", ""));
            // With a login held, asking again sends nothing: the handled list is unchanged after
            // 200 ms.
            next.unitedGetLogin(UnitedManager.getInstance().getDevices().get(0));
            Thread.sleep(200);
            assertEquals(List.of("discovery", "get login"), boiler.handled);
        } finally {
            boiler.close();
        }
    }

    @Test
    public void asksOnlyNewFirmwareAndKeepsTheFirstLoginUntilReset() throws Exception {
        // 1.4.20 is too old for the login request, so this boiler only answers discovery.
        BoilerStandIn old = Peers.boiler("127.0.0.10", "Old", 0, "01", "1.4.20");
        BoilerStandIn current = Peers.boiler("127.0.0.11", "Current", 0, "01", "1.5.10");
        try {
            ActivityController<MainActivity> app = Peers.start("127.0.0.10");
            Peers.waitFor(() -> UnitedManager.getInstance().getDevices().size() == 1);
            // Resuming again sends discovery to the second boiler; the first device stays in the
            // table, so the second is index 1.
            UnitedParams.adr_broadcast = InetAddress.getByName("127.0.0.11");
            app.pause().resume();
            MqttParams params = app.get().mqttParams;
            Peers.waitFor(params::hasParams);
            assertEquals(List.of("discovery"), old.handled);

            Device device = UnitedManager.getInstance().getDevices().get(1);
            byte[] other = new byte[400];
            // A login record that differs from the held one must leave the server unchanged.
            other[3] = 'x';
            params.decode(device, other);
            assertEquals("mqtt.test", params.getServer());

            // reset runs with debug on, and afterwards a DialogError must be shown and the next
            // MqttParams must hold no login.
            MainActivity.debug = true;
            params.reset();
            MainActivity.debug = false;
            // An always-true condition just idles the main looper once, so the posted show takes
            // effect.
            Peers.waitFor(() -> true);
            assertTrue(app.get().getFragmentManager().findFragmentByTag("DialogError") instanceof DialogError);
            MqttParams next = new MqttParams();
            assertFalse(next.hasParams());
            assertEquals("", next.getServer());
        } finally {
            old.close();
            current.close();
        }
    }
}
