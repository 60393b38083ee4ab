package com.yahoo.uda.yi13n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that sends flushed events to the YQL beacon host, one HTTP POST per batch. Dev mode
 * "prod" (or none) sends to the production host, "staging" and "debug" to the staging host.
 * The body is {"bp":{batch params},"events":[events]}, gzipped when COMPRESS_DATA is set. A
 * batch that fails to send is dropped: the buffer has already let go of it.
 */
public final class YQLProxy {
	private static final String PROD_URL = "http://ult.query.yahoo.com/v1/ult/batch";
	private static final String STAGING_URL = "http://ult.staging.query.yahoo.com/v1/ult/batch";

	private static YQLProxy _instance = null;
	/** sent with every batch */
	private static final HashMap<String, Object> batchParams = new HashMap<String, Object>();

	private YQLProxy() {
	}

	public static synchronized YQLProxy getInstance() {
		if (_instance == null) {
			_instance = new YQLProxy();
		}
		return _instance;
	}

	public static void setBatchParam(String key, String value) {
		synchronized (batchParams) {
			batchParams.put(key, value);
		}
	}

	public static void setBatchParam(String key, Integer value) {
		synchronized (batchParams) {
			batchParams.put(key, value);
		}
	}

	/**
	 * POST the rows as one batch, with the app's name, version, spaceid and project id from the
	 * config and the cookie jar's cookies.
	 */
	public void sendToYQL(JSONArray rows) {
		YI13N yi13n = YI13N.getInstance();
		try {
			JSONObject bp;
			synchronized (batchParams) {
				bp = new JSONObject(batchParams);
			}
			String[] keys = { YI13N.APP_NAME, YI13N.APP_VERSION, YI13N.APP_LEVEL_SPACEID, YI13N.YWA_PROJECT_ID };
			for (String key : keys) {
				if (yi13n.getConfigValue(key) != null) {
					bp.put(key, yi13n.getConfigValue(key));
				}
			}
			JSONObject batch = new JSONObject();
			batch.put("bp", bp);
			batch.put("events", rows);
			byte[] body = batch.toString().getBytes("UTF-8");

			String mode = yi13n.getConfigValue(YI13N.DEV_MODE);
			boolean prod = (mode == null || YI13N.DevMode.PROD.toString().equals(mode));
			HttpPost post = new HttpPost(prod ? PROD_URL : STAGING_URL);
			post.setHeader("Content-Type", "application/json");

			String compress = yi13n.getConfigValue(YI13N.COMPRESS_DATA);
			if ("1".equals(compress) || "true".equalsIgnoreCase(compress)) {
				body = gzip(body, yi13n.getConfigValue(YI13N.COMPRESSION_LEVEL));
				post.setHeader("Content-Encoding", "gzip");
			}

			StringBuilder cookies = new StringBuilder();
			for (Map.Entry<String, String> c : yi13n.getCookieJar().entrySet()) {
				if (cookies.length() > 0) {
					cookies.append("; ");
				}
				cookies.append(c.getKey()).append('=').append(c.getValue());
			}
			if (cookies.length() > 0) {
				post.setHeader("Cookie", cookies.toString());
			}

			post.setEntity(new ByteArrayEntity(body));
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response;
			try {
				response = client.execute(post);
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} finally {
				client.getConnectionManager().shutdown();
			}
			InternalLogger.log("sent " + rows.length() + " events: " + response.getStatusLine());
		} catch (Exception e) {
			InternalLogger.log("send failed, " + rows.length() + " events dropped: " + e);
		}
	}

	/** gzip at the level ConfigValues names (COMPRESSION_DEFAULT when not set) */
	private static byte[] gzip(byte[] data, final String level) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out) {
			{
				if (YI13N.ConfigValues.COMPRESSION_BEST.equals(level)) {
					def.setLevel(Deflater.BEST_COMPRESSION);
				} else if (YI13N.ConfigValues.COMPRESSION_FAST.equals(level)) {
					def.setLevel(Deflater.BEST_SPEED);
				}
			}
		};
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}
}
