package velvefen.sicc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import velvefen.sicc.ui.MainActivity;

/**
 * Starts the app under Robolectric, its host, against the device at -Ddevice for -Dseconds,
 * printing its log, then the texts on its main screen. Not a test: run it with
 * mvn -q test -Dtest=Start -Ddevice=127.0.0.2 -Dseconds=30
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity app = Peers.start(System.getProperty("device", "127.0.0.2")).get();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        Peers.waitFor(() -> System.currentTimeMillis() > end);
        ShadowLog.stream = null;
        System.out.println("Main screen:");
        for (String text : Peers.screen(app))
            System.out.println("  " + text);
    }
}
