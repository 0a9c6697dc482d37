package um.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings an address with the system ping tool and gives the average round trip in milliseconds.
 */
public class PingUtil {

    // the summary line: "rtt min/avg/max/mdev = 0.031/0.045/0.060/0.010 ms"
    private static final Pattern AVERAGE = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    /**
     * @return the average round trip in ms, at least 1 for any reply, or 0 when nothing replied
     */
    public static int ping(String ip, int count, int timeoutSeconds) {
        try {
            // -n skips name lookup, -c sets the reply count and -W the seconds to wait for each
            // reply. Errors are merged so the one reader drains everything.
            Process process = new ProcessBuilder("ping", "-n", "-c", String.valueOf(count),
                    "-W", String.valueOf(timeoutSeconds), ip).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = AVERAGE.matcher(line);
                    if (matcher.find()) {
                        // Rounded to whole milliseconds and raised to at least 1, so any reply
                        // stays apart from 0. For example, an average of 0.045 rounds to 0 and is
                        // reported as 1.
                        return Math.max(1, Math.round(Float.parseFloat(matcher.group(1))));
                    }
                }
            } finally {
                // The process is ended as soon as the summary is read or output ends.
                process.destroy();
            }
        } catch (Exception e) {
            Logger.error("ping " + ip + ": " + e);
        }
        // No summary line, an exit without output or any exception all give 0.
        return 0;
    }
}
