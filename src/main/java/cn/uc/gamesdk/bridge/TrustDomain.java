package cn.uc.gamesdk.bridge;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trusted domains, filled from the system config: pages from trustDomainList may open inside
 * the SDK's web views, downloads from trustDownloadDomainList may be saved.
 */
public class TrustDomain {

	/**
	 * Copy-on-write lists let the config replace entries while a check is iterating, without an
	 * exception.
	 */
	public static List<String> trustDomainList = new CopyOnWriteArrayList<String>();
	public static List<String> trustDownloadDomainList = new CopyOnWriteArrayList<String>();

	/**
	 * @param url         the URL to check
	 * @param forDownload true to check against the download list, false against the page list
	 * @return true if the URL's host is a listed domain or a subdomain of one; false for a null
	 *         or malformed URL
	 */
	public static boolean isUrlFromTrustDomain(String url, boolean forDownload) {
		if (url == null) {
			return false;
		}
		String host;
		try {
			host = new URL(url).getHost().toLowerCase(Locale.US);
		} catch (MalformedURLException e) {
			return false;
		}
		for (String domain : forDownload ? trustDownloadDomainList : trustDomainList) {
			// Both sides are lower-cased, so list entries may be in any case.
			domain = domain.toLowerCase(Locale.US);
			// The dot makes the match exact to a label. "a.example.com" and "example.com" match
			// "example.com", but "badexample.com" does not.
			if (host.equals(domain) || host.endsWith("." + domain)) {
				return true;
			}
		}
		return false;
	}
}
