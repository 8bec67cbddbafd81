/*
 * Turns a byte count and elapsed milliseconds into a speed string in B/S, KB/S or M/S with two
 * decimals.
 */
package unnamed;

import java.text.DecimalFormat;

public class SpeedFormatter {

    static public String formatSpeed(float b, long t) {
        // Converts to bytes per second: 614400 bytes over 1200 ms is 512000, shown as
        // "500.00KB/S".
        b = b / (t / 1000f);
        DecimalFormat df = new DecimalFormat();
        if (b < 1024) {
            df.applyPattern("0.00B/S");
        } else if (b < 1024 * 1024) {
            b = b / 1024;
            df.applyPattern("0.00KB/S");
        } else if (b < 1024 * 1024 * 1024) {
            b = b / (1024 * 1024);
            df.applyPattern("0.00M/S");
        } else {
            // Rates of 1 GiB/s or more print as "0", because no pattern is applied.
            b = 0;
        }

        return df.format(b);
    }
}
