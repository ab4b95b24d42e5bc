/*
 * Checks the flash check a Device runs through FlashRW and FlashRWCheckBoiler: which regions it
 * writes, that it asks for a restart after writing, how it retries and gives up, and what a model
 * without flash files gives.
 */
package velvefen.sicc.communication.united.flashrw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BoilerStandIn;
import velvefen.sicc.Peers;
import velvefen.sicc.R;
import velvefen.sicc.communication.united.flashrw.FlashRWCheckBoiler.FlashRWStateBoiler;
import velvefen.sicc.device.Device;
import velvefen.sicc.ui.MainActivity;

import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlashRWTest {

    @Test
    public void writesWhatDiffersAndRestartsThenFindsItUpToDate() throws Exception {
        // Type 32 marks a boiler, for which the started app runs the whole check.
        BoilerStandIn boiler = Peers.boiler("127.0.0.6", "Kitchen", 32, "01", "1.0.0");
        try {
            // The first start writes; the second, against the same boiler, must find nothing to
            // write.
            for (boolean first : new boolean[]{true, false}) {
                boiler.handled.clear();
                MainActivity app = Peers.start("127.0.0.6").get();
                String done = "Kitchen: " + app.getString(R.string.device_flash_done);
                Peers.waitFor(() -> Peers.screen(app).contains(done));
                assertEquals(List.of("Boiler controllers", done), Peers.screen(app));

                // distinct, because a write can be sent more than once.
                List<String> writes = boiler.handled.stream().filter(line -> line.startsWith("flash write")).distinct().collect(Collectors.toList());
                // The heat table, 256 bytes at 0x00159000 as the next test shows, then 28 bytes at
                // 0x00161000.
                assertEquals(first ? List.of("flash write 0x00159000 length 256", "flash write 0x00161000 length 28") : List.of(), writes);
                // A restart is asked for only after a write.
                assertEquals(first, boiler.handled.contains("restart in 4000 ms"));
            }
        } finally {
            boiler.close();
        }
    }

    @Test
    public void retriesABadWriteAndEndsAfterTenMissingReplies() throws Exception {
        BoilerStandIn boiler = Peers.boiler("127.0.0.7", "Kitchen", 0, "01", "1.0.0");
        try {
            // The check is driven by hand here, one nextState per supplied reply.
            Robolectric.buildActivity(MainActivity.class).create();
            Device device = new Device(InetAddress.getByName("127.0.0.7"), Peers.config(0, 0x1F, 0x01, "SICC-Kitchen"));

            FlashRWCheckBoiler check = new FlashRWCheckBoiler(device);
            assertTrue(check.setFlashResources());
            // 256 zero bytes read back differ from the heat-table file, so the next state writes
            // it.
            check.state = FlashRWStateBoiler.readHeatTable;
            check.setData(new byte[256]);
            check.nextState();
            assertEquals(FlashRWStateBoiler.sendHeatTable, check.state);
            // The read-back after the write still differs, so the write counts as failed.
            check.setData(new byte[256]);
            check.nextState();
            assertEquals(FlashRWStateBoiler.errorHeatTableWrite, check.state);
            // The error state retries the same write.
            check.nextState();
            assertEquals(FlashRWStateBoiler.sendHeatTable, check.state);
            // Both writes reached the boiler, at the same address and length.
            Peers.waitFor(() -> boiler.handled.size() == 2);
            assertEquals(List.of("flash write 0x00159000 length 256", "flash write 0x00159000 length 256"), boiler.handled);
            // A read-back equal to the file moves on to the smart parameters.
            check.setData(check.heatTable.clone());
            check.nextState();
            assertEquals(FlashRWStateBoiler.readSmartParams, check.state);

            check = new FlashRWCheckBoiler(device);
            // No data is ever supplied, so each nextState counts a miss; after ten the check ends
            // in endFail and nextState returns false.
            check.setFlashResources();
            while (check.nextState()) ;
            assertEquals(FlashRWStateBoiler.endFail, check.state);
            assertEquals(10, check.error_cnt);
        } finally {
            boiler.close();
        }
    }

    @Test
    public void aModelWithoutFlashFilesFails() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();
        // Model 0x02 has no name, so no flash files are found; the Device is marked failed during
        // construction, and no check object exists.
        Device device = new Device(InetAddress.getByName("127.0.0.8"), Peers.config(32, 0x1F, 0x02, "SICC-Cellar"));
        assertEquals(R.string.device_flash_failed, device.getFlashState());
        assertNull(device.getFlashRW().getFlashRWCheck());
    }
}
