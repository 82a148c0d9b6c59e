/*
 * Sends one resource command either to a server check or to a file download, chosen by the "type"
 * int in args, with both paths reading their inputs from the nested "data" bundle and reporting
 * through a "status" int in a fresh result bundle. check copies three resource fields into a JSON
 * request for CHECK_SERVICE via ApiClient and copies the reply's nested fields back out. download
 * streams a URL into a file under savePath, named after the URL's last path segment, and returns
 * that name.
 */
package cn.uc.gamesdk.lib.update;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.lib.net.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The library's resource-update module, reached through Commands.CheckAndDownload. Type
 * ordinal()+1 asks the server whether the resource project needs an update; type ordinal()+2
 * downloads a package into a directory. Status 1 means ok.
 */
public class ResourceUpdateModule implements IDispatcher {

	private static final String TAG = "ResourceUpdateModule";
	static final String CHECK_SERVICE = "res.check";

	@Override
	public Bundle invoke(Commands command, Bundle args, Activity activity, UCCallbackListener<?> listener) {
		Bundle data = args.getBundle("data");
		// Only an exact match with ordinal()+1 checks; every other type value downloads. For
		// example, with ordinal 4, type 5 checks while 6, 0 or a missing type (read as 0) all
		// download.
		return args.getInt("type") == command.ordinal() + 1 ? check(data) : download(data);
	}

	private Bundle check(Bundle data) {
		Bundle result = new Bundle();
		try {
			JSONObject request = new JSONObject();
			// A key missing from data reads as null, and JSONObject.put with a null value leaves
			// that key out of the request.
			for (String key : new String[] { "currResource", "currResourceVer", "upResource" }) {
				request.put(key, data.getString(key));
			}
			JSONObject answer = ApiClient.request(null, CHECK_SERVICE, request.toString(), TAG).getData();
			// The useful fields sit under the reply's "data" object; when the reply or that object
			// is absent, the result carries neither "data" nor "status".
			JSONObject found = answer == null ? null : answer.optJSONObject("data");
			if (found != null) {
				Bundle update = new Bundle();
				// The opt getters fall back to 0 or "" for fields the server leaves out.
				update.putInt("resourceType", found.optInt("resourceType"));
				update.putString("resourceUrl", found.optString("resourceUrl"));
				update.putString("resourceVer", found.optString("resourceVer"));
				result.putBundle("data", update);
				// The status comes from the outer reply, not from the nested data object.
				result.putInt("status", answer.optInt("status"));
			}
		} catch (JSONException e) {
			result.putInt("status", 0);
		}
		return result;
	}

	private Bundle download(Bundle data) {
		Bundle result = new Bundle();
		String url = data.getString("urlPath");
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			File dir = new File(data.getString("savePath"));
			dir.mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// Status 1 and fileName are set only after the whole body has been copied and both
			// streams closed; an IOException at any earlier step gives status 0.
			result.putInt("status", 1);
			result.putString("fileName", fileName);
		} catch (IOException e) {
			result.putInt("status", 0);
		} finally {
			if (connection != null) {
				// Runs on success and failure, so the connection is released either way.
				connection.disconnect();
			}
		}
		return result;
	}
}
