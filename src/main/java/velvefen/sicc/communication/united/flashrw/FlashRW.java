/*
 * Builds the flash read and write requests for one device and hands the device's replies to that
 * device's checker thread. The constructor picks and starts the checker, which then calls
 * flash_read and flash_write through the device. The response methods store the reply payload in
 * the checker and interrupt it so it stops waiting. The error methods only clear the stored
 * payload, so the checker waits out its timeout and then treats the step as failed.
 */
package velvefen.sicc.communication.united.flashrw;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.ToolString;

public class FlashRW {

    Device device;
    FlashRWCheck thread;

    public FlashRW(Device device) {
        this.device = device;
        // Null when the device type has no checker or its resources could not be loaded; in that
        // case no thread is started.
        this.thread = FlashRWCheck.getImplementation(device);

        if (thread == null) {
            Log.d("flashrw","Checker creation failed");
            return;
        }

        Log.d("flashrw","Checker is: " + thread.getClass());
        thread.start();
    }

    public void flash_read(int lp_addr, int lp_len) {
        Log.d("flashrw","Flash Read");
        // A length that is not a multiple of 4 sends nothing and reports nothing, so a waiting
        // checker sees no reply and counts a failure after its timeout.
        if (lp_len % 4 != 0) return;

        byte[] data = new byte[8];
        Coder.encodeInt4B(data, 0, lp_addr);
        Coder.encodeInt4B(data, 4, lp_len);
        Log.d("flashrw","Flash Read Params:" + String.format("0x%08X", lp_addr) + "," + String.format("0x%08X", lp_len));

        UnitedManager.getInstance().sendNoManager(0x00, 0x04, 0x00, data,device.getIp(),UnitedParams.port);
    }

    public void flash_write(int lp_addr, byte[] lp_data) {
        Log.d("flashrw","Flash Write");
        if (lp_data.length % 4 != 0) return;

        // The payload is the address and length header followed by the data, so it is 8 bytes
        // longer than lp_data.
        byte[] data = new byte[lp_data.length + 8];
        Coder.encodeInt4B(data, 0, lp_addr);
        Coder.encodeInt4B(data, 4, lp_data.length);
        Coder.encodeArray(data, 8, lp_data);
        Log.d("flashrw","Flash Write Params:" + String.format("0x%08X", lp_addr) + "," + String.format("0x%08X", lp_data.length) + ",:" + ToolString.arrayToString(lp_data));

        UnitedManager.getInstance().sendNoManager(0x00, 0x05, 0x00, data,device.getIp(),UnitedParams.port);
    }

    public void flash_read_response(byte[] data) {
        Log.d("flashrw","Flash Read Ack:" + ToolString.arrayToString(data));
        thread.setData(data);
        thread.interrupt();
    }

    public void flash_write_response(byte[] data) {
        Log.d("flashrw","Flash Write Ack" + ToolString.arrayToString(data));
        thread.setData(data);
        thread.interrupt();
    }

    public void error_flash_write() {
        thread.setData(null);
    }

    public void error_flash_read() {
        thread.setData(null);
    }

    public void error_flash_clear() {
        thread.setData(null);
    }

    public void error_flash_address() {
        thread.setData(null);
    }

    public void error_flash_length() {
        thread.setData(null);
    }

    public void error_flash_size() {
        thread.setData(null);
    }

    public void error_flash_data_size() {
        thread.setData(null);
    }

    public FlashRWCheck getFlashRWCheck() {
        return thread;
    }

}
