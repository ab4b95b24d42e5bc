/*
 * Finds and reads the raw resources a device's flash check uses, and compares byte arrays.
 * getFlashResources turns the device's company and model into a model name through UnitedParams
 * and looks up two raw files under that name. readBinaryFile loads one of them whole.
 */
package velvefen.sicc.tool;

import android.content.res.Resources;

import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ResourceManager {

    /**
     * Raw resource ids {heat table, smart parameters} of the device's model, named
     * "model_heattable" and "model_smartparams", or null when the model has no name or no files.
     */
    public static int[] getFlashResources(Device device) {
        Hardware hardware = device.getConfiguration().getHardware();
        String model = UnitedParams.getModelName(hardware.getCompany(), hardware.getModel());
        if (model == null)
            return null;
        Resources resources = MainActivity.instance.getResources();
        String pkg = MainActivity.instance.getPackageName();
        int[] ids = {resources.getIdentifier(model + "_heattable", "raw", pkg),
                resources.getIdentifier(model + "_smartparams", "raw", pkg)};
        // getIdentifier gives 0 for a missing resource, so a model with only one of the two files
        // counts as having none.
        if (ids[0] == 0 || ids[1] == 0)
            return null;
        return ids;
    }

    public static byte[] readBinaryFile(int id) {
        try (InputStream in = MainActivity.instance.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream and never 0 for this non-empty buffer, so
            // the loop ends only at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives null.
            return null;
        }
    }

    public static boolean compareArrays(byte[] a, byte[] b) {
        // Null on either side counts as different, so a file that could not be read never matches.
        return a != null && b != null && Arrays.equals(a, b);
    }
}
