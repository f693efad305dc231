package com.fenlerel.libfilemng.fragment.samba;

/**
 * An IPv4 subnet given in CIDR notation ("192.168.1.10/24"). Info gives the range of host
 * addresses (network and broadcast addresses left out) as ints, which toOctets and format turn
 * back into dotted text.
 */
public class IpSubnet {
    private final int address;
    private final int netmask;

    public IpSubnet(String cidr) {
        int slash = cidr == null ? -1 : cidr.indexOf('/');
        if (slash < 0)
            throw new IllegalArgumentException("Not a CIDR address: " + cidr);
        int prefix = Integer.parseInt(cidr.substring(slash + 1).trim());
        if (prefix < 0 || prefix > 32)
            throw new IllegalArgumentException("Bad prefix length: " + cidr);
        address = toInt(cidr.substring(0, slash).trim());
        // Java shifts an int by the count mod 32, so -1 << 32 would stay all ones; prefix 0 is
        // therefore special-cased. For /24, -1 << 8 gives 0xFFFFFF00.
        netmask = prefix == 0 ? 0 : -1 << (32 - prefix);
    }

    private static int toInt(String dotted) {
        String[] parts = dotted.split("\\.");
        if (parts.length != 4)
            throw new IllegalArgumentException("Not an IPv4 address: " + dotted);
        int ret = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255)
                throw new IllegalArgumentException("Not an IPv4 address: " + dotted);
            ret = (ret << 8) | octet;
        }
        return ret;
    }

    public static int[] toOctets(int address) {
        int[] ret = new int[4];
        // Fills from index 3 down, so ret[0] holds the highest byte.
        for (int i = 3; i >= 0; i--) {
            ret[i] = address & 0xff;
            address >>>= 8;
        }
        return ret;
    }

    public static String format(int[] octets) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < octets.length; i++) {
            if (i > 0)
                sb.append('.');
            sb.append(octets[i]);
        }
        return sb.toString();
    }

    public class Info {
        private long network() {
            return (address & netmask) & 0xffffffffL;
        }

        private long broadcast() {
            return (address | ~netmask) & 0xffffffffL;
        }

        /** Number of host addresses; 0 for /31 and /32, which have none between network and broadcast. */
        public int getAddressCount() {
            long count = broadcast() - network() - 1;
            return count > 0 ? (int) count : 0;
        }

        public int getLowAddress() {
            // With no hosts, a low of 1 above a high of 0 leaves an empty range.
            return getAddressCount() > 0 ? (int) (network() + 1) : 1;
        }

        public int getHighAddress() {
            return getAddressCount() > 0 ? (int) (broadcast() - 1) : 0;
        }
    }
}
