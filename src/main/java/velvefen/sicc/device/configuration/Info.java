/*
 * Holds the info type byte from a configuration record.
 */
package velvefen.sicc.device.configuration;

public class Info {
    /**
     * 32 for a boiler.
     */
    public int type;

    @Override
    public String toString() {
        return "type " + type;
    }
}
