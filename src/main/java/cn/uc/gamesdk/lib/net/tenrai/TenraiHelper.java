package cn.uc.gamesdk.lib.net.tenrai;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the SDK's own domains (TenraiConfig.domains) ahead of use, so that the first calls
 * to them find the addresses already in the system's DNS cache.
 */
public class TenraiHelper {

	/**
	 * Starts the resolution of every configured domain on a background thread.
	 */
	public static void init() {
		// The list is copied before the thread starts, so later changes to TenraiConfig.domains
		// neither reach this run nor disturb its iteration.
		final List<String> hosts = new ArrayList<String>(TenraiConfig.domains);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String host : hosts) {
					try {
						InetAddress.getAllByName(host);
					} catch (UnknownHostException e) {
						// 无法解析的域名留给实际请求时再处理
					}
				}
			}
		}).start();
	}
}
