package cn.uc.gamesdk.lib.service.config.model;

import cn.uc.gamesdk.core.config.ServiceConfigParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The services listed in service_config.json: opening one of them needs the guest and login
 * checks. The file is a JSON array whose items are service names, or objects that name the
 * service under "service".
 */
public class ServiceConfig {

	private static ServiceConfig loaded = null;

	private final List<String> services = new ArrayList<String>();

	/**
	 * @param jsonContent the text of service_config.json
	 * @throws IllegalArgumentException when the text is not such a JSON array
	 */
	public ServiceConfig(String jsonContent) {
		try {
			JSONArray array = new JSONArray(jsonContent);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof JSONObject) {
					// An object without "service" gives null and is skipped below. Items that are
					// neither strings nor objects are skipped too, and duplicates are kept.
					item = ((JSONObject) item).optString("service", null);
				}
				if (item instanceof String) {
					services.add((String) item);
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("service_config.json is not a JSON array", e);
		}
	}

	/**
	 * Loads service_config.json on first use (resource project first, then the assets).
	 *
	 * @return the listed services; empty when the file cannot be read
	 */
	public static synchronized Collection<String> getServices() {
		if (loaded == null) {
			loaded = new ServiceConfigParser().getServiceConfig();
		}
		// Still null when the parser could not read the file; loaded stays null, so the next call
		// tries again.
		if (loaded == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(loaded.services);
	}
}
