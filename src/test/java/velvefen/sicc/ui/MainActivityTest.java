package velvefen.sicc.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.BoilerStandIn;
import velvefen.sicc.Peers;
import velvefen.sicc.communication.united.UnitedParams;

import java.net.InetAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheDevicesOfItsCompanyAndModels() throws Exception {
        BoilerStandIn accepted = Peers.boiler("127.0.0.3", "Kitchen", 0, "01", "1.0.0");
        BoilerStandIn otherModel = Peers.boiler("127.0.0.4", "Cellar", 0, "02", "1.0.0");
        // Built directly to set company 2A in hex. Its model 01 matches the accepted Kitchen
        // device, so only the company differs.
        BoilerStandIn otherCompany = new BoilerStandIn("127.0.0.5", "Attic", "0", "2A", "01", "1.0.0", "SICC-Attic", "u", "p", "h");
        otherCompany.start();
        try {
            ActivityController<MainActivity> app = Peers.start("127.0.0.4");
            for (String address : new String[]{"127.0.0.5", "127.0.0.3"}) {
                UnitedParams.adr_broadcast = InetAddress.getByName(address);
                app.pause().resume();
            }
            Peers.waitFor(() -> Peers.screen(app.get()).size() > 1);
            Thread.sleep(300);
            Peers.waitFor(() -> true);

            List<String> screen = Peers.screen(app.get());
            assertEquals(List.of("Boiler controllers", "Kitchen"), screen);
            // Each rejected device got only the discovery, so the app asked them nothing after
            // reading their records.
            assertEquals(List.of("discovery"), otherModel.handled);
            assertEquals(List.of("discovery"), otherCompany.handled);
        } finally {
            accepted.close();
            otherModel.close();
            otherCompany.close();
        }
    }
}
