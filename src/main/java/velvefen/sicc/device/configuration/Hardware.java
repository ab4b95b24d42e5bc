/*
 * Holds the company and model numbers from a configuration record, used by the acceptance and
 * resource lookups.
 */
package velvefen.sicc.device.configuration;

public class Hardware {

    int company;
    int model;

    public Hardware(int company, int model) {
        this.company = company;
        this.model = model;
    }

    public int getCompany() {
        return company;
    }

    public int getModel() {
        return model;
    }
}
