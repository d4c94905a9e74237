// Stands in for com.sangfor.vpn.IVpnDelegate of the Sangfor SSL VPN mobile SDK (not served): the callbacks
// SangforNbAuth gives the app. vpnResult: 2 = authenticated, -1 = authentication refused (SangforNbAuth.vpnGeterr
// tells why); authType: the next authentication the gateway asks for, 17 = none (the user is in).
package com.sangfor.vpn;

public interface IVpnDelegate {
	void vpnCallback(int vpnResult, int authType);

	void vpnRndCodeCallback(byte[] data);
}
