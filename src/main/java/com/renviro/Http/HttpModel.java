package com.renviro.Http;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.List;

public class HttpModel {

	/**
	 * Sends params in the query of a GET (method 1) or else a POST, on the calling thread, and
	 * returns the reply's body, or null when there is no response.
	 */
	public String getRequest(String url, int method, List<NameValuePair> params) {
		url += "?" + URLEncodedUtils.format(params, "UTF-8");
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return EntityUtils.toString(client.execute(method == 1 ? new HttpGet(url) : new HttpPost(url)).getEntity());
		} catch (IOException e) {
			return null;
		}
	}
}
