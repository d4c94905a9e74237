/*
 * Computes a lowercase hex MD5 digest of an installed package's signing certificate through the
 * Android package manager.
 */
package cn.com.ixvolio.spark.sdk.utils;

import java.security.MessageDigest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 工具类
 */
public class Utility {

	/**
	 * 取应用签名的 MD5 值（十六进制小写），取不到时返回 null
	 */
	public static String getSign(Context context, String pkgName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed, because the loop returns on its first pass; a
			// package with no signatures falls through to null.
			for (Signature signature : packageInfo.signatures) {
				byte[] md5 = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
				StringBuilder sb = new StringBuilder();
				for (byte b : md5) {
					// %02x pads each byte to two digits and prints negative bytes as their
					// unsigned value, so the 16-byte digest always gives 32 characters, e.g. 0x0a
					// becomes 0a.
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
