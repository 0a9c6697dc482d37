/*
 * Flattens config models into one list of VPN services. Each service takes its parent's ca, cert,
 * key and tls, is marked available, gets a flag drawable from its country code, and has its
 * address and port read from its config text. A null model list yields an empty list.
 */
package app.core;

import com.free.unblock.unlimited.catchvpn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import um.model.ConfigModel;
import um.model.VpnServiceModel;

public class ServiceParser {


    /**
     * Returns 0 for any code not listed, so callers must treat 0 as no flag; a null code throws
     * NullPointerException from the string switch.
     */
    public static int flagResourceFor(String countryCode) {
        switch (countryCode) {
            case "US":
                return R.drawable.flag_us;
            case "SG":
                return R.drawable.flag_sg;
            case "UK":
                return R.drawable.flag_uk;
            case "LT":
                return R.drawable.flag_lt;
            case "DE":
                return R.drawable.flag_de;
            case "CA":
                return R.drawable.flag_ca;
            case "CN":
                return R.drawable.flag_cn;
            case "FR":
                return R.drawable.flag_fr;
            case "IN":
                return R.drawable.flag_in;
            case "BR":
                return R.drawable.flag_br;
            case "AU":
                return R.drawable.flag_au;
            case "JP":
                return R.drawable.flag_jp;
            case "GB":
                return R.drawable.flag_gb;
            case "NL":
                return R.drawable.flag_nl;
            case "KR":
                return R.drawable.flag_kr;
            default:
                return 0;
        }
    }

    public static List<VpnServiceModel> buildServices(List<ConfigModel> models) {
        List<VpnServiceModel> services = new ArrayList<>();
        if (models == null) {
            return services;
        }
        for (ConfigModel configModel : models) {
            for (VpnServiceModel vpnServiceModel : configModel.getServices()) {
                vpnServiceModel.setCa(configModel.getCa());
                vpnServiceModel.setCert(configModel.getCert());
                vpnServiceModel.setKey(configModel.getKey());
                vpnServiceModel.setTls(configModel.getTls());
                vpnServiceModel.setAvailable(true);
                vpnServiceModel.setFlag(flagResourceFor(vpnServiceModel.getCode()));

                String content = vpnServiceModel.getConf();
                // matches the first IPv4 address in the config text
                Pattern pattern = Pattern.compile("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
                Matcher matcher = pattern.matcher(content);
                // When no address is found, ip and port stay unset, but the service is still
                // added.
                if (matcher.find()) {
                    // The port is the text between the address and resolv-retry, trimmed: for a
                    // line remote, address, 1194 followed by a resolv-retry line, the piece after
                    // the address is a space, 1194 and a newline, trimmed to 1194.
                    vpnServiceModel.setIp(matcher.group());
                    // the port follows the address; the limit keeps it empty when the address
                    // ends the text
                    vpnServiceModel.setPort(content.split(vpnServiceModel.getIp(), -1)[1].split("resolv-retry")[0].trim());
                }
                services.add(vpnServiceModel);
            }
        }

        return services;
    }
}
