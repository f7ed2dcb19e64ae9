/*
 * Lazily builds one shared set of conference identifiers, API key, social page addresses and
 * feature flags from string and boolean resources. Every caller of getInstance gets the same
 * object, and its public fields can be changed in place.
 */
package com.renviro.Util;

import android.content.Context;
import android.content.res.Resources;

import com.renviro.R;

/**
 * The conference's settings, read once from res/values/config.xml.
 */
public class Config {

	private static Config instance;

	public String assocId, confId, apiKey, facebook_url, twitter_url;
	public boolean show_posters, show_travel_awardees, show_attendees, show_speakers, show_networking,
			show_eposters, show_feedback, show_voting;

	private Config(Resources res) {
		assocId = res.getString(R.string.assoc_id);
		confId = res.getString(R.string.conf_id);
		apiKey = res.getString(R.string.api_key);
		facebook_url = res.getString(R.string.facebook_url);
		twitter_url = res.getString(R.string.twitter_url);
		show_posters = res.getBoolean(R.bool.show_posters);
		show_travel_awardees = res.getBoolean(R.bool.show_travel_awardees);
		show_attendees = res.getBoolean(R.bool.show_attendees);
		show_speakers = res.getBoolean(R.bool.show_speakers);
		show_networking = res.getBoolean(R.bool.show_networking);
		show_eposters = res.getBoolean(R.bool.show_eposters);
		show_feedback = res.getBoolean(R.bool.show_feedback);
		show_voting = res.getBoolean(R.bool.show_voting);
	}

	/**
	 * Synchronized so that two first calls can't build two objects. Only the first context's
	 * resources are read; later contexts are ignored while instance stays set.
	 */
	public static synchronized Config getInstance(Context context) {
		if (instance == null)
			instance = new Config(context.getResources());
		return instance;
	}
}
