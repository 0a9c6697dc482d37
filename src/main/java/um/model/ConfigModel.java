package um.model;

import java.util.List;

/**
 * One group of servers from the backend configuration, with the keys they share.
 */
public class ConfigModel {

    /**
     * Keys shared by every service of this group.
     */
    private String ca;
    private String cert;
    private String key;
    private String tls;
    /**
     * Null when the group arrives without a services list.
     */
    private List<VpnServiceModel> services;

    public List<VpnServiceModel> getServices() {
        return services;
    }

    public String getCa() {
        return ca;
    }

    public String getCert() {
        return cert;
    }

    public String getKey() {
        return key;
    }

    public String getTls() {
        return tls;
    }
}
