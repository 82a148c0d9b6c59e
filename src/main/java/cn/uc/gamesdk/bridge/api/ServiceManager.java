package cn.uc.gamesdk.bridge.api;

import android.webkit.WebView;

import cn.uc.gamesdk.service.CommonService;
import cn.uc.gamesdk.service.LoginService;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.SdkServerService;
import cn.uc.gamesdk.service.ServiceResultConverter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The services of one bridge page, by name, and the runner of the actions the page calls.
 * A synchronous action runs on the calling thread and its result is returned at once; any other
 * action runs on a worker thread and its result is sent to the page through the bridge.
 */
public class ServiceManager {

	private final WebView webView;
	private final BridgeInterface bridge;
	private final HashMap<String, Service> services = new HashMap<String, Service>();
	/**
	 * This is volatile because worker threads read it while onDestroy sets it from another thread.
	 */
	private volatile boolean destroyed = false;

	public ServiceManager(WebView webView, BridgeInterface bridge) {
		this.webView = webView;
		this.bridge = bridge;
	}

	/**
	 * Creates the services, each under its class name.
	 */
	public void init() {
		// These names are the "service" values pages send. Renaming one breaks the pages that call
		// it.
		addService("CommonService", new CommonService());
		addService("LoginService", new LoginService());
		addService("PayService", new PayService());
		addService("SdkServerService", new SdkServerService());
	}

	private void addService(String name, Service service) {
		// The context is set before the service is added to the map, so exec never reaches a
		// service without it.
		service.setContext(bridge, webView);
		services.put(name, service);
	}

	/**
	 * Runs an action a page called.
	 * @param serviceName the service name
	 * @param action      the action name
	 * @param callbackId  the page's callback id
	 * @param argsJson    the arguments as a JSON object text (null or empty for none)
	 * @return the result JSON (see ServiceResult.getJSONString) of a synchronous action, of an
	 *         unknown service or of bad arguments; "" when the action runs on a worker thread
	 */
	public String exec(final String serviceName, final String action, final String callbackId, String argsJson) {
		final Service service = services.get(serviceName);
		if (service == null) {
			// An unknown service is answered synchronously, even for actions the page expects to
			// complete later.
			return ServiceResultConverter.toActionNotFoundResult(serviceName, action).getJSONString();
		}
		final JSONObject args;
		try {
			// Null or "" becomes {}, so execute never receives null args.
			args = (argsJson == null || argsJson.length() == 0) ? new JSONObject() : new JSONObject(argsJson);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResult(action, e).getJSONString();
		}

		// isSynch is asked per action. An unknown action of an asynchronous service still gets a
		// thread, and the not-found result is sent later.
		if (service.isSynch(action)) {
			return run(serviceName, service, action, args, callbackId).getJSONString();
		}
		// A new thread is started for every call, with no pool and no limit.
		new Thread(new Runnable() {
			public void run() {
				ServiceResult result = ServiceManager.this.run(serviceName, service, action, args, callbackId);
				// Nothing is sent for a result the service will send itself later, nor to a page
				// that has gone.
				boolean later = result.getStatus() == ServiceResult.Status.NO_RESULT.ordinal() && result.getKeepCallback();
				if (!later && !destroyed) {
					bridge.sendJavascript(result.toSuccessCallbackString(callbackId));
				}
			}
		}, "bridge-" + serviceName + "-" + action).start();
		// "" tells the page to wait for callbackFromNative under its callback id.
		return "";
	}

	private ServiceResult run(String serviceName, Service service, String action, JSONObject args, String callbackId) {
		ServiceResult result;
		try {
			result = service.execute(action, args, callbackId);
		} catch (Exception e) {
			result = ServiceResultConverter.toErrorResult(action, e);
		}
		if (result == null) {
			// A null result from execute means an unknown action.
			result = ServiceResultConverter.toActionNotFoundResult(serviceName, action);
		}
		return result;
	}

	public void onResume(boolean multitasking) {
		for (Service service : services.values()) {
			service.onResume(multitasking);
		}
	}

	/**
	 * Tells the services the page is gone; results of actions still running are then dropped.
	 */
	public void onDestroy() {
		// The flag is set before the services tear down, so workers that finish meanwhile send
		// nothing.
		destroyed = true;
		for (Service service : services.values()) {
			service.onDestroy();
		}
	}
}
