// Stand-in for the Spark SSO client app (package cn.com.ixvolio.spark.client): the common part of its PKI
// screens that PkiAgent starts for a result. It holds the device user's certificate and RSA private key and
// answers RESULT_OK with the result extras, or RESULT_CANCELED with error_description when the operation fails.
package cn.com.ixvolio.client.android.activity.pki;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

public abstract class PkiActivity extends Activity {

	/** 本机用户的证书（Base64 DER） */
	public static final String CERT = "MIICUDCCAbmgAwIBAgIEGis8TTANBgkqhkiG9w0BAQsFADBCMQswCQYDVQQGEwJDTjEQMA4GA1UECgwHSmluaG9uZzEOMAwG"
			+ "A1UECwwFU3BhcmsxETAPBgNVBAMMCHpoYW5nc2FuMB4XDTI2MTIxMTAwMTA0M1oXDTQ2MTIwNjAwMTA0M1owQjELMAkGA1UE"
			+ "BhMCQ04xEDAOBgNVBAoMB0ppbmhvbmcxDjAMBgNVBAsMBVNwYXJrMREwDwYDVQQDDAh6aGFuZ3NhbjCBnzANBgkqhkiG9w0B"
			+ "AQEFAAOBjQAwgYkCgYEAvge/aucpXCaGjLj3nX6g0bLzlpDfYpY2CJ0UybgTdtRrSWSqdRV2IvzRUMnwPQJrqTm55D1HTJ9G"
			+ "uTHORboF7rs4yUVyLRsb+QlYJwBJNsWl3ELWSaBfGrtF0Cv0dShrGTNSdbVVP8ahEDWV5g/WYQxx3IXafkXiYDLfxoNqqWMC"
			+ "AwEAAaNTMFEwHQYDVR0OBBYEFIcU8wFkKQmfLBbJ8V8arTebpRNmMB8GA1UdIwQYMBaAFIcU8wFkKQmfLBbJ8V8arTebpRNm"
			+ "MA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEAHda3feDYhtb/nOMjMBDvUz/Y6k0JxlfhNLvMLCaXm1c3p/N/"
			+ "5WgHVYyMbE9JYoZWQIsCGJHuTTfhwAMAZ9CyUSOwyKpJFHl/qXoZco/1Mlg5a4NCUYVuCpqWO2IJxVQJby7hK2+iBUhj2Lj7"
			+ "f8NSDOEqPW2vEh7Jwa+t3Nr2bkY=";
	/** 本机用户的私钥（Base64 PKCS#8） */
	private static final String KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAL4Hv2rnKVwmhoy4951+oNGy85aQ32KWNgidFMm4E3bUa0lk"
			+ "qnUVdiL80VDJ8D0Ca6k5ueQ9R0yfRrkxzkW6Be67OMlFci0bG/kJWCcASTbFpdxC1kmgXxq7RdAr9HUoaxkzUnW1VT/GoRA1"
			+ "leYP1mEMcdyF2n5F4mAy38aDaqljAgMBAAECgYBVTNEFwaH1NW3sORMdZTv3JWbmTT2Y2WiD0U8FhVVnX86Q8Vj6mZmf9vBW"
			+ "XW8zU6TUH49r/n3EzTJH6y12axxB2VDn/UJtKDztsz6hPWTSy+Wrptz63ooyqm4pnWpIK1luWpynVVRUtIVOnWlCpT1cVdoL"
			+ "ST+OGRDdwZs5IDfyEQJBAN08H7b4ML7Iuwv3b5fsIy3CDc6uARBBD24pSU/mkn02VMMmiKwYe5d0D4KJFtC0sFrZ5AeF8Gr8"
			+ "DMeRIV0whW0CQQDb5FHa01pxS+7Q6CuC+WaATY8Y75Ug8l3B4xwNkgXGxyzLRj3hFqsCnuL759Ms9iGD6+JlatrPwKfg0AW7"
			+ "DzgPAkEAzKZhcBAGh3WIEXnCcPavVBS+UQIFWdPVQkJO3uqbd9hacGuk4g2DxoZGEqpdwJJk0KXemlb8HvsplzJZeqr3wQJB"
			+ "ANcq7tIC2NBebhzr4o/x/dP0kN7kqXeo0gfEdRHuXkqpYXKzlB9qcAJLeW7n5SNs4VTWgB2fVufN7Dg3NjRZ6w8CQQCUQKno"
			+ "hduKTVE+VTLo/TQZnJh9GaeS+Ov3GJ4YPt0LTNPxjSUkRKoaVkNwgxVIyXfvQEts15smOjSw86LAtU15";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setResult(RESULT_OK, answer(getIntent()));
		} catch (Exception e) {
			setResult(RESULT_CANCELED, new Intent().putExtra("error_description", "操作失败：" + e));
		}
		finish();
	}

	protected abstract Intent answer(Intent request) throws Exception;

	protected static X509Certificate certificate(String certValue) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(certValue, Base64.DEFAULT)));
	}

	protected static PrivateKey privateKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(KEY, Base64.DEFAULT)));
	}
}
