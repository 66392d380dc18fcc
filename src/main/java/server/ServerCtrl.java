package server;

/**
 * This build has no token server: a token is made on the device from the text of its QR code
 * (UrlHandleUtils.dealUrl), so the app never runs as an enterprise server's client.
 */
public class ServerCtrl {

	public static boolean isEnterprise() {
		return false;
	}
}
