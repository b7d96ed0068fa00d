/*
 * Builds HTTP GET requests to the JSON back end and parses each reply into a JSONObject. Every
 * request first builds a request and then calls call(). buildRequest takes an explicit base URL,
 * while buildRequestWithOrganization reads the base from OrganizationDriver.getCurrent() each time
 * it runs. The URL is the base, then the action path, then ".action", followed by the name/value
 * pairs as query parameters. Transport failures become JsonDataRequestFailedException with
 * REQUEST_IO_ERROR, and unparsable bodies become one with REQUEST_PARSING_ERROR.
 */
package com.ixtabex.poi.android.data.json;

import android.net.Uri;
import android.util.Log;

import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.service.DataRequestFailedException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class containing the methods for sending requests to the back end (JSON data) 
 * and getting the reply messages as {@link JSONObject}.
 * See {@link OrganizationDriver}.
 */
public class AbstractJsonRequester {
	private static final String TAG = "AbstractJsonRequester";
	/**
	 * Used in place of an empty or blank body, so the caller gets an empty object instead of a
	 * parse error.
	 */
	private static final String EMPTY_JSON_OBJECT = "{}";

	private static final String ACTION_TOKEN = ".action";
	
	/**
	 * Evaluated on every request, so after the current organization changes, later requests go to
	 * the new base.
	 */
	protected static String URL() {
		return OrganizationDriver.getCurrent().getJsonBase();
	}

	private static HttpGet buildRequest(String[] paramNames, Object[] paramValues, String path, String baseURL) {
		Uri.Builder uriBuilder = new Uri.Builder();
		
		validateParams(paramNames, paramValues, path);
		
		// encodedPath treats the string as already encoded, so the base and path are not escaped;
		// only the query values appended below are. For path returnPoiInfo and id 42, the URL is
		// the base followed by returnPoiInfo.action?id=42.
		uriBuilder.encodedPath(baseURL + path + ACTION_TOKEN);
		int size = paramNames.length;
		for (int i = 0; i < size; i++) {
			// Names and values pair up by index, and a null value throws NullPointerException from
			// toString.
			uriBuilder.appendQueryParameter(paramNames[i], paramValues[i].toString());
			Log.d(TAG, paramNames[i] + ":" + paramValues[i]);
		}
		Log.d(TAG, uriBuilder.build().toString());
		return new HttpGet(uriBuilder.build().toString());
	}

	private static HttpGet buildRequestWithOrganization(String[] paramNames, Object[] paramValues, String path) {
		Uri.Builder uriBuilder = new Uri.Builder();
		
		validateParams(paramNames, paramValues, path);
		
		uriBuilder.encodedPath(URL() + path + ACTION_TOKEN);
		int size = paramNames.length;
		for (int i = 0; i < size; i++) {
			uriBuilder.appendQueryParameter(paramNames[i], paramValues[i].toString());
			Log.d(TAG, paramNames[i] + ":" + paramValues[i]);
		}
		Log.d(TAG, uriBuilder.build().toString());
		return new HttpGet(uriBuilder.build().toString());
	}

	/**
	 * Only a 200 status reads the body. Any other status leaves jsonData empty and returns an
	 * empty JSONObject, so a caller that then asks for a member gets a JSONException, not a
	 * request failure.
	 */
	private static JSONObject call(HttpGet request) throws JsonDataRequestFailedException {
		String jsonData = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {     
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
				case HttpStatus.SC_OK:
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						jsonData = Utils.Str.convertStreamToString(entity.getContent(), null);
					}
					break;
			}

			String jsonObjectStr = Utils.Str.isBlank(jsonData) ? EMPTY_JSON_OBJECT : jsonData;
			return new JSONObject(jsonObjectStr);
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so this catch has to stay before the
			// IOException catch or the class will not compile.
			throw new JsonDataRequestFailedException(DataRequestFailedException.REQUEST_IO_ERROR);
		} catch (IllegalStateException e) {
			// Mapped to the same IO error state as the network failures.
			throw new JsonDataRequestFailedException(DataRequestFailedException.REQUEST_IO_ERROR);
		} catch (IOException e) {
			throw new JsonDataRequestFailedException(DataRequestFailedException.REQUEST_IO_ERROR);
		} catch (JSONException e) {
			// Only JSON parsing failures map to the parsing state; the finally block below still
			// runs after it.
			throw new JsonDataRequestFailedException(DataRequestFailedException.REQUEST_PARSING_ERROR);
		} finally {
			// Each call creates its own client, so the connection manager is shut down here to
			// release its connections, whether the call succeeded or not.
			httpClient.getConnectionManager().shutdown();
		}
	}

	protected static JSONObject performRequest(String[] paramNames, Object[] paramValues, String path, String baseURL) throws JsonDataRequestFailedException {
		HttpGet request = buildRequest(paramNames, paramValues, path, baseURL);
		return call(request);
	}

	protected static JSONObject performRequestWithOrganization(String[] paramNames, Object[] paramValues, String path) throws JsonDataRequestFailedException {
		HttpGet request = buildRequestWithOrganization(paramNames, paramValues, path);
		return call(request);
	}

	/**
	 * These are assert statements, so they run only when the runtime enables assertions.
	 * Otherwise, a names array longer than the values array fails with
	 * ArrayIndexOutOfBoundsException in the loop, and extra values are silently ignored.
	 */
	private static void validateParams(String[] paramNames, Object[] paramValues, String path) {
		assert paramNames != null : "Null keys argument.";
		assert paramValues != null : "Null values argument.";
		assert path != null : "Function name is null.";
		assert path.length() != 0 : "Function name is empty.";
		assert paramNames.length == paramValues.length : "Keys number don't correspond to values number.";
		
	}
}
