package cn.uc.gamesdk.bridge;

/**
 * The web view client used from API 11 on; it adds nothing to BridgeWebViewClient.
 */
public class BridgeWebViewClient11 extends BridgeWebViewClient {

	public BridgeWebViewClient11(WebBridge bridge) {
		// There are no overrides, so every event goes to the bridge as in BridgeWebViewClient.
		super(bridge);
	}
}
