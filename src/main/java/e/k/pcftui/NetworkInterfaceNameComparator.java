/*
 * Orders network interfaces by name with String.compareTo, so sorting is case-sensitive and
 * character by character: "eth0" comes before "wlan0", and "wlan10" before "wlan2".
 */
package e.k.pcftui;

import java.net.NetworkInterface;
import java.util.Comparator;

public final class NetworkInterfaceNameComparator implements Comparator<NetworkInterface> {
    /**
     * The comparator keeps no state, so one shared instance serves every sort.
     */
    public static final NetworkInterfaceNameComparator INSTANCE = new NetworkInterfaceNameComparator();

    public final int compare(NetworkInterface networkInterface1, NetworkInterface networkInterface2) {
        String name1 = networkInterface1.getName();
        String name2 = networkInterface2.getName();
        return name1.compareTo(name2);
    }
}
