package velvefen.sicc.device.configuration;

public class Firmware {

    byte major;
    byte minor;
    byte minorminor;

    public Firmware(byte major, byte minor, byte minorminor) {
        this.major = major;
        this.minor = minor;
        this.minorminor = minorminor;
    }

    /**
     * Below 0 when this firmware is older than the version given, 0 when equal, above 0 when newer.
     */
    public int compareVersions(byte major, byte minor, byte minorminor) {
        if (this.major != major)
            return (this.major & 0xFF) - (major & 0xFF);
        if (this.minor != minor)
            return (this.minor & 0xFF) - (minor & 0xFF);
        return (this.minorminor & 0xFF) - (minorminor & 0xFF);
    }
}
