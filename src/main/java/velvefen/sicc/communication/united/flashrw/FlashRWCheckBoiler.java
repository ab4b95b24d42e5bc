/*
 * Brings a boiler's flash up to date with two bundled resources, a heat table and a block of smart
 * parameters, handling one after the other. For each block the state machine reads the device's
 * copy and compares it with the resource. When they differ it writes the resource and checks that
 * the write reply equals it. A missing or wrong reply sends the machine to a retry state that
 * repeats the request, and the shared failure count eventually ends the run in endFail. If
 * anything was written, a restart command is sent before the run ends.
 */
package velvefen.sicc.communication.united.flashrw;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.tool.ResourceManager;
import velvefen.sicc.ui.MainActivity;

public class FlashRWCheckBoiler extends FlashRWCheck {

    private static final String TAG = "FlashRWCheckBoiler";

    /**
     * Flash addresses where the heat table and the smart parameters are read and written.
     */
    final int flashPosHeatTable = 0x159000;
    final int flashPosSmartParams = 0x161000;
    /**
     * The count is shared by every read and write in one run and is never reset, so the tenth
     * failure in total ends the run.
     */
    final int error_cnt_limit = 10;
    /**
     * Only the first 28 bytes of the second resource file form the smart parameters block.
     */
    final static int smartParamsLen = 28;
    /**
     * When true, the comparison result is ignored and both blocks are written, which also leads to
     * a restart; it is static, so it applies to every boiler checker.
     */
    static boolean alwaysSend;
    int error_cnt = 0;

    byte[] heatTable;
    byte[] smartParams;

    FlashRWStateBoiler state = FlashRWStateBoiler.init;

    /**
     * Set by any write; okSmartParams uses it to choose between restart and end.
     */
    boolean updated = false;

    public FlashRWCheckBoiler(Device device) {
        super(device);
        Log.d(TAG + device.getName(), "Created FlashRWCheck");
    }

    @Override
    public boolean nextState() {

        boolean next = true;

        switch(state) {
            case init:


                // setFlashResources loads the resources before the thread starts; if either block
                // is missing, the run ends through errorResource and endFail without sending
                // anything.
                if (heatTable == null || smartParams == null) {
                    Log.d(TAG,"Initialization: Failed, no resources");
                    state = FlashRWStateBoiler.errorResource;
                    break;
                }

                Log.d(TAG,"Initialization: Send read heat table");
                device.getFlashRW().flash_read(flashPosHeatTable,heatTable.length);
                state = FlashRWStateBoiler.readHeatTable;
                break;
            case errorHeatTableRead:
                Log.d(TAG,"ErrorHeatTableRead: Retry read heat table");
                // A throwing send still moves to readHeatTable, where the missing reply counts as
                // another failure.
                try {
                    device.getFlashRW().flash_read(flashPosHeatTable,heatTable.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                state = FlashRWStateBoiler.readHeatTable;
                break;
            case readHeatTable:
                // data holds the reply delivered during the sleep; when it is null, error returns
                // true and has already set the retry or errorCnt state.
                if (error(FlashRWStateBoiler.errorHeatTableRead)) {
                    Log.d(TAG,"ReadHeatTable: Read data failed");
                    break;
                } else if (ResourceManager.compareArrays(data,heatTable) && !alwaysSend) {
                    Log.d(TAG,"ReadHeatTable: Table up to Date, set OK");
                    state = FlashRWStateBoiler.okHeatTable;
                    break;
                } else {
                    Log.d(TAG,"ReadHeatTable: Sending heat table");
                    device.getFlashRW().flash_write(flashPosHeatTable,heatTable);
                    updated = true;
                    state = FlashRWStateBoiler.sendHeatTable;
                    break;
                }

            case errorHeatTableWrite:
                Log.d(TAG,"ErrorHeatTableWrite: Retry write heat table");
                device.getFlashRW().flash_write(flashPosHeatTable,heatTable);
                state = FlashRWStateBoiler.sendHeatTable;
                break;
            case sendHeatTable:
                if (error(FlashRWStateBoiler.errorHeatTableWrite)) {
                    Log.d(TAG,"SendHeatTable: Send Data failed");
                    break;
                } else if (!ResourceManager.compareArrays(data,heatTable)) {
                    Log.d(TAG,"SendHeatTable: Current data is bad! Resend");
                    data = null;
                    error(FlashRWStateBoiler.errorHeatTableWrite);
                    break;
                } else {
                    //fallthrough to okHeatTable
                }

            // Reached directly from readHeatTable, or by falling through after a confirmed write;
            // in the second case the parameter read is sent in the same call.
            case okHeatTable:
                Log.d(TAG,"OkHeatTable: Table up to date, read params");
                device.getFlashRW().flash_read(flashPosSmartParams, smartParams.length);
                state = FlashRWStateBoiler.readSmartParams;
                break;
            case errorSmartParamsRead:
                Log.d(TAG,"ErrorSmartParamRead: Retry read smart params");
                device.getFlashRW().flash_read(flashPosSmartParams, smartParams.length);
                state = FlashRWStateBoiler.readSmartParams;
                break;
            case readSmartParams:
                if (error(FlashRWStateBoiler.errorSmartParamsRead)) {
                    Log.d(TAG,"ReadSmartParam: Read data failed");
                    break;
                } else if (ResourceManager.compareArrays(data,smartParams) && !alwaysSend) {
                    Log.d(TAG,"ReadSmartParam: Smart Params up to Date, set OK");
                    state = FlashRWStateBoiler.okSmartParams;
                    break;
                } else {
                    Log.d(TAG,"ReadSmartParam: Sending smart params");
                    device.getFlashRW().flash_write(flashPosSmartParams,smartParams);
                    updated = true;
                    state = FlashRWStateBoiler.sendSmartParams;
                    break;
                }
            case errorSmartParamsWrite:
                Log.d(TAG,"ErrorSmartParamWrite: Retry write smart params");
                device.getFlashRW().flash_write(flashPosSmartParams,smartParams);
                state = FlashRWStateBoiler.sendSmartParams;
                break;
            case sendSmartParams:
                if (error(FlashRWStateBoiler.errorSmartParamsWrite)) {
                    Log.d(TAG,"SendSmartParam: Send Data failed");
                    break;
                } else if (!ResourceManager.compareArrays(data,smartParams)) {
                    Log.d(TAG,"SendSmartParam: Current data is bad! Resend");
                    data = null;
                    error(FlashRWStateBoiler.errorSmartParamsWrite);
                    break;
                } else {
                    //fallthrough to okSmartParams
                }
            case okSmartParams:
                Log.d(TAG,"OkSmartParam: Table up to date, restart=" + updated);
                // Example: both blocks matched on the first read and alwaysSend is false, so
                // updated stays false and the run ends without a restart.
                if (updated) {
                    state = FlashRWStateBoiler.restart;
                } else {
                    state = FlashRWStateBoiler.end;
                }
                break;
            case restart:
                Log.d(TAG,"Restart: Is updated, restarting");
                // Sent through send rather than sendNoManager, with no payload; the checker does
                // not wait for a reply and moves to end.
                UnitedManager.getInstance().send(0x00,0x02, 4000,null,device.getIp(),UnitedParams.port);
                state = FlashRWStateBoiler.end;
                break;
            case end:
                Log.d(TAG,"End: FlashRW ended with updating:" + updated);
                next = false;
                break;
            case endFail:
                Log.d(TAG,"End: Failed!");
                next = false;
                break;
            // errorCnt and errorResource each show their message for one short timeout before
            // endFail, which shows its own message and then stops the loop.
            case errorCnt:
                Log.d(TAG,"ErrorCntCom: Too many fails");
                state = FlashRWStateBoiler.endFail;
                break;
            case errorResource:
                Log.d(TAG,"ErrorResource: No resources");
                state = FlashRWStateBoiler.endFail;
                break;
        }

        // Cleared after every step so that the next step only sees a reply arriving during the
        // following sleep, never the one already handled.
        data = null;
        setTimeoutByState();

        return next;
    }

    @Override
    public boolean setFlashResources() {
        //get correct resource id
        int[] resources = ResourceManager.getFlashResources(device);

        // Failure leaves state at errorResource, and getImplementation then reports flashRwFailed
        // instead of starting the thread.
        if (resources == null) {
            state = FlashRWStateBoiler.errorResource;
            Log.d(TAG,"Failed to get resources for " + device.getName());
            return false;
        } else {
            Log.d(TAG,"Got Resources for " + device.getName());
        }

        // Index 0 is the heat table resource, and index 1 holds the smart parameters at its start.
        heatTable = ResourceManager.readBinaryFile(resources[0]);
        byte[] file = ResourceManager.readBinaryFile(resources[1]);

        smartParams = new byte[smartParamsLen];
        // The second file must hold at least 28 bytes, since arraycopy throws on a shorter one.
        System.arraycopy(file,0,smartParams,0,smartParamsLen);

        Log.d(TAG,"Read files with len:" + heatTable.length + " " + smartParams.length);

        return true;
    }

    @Override
    public String getCurrentStateMessage() {
        // Called on the main thread through the dialog's update while the check thread changes
        // state. Error states add the failure count; for example, the third failure shows the
        // message followed by 3/10.
        switch(state) {
            case init:
                return MainActivity.instance.getResources().getString(R.string.flashrw_init);
            case errorHeatTableRead:
                return MainActivity.instance.getResources().getString(R.string.flashrw_error_heattable_read) + " " + error_cnt + "/" + error_cnt_limit;
            case readHeatTable:
                return MainActivity.instance.getResources().getString(R.string.flashrw_heattable_read);
            case errorHeatTableWrite:
                return MainActivity.instance.getResources().getString(R.string.flashrw_error_heattable_write) + " " + error_cnt + "/" + error_cnt_limit;
            case sendHeatTable:
                return MainActivity.instance.getResources().getString(R.string.flashrw_heattable_write);
            case okHeatTable:
                return MainActivity.instance.getResources().getString(R.string.flashrw_heattable_ok);
            case errorSmartParamsRead:
                return MainActivity.instance.getResources().getString(R.string.flashrw_error_smartparams_read) + " " + error_cnt + "/" + error_cnt_limit;
            case readSmartParams:
                return MainActivity.instance.getResources().getString(R.string.flashrw_smartparams_read);
            case errorSmartParamsWrite:
                return MainActivity.instance.getResources().getString(R.string.flashrw_error_smartparams_write) + " " + error_cnt + "/" + error_cnt_limit;
            case sendSmartParams:
                return MainActivity.instance.getResources().getString(R.string.flashrw_smartparams_write);
            case okSmartParams:
                return MainActivity.instance.getResources().getString(R.string.flashrw_smartparams_ok);
            case restart:
                return MainActivity.instance.getResources().getString(R.string.flashrw_restart);
            case end:
                return MainActivity.instance.getResources().getString(R.string.flashrw_end);
            case endFail:
                return MainActivity.instance.getResources().getString(R.string.flashrw_end_fail);
            case errorCnt:
                return MainActivity.instance.getResources().getString(R.string.flashrw_error_cnt);
            case errorResource:
                return MainActivity.instance.getResources().getString(R.string.flashrw_error_resource);
            default:
                return MainActivity.instance.getResources().getString(R.string.flashrw_error_unknown);
        }
    }

    /**
     * Returns false when a reply is present. Otherwise it counts the failure and picks the retry
     * state passed in, or errorCnt once the count reaches error_cnt_limit. Callers break right
     * after a true result so that the chosen state stands.
     */
    boolean error(FlashRWStateBoiler state) {
        if (data != null) return false;

        if (++error_cnt < error_cnt_limit) {
            this.state = state;
        } else {
            this.state = FlashRWStateBoiler.errorCnt;
        }

        return true;
    }

    /**
     * States that wait for a device reply keep the 10 s timeout; states that need no reply, such
     * as the ok and final states, advance after 2 s.
     */
    void setTimeoutByState() {
        switch(state) {
            case okHeatTable:
            case okSmartParams:
            case end:
            case endFail:
            case errorCnt:
            case errorResource:
                timeout = short_timeout;
                break;
            default:
                timeout = default_timeout;
        }
    }

    /**
     * Each state named after a failed step is the retry point that resends that block's read or
     * write; errorResource and errorCnt instead lead to endFail.
     */
    enum FlashRWStateBoiler {
        init,

        readHeatTable,
        sendHeatTable,
        okHeatTable,

        readSmartParams,
        sendSmartParams,
        okSmartParams,

        restart,

        end,
        endFail,

        errorResource,
        errorHeatTableRead,
        errorHeatTableWrite,
        errorSmartParamsRead,
        errorSmartParamsWrite,
        errorCnt
    }
}
