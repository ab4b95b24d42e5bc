package velvefen.sicc.device;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.flashrw.FlashRW;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.ui.MainActivity;

import java.net.InetAddress;

/**
 * A boiler controller that answered the discovery and was accepted.
 */
public class Device {

    InetAddress ip;
    Configuration configuration;
    FlashRW flashRW;
    /**
     * String id of the flash check's outcome, 0 while there is none.
     */
    volatile int flashState = 0;

    public Device(InetAddress ip, Configuration configuration) {
        this.ip = ip;
        this.configuration = configuration;
        // The checker thread that FlashRW starts asks getFlashRW() at once; it waits here until
        // the field is set.
        synchronized (this) {
            flashRW = new FlashRW(this);
        }
    }

    public String getName() {
        return configuration.getName();
    }

    public InetAddress getIp() {
        return ip;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public synchronized FlashRW getFlashRW() {
        return flashRW;
    }

    public int getFlashState() {
        return flashState;
    }

    public void flashRwFailed() {
        flashState = R.string.device_flash_failed;
        MainActivity.instance.showDevices();
    }

    public void flashRwIsDone() {
        flashState = R.string.device_flash_done;
        MainActivity.instance.showDevices();
    }
}
