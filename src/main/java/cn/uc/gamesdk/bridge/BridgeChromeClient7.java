package cn.uc.gamesdk.bridge;

/**
 * The chrome client used from API 7 on; it adds nothing to BridgeChromeClient.
 */
public class BridgeChromeClient7 extends BridgeChromeClient {

	public BridgeChromeClient7(WebBridge bridge) {
		// There are no overrides, so every page call behaves as in BridgeChromeClient.
		super(bridge);
	}
}
