/*
 * Checks that UnitedMessage builds, parses, names and compares messages, and that UnitedParams
 * filters company, model and SSID and names models.
 */
package velvefen.sicc.communication.united;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velvefen.sicc.Peers;
import velvefen.sicc.ui.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnitedTest {

    @Test
    public void messagesAreBuiltAndReadBack() {
        UnitedMessage message = new UnitedMessage();
        // Type 0x10 with subcommand 0x0102 and three data bytes: a 3-byte header, the data and one
        // checksum byte, 7 in all.
        message.set(0x10, 0x00, 0x0102, new byte[]{7, 8, 9});
        assertEquals(3 + 3 + 1, message.data_length);
        assertArrayEquals(new byte[]{0x10, 0x01, 0x02, 7, 8, 9}, java.util.Arrays.copyOf(message.data, 6));
        // The checksum byte is 0x55 XORed with every byte before it, and checksum(data,
        // data_length) gives the same value.
        assertEquals((byte) (0x55 ^ 0x10 ^ 0x01 ^ 0x02 ^ 7 ^ 8 ^ 9), message.data[6]);
        assertEquals(message.data[6], UnitedMessage.checksum(message.data, message.data_length));

        // The clone's parsed header fields match the original.
        UnitedMessage copy = message.clone();
        assertEquals(0x10, copy.type);
        assertEquals(0x00, copy.code);
        assertEquals(0x0102, copy.subcommand);
        assertTrue(copy.equalsHeader(message));
        assertEquals("[Global]:Error", copy.headerToString());

        // With no data the message is header plus checksum, 4 bytes, and a subcommand of 4000
        // survives get().
        copy.set(0x00, 0x02, 4000, null);
        copy.get();
        assertEquals(4, copy.data_length);
        assertEquals(4000, copy.subcommand);
        assertEquals("[Basic]:Restart", copy.headerToString());
        copy.set(0x20, 0x00, 4, null);
        assertEquals("[Config]:ErrorSoftAP SSID", copy.headerToString());

        UnitedMessage same = new UnitedMessage();
        same.set(0x10, 0x00, 0x0102, new byte[]{7, 8, 9});
        // equals compares content, not identity.
        assertTrue(same.equals(message));
        // 2000 data bytes are cut to length_message.
        message.set(0x00, 0x05, 0, new byte[2000]);
        assertEquals(UnitedMessage.length_message, message.data_length);
        message.set(0x10, 0x00, 0x0102, new byte[]{7, 8, 9});
        // Setting the first content again makes the two equal once more, even after the longer
        // content.
        assertTrue(same.equals(message));
        // One changed data byte is enough to differ.
        same.set(0x10, 0x00, 0x0102, new byte[]{7, 8, 6});
        assertFalse(same.equals(message));
    }

    @Test
    public void acceptsOnlyItsCompanyModelsAndSsids() {
        // Creating the activity runs UnitedParams.initialize before the checks.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(UnitedParams.isAcceptableCompany(Peers.config(0, 0x1F, 0x01, "SICC-1")));
        assertFalse(UnitedParams.isAcceptableCompany(Peers.config(0, 0x2A, 0x01, "SICC-1")));
        // A null configuration is refused, not thrown on.
        assertFalse(UnitedParams.isAcceptableCompany(null));
        assertTrue(UnitedParams.isAcceptableModel(Peers.config(0, 0x1F, 0x01, "SICC-1")));
        assertFalse(UnitedParams.isAcceptableModel(Peers.config(0, 0x1F, 0x02, "SICC-1")));
        // A lowercase sicc- SSID passes, and one without that start fails.
        assertTrue(UnitedParams.isAcceptableSSID(Peers.config(0, 0x1F, 0x01, "sicc-kitchen")));
        assertFalse(UnitedParams.isAcceptableSSID(Peers.config(0, 0x1F, 0x01, "Kitchen")));

        // Company 0x1F, model 0x01 is named boiler, the prefix ResourceManager puts on the flash
        // file names; other pairs have no name.
        assertEquals("boiler", UnitedParams.getModelName(0x1F, 0x01));
        assertNull(UnitedParams.getModelName(0x1F, 0x02));
        assertNull(UnitedParams.getModelName(0x2A, 0x01));
    }
}
