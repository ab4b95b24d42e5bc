/*
 * Static settings shared by the united protocol code: the UDP port, the unicast, multicast,
 * broadcast and local addresses, and the company, model list and SSID prefix read from the app
 * resources. initialize must run before the other methods return useful values; it loads the
 * company data first, then resolves the fixed addresses and the phone's Wi-Fi address. The
 * isAcceptable methods check a device Configuration against the loaded company, models and SSID
 * prefix, and return false when the configuration or its hardware or SoftAP part is null.
 */
package velvefen.sicc.communication.united;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.device.configuration.SoftAP;
import velvefen.sicc.ui.MainActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UnitedParams {
    public static int port = 1337;

    public static int ping_timeout = 1000;

    public static String search_name = null;
    public static int[] search_id=null;
    public static int search_type=0;


    public static InetAddress adr_unicast = null;
    public static InetAddress adr_multicast = null;
    public static InetAddress adr_broadcast = null;
    public static InetAddress local_ip = null;
    final static String[] default_address =
            {"192.168.0.86",
                    "224.0.0.1",
                    "255.255.255.255"};

    /**
     * Stays 0 until loadCompany runs; isAcceptableCompany accepts any company while it is 0.
     */
    private static int company = 0;
    private static int[] models = null;
    private static String[] modelNames = null;
    private static String companySSID = null;

    static final String TAG = "united_params";
    static final String TAG_Company = "united_params_company";

    public static void initialize(Context context) {
        try {
            // Called first so that the company data is loaded even if an address lookup throws
            // later.
            loadCompany();
            adr_unicast = InetAddress.getByName(default_address[0]);
            adr_multicast = InetAddress.getByName(default_address[1]);
            adr_broadcast = InetAddress.getByName(default_address[2]);
            WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = w.getConnectionInfo();
            // WifiManager reports the IPv4 address as an int, which Formatter.formatIpAddress
            // turns into dotted text before it is parsed back into an InetAddress.
            int ipAddress = wifiInfo.getIpAddress();
            local_ip = InetAddress.getByName(Formatter.formatIpAddress(ipAddress));
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
    }

    static void loadCompany() {
        // Reads the resources through MainActivity.instance, which must already be set.
        String[] companies = MainActivity.instance.getResources().getStringArray(R.array.device_models);
        models = new int[companies.length];
        modelNames = new String[companies.length];
        //entries are hex company : ? : hex model : name
        for (int i = 0; i < companies.length; i++) {
            // The second field is never read; for an entry with the fields 1A, x, 0B and Pump, the
            // company becomes 26, the model 11 and the name Pump.
            String[] parts = companies[i].split(":");
            // Overwritten for each entry, so the company of the last entry is the one kept, while
            // models and names are kept for every entry.
            company = Integer.parseInt(parts[0], 16);
            models[i] = Integer.parseInt(parts[2], 16);
            modelNames[i] = parts[3];
            Log.d(TAG, "Model " + company + "-" + models[i] + ":" + modelNames[i]);
        }
        String[] companyssids = MainActivity.instance.getResources().getStringArray(R.array.company_ssid);
        // Only the first SSID entry is used as the prefix.
        companySSID = companyssids[0];
    }

    public static int getCompany() {
        return company;
    }

    public static int getDefaultModel() {
        // The first resource entry counts as the default model; loadCompany must have run first.
        return models[0];
    }

    public static String getModelName(int manufacturer, int test_model) {
        // A different manufacturer returns null before any model is searched; a matching model
        // returns its name in lower case.
        if (company != manufacturer)
            return null;
        for (int i = 0; i < models.length; i++) {
            if (models[i] == test_model)
                return modelNames[i].toLowerCase();
        }
        return null;
    }

    public static boolean isAcceptableCompany(Configuration test_config) {
        Log.d(TAG_Company, "Check company for " + (test_config == null ? null : test_config.getInfo()));
        if (test_config == null) {
            Log.d(TAG_Company, "Config is null");
            return false;
        }
        Hardware test_hardware = test_config.getHardware();
        if (test_hardware == null) {
            Log.d(TAG_Company, "Hardware is null");
            return false;
        }
        Log.d(TAG_Company, "Check company " + test_hardware.getCompany() + " to " + company);
        company = getCompany();
        // Accepts when the hardware company equals the loaded one, or when the loaded company is
        // 0.
        if ((test_hardware.getCompany() != company) && (company != 0)) {
            Log.d(TAG_Company, "Company is not ok ");
            return false;
        } else {
            Log.d(TAG_Company, "Company is ok ");
        }
        return true;
    }

    public static boolean isAcceptableModel(Configuration test_config){
        Log.d(TAG_Company, "Check company for " + (test_config == null ? null : test_config.getInfo()));
        if (test_config == null) {
            Log.d(TAG_Company, "Config is null");
            return false;
        }
        Hardware test_hardware = test_config.getHardware();
        if (test_hardware == null) {
            Log.d(TAG_Company, "Hardware is null");
            return false;
        }
        int model=test_hardware.getModel();
        // Checks only the model number against every loaded model, whatever the company.
        for(int i=0;i<models.length;i++) {
            if ((model==models[i]))
                return true;
        }
        return false;
    }

    public static boolean isAcceptableSSID(Configuration test_config) {
        if (test_config == null)
            return false;
        SoftAP test_softap = test_config.getSoftap();
        if (test_softap == null)
            return false;
        // Case-insensitive prefix test against the first company SSID, so a prefix of abc matches
        // an SSID such as ABC-1234.
        if (test_softap.getSSID().toUpperCase().startsWith(companySSID.toUpperCase()))
            return true;
        return false;
    }
}
