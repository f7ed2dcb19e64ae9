/*
 * Lazily builds one shared holder of the API, map, version, voting and feedback addresses from
 * string resources. Its fields are public and writable, so a change made through any reference is
 * seen by every later getInstance caller.
 */
package com.renviro.Util;

import android.content.Context;
import android.content.res.Resources;

import com.renviro.R;

/**
 * The API's address and paths, read once from res/values/config.xml.
 */
public class CommonPlist {

	private static CommonPlist instance;

	public String apiUrl, mapUrl, version, posterVotingUrl, feedbackUrl;

	private CommonPlist(Resources res) {
		apiUrl = res.getString(R.string.api_url);
		mapUrl = res.getString(R.string.map_url);
		version = res.getString(R.string.version_url);
		posterVotingUrl = res.getString(R.string.poster_voting_url);
		feedbackUrl = res.getString(R.string.feedback_url);
	}

	public static synchronized CommonPlist getInstance(Context context) {
		if (instance == null)
			instance = new CommonPlist(context.getResources());
		return instance;
	}
}
