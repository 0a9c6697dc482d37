/*
 * Serializable holder for one VPN server. The backend's name, desc, code, conf and premium arrive
 * through fields of those exact names, which have no setters; the other fields are filled by
 * setters afterwards. Every field is a String, int or boolean, so the whole object serializes.
 */
package um.model;

import java.io.Serializable;

/**
 * One VPN server: what the backend sends (name, desc, code, conf, premium) and what the app adds
 * to it (keys, flag, address, port, ping).
 */
public class VpnServiceModel implements Serializable {

    private String name;
    private String desc;
    private String code;
    private String conf;
    private boolean premium;
    /**
     * Starts at 0; PingUtil reports 0 when nothing replied and at least 1 for any reply.
     */
    private int ping;
    private int flag;
    private String ip;
    private String port;
    /**
     * ca, cert, key and tls carry ConfigModel's names for a group's shared keys, and this class
     * only writes them.
     */
    private String ca;
    private String cert;
    private String key;
    private String tls;
    private boolean available;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }

    public String getConf() {
        return conf;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTls(String tls) {
        this.tls = tls;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
