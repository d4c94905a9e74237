// Stands in for com.sangfor.vpn.common.VpnCommon of the Sangfor SSL VPN mobile SDK (not served):
// the dotted IPv4 address as the long that SangforNbAuth.vpnInit takes.
package com.sangfor.vpn.common;

public class VpnCommon {
	public static long ipToLong(String ip) {
		long address = 0;
		for (String part : ip.split("\\.")) {
			address = (address << 8) | Long.parseLong(part);
		}
		return address;
	}
}
