package com.renviro.Util;

import android.content.Context;

public class CommonUtils {

	/** Logged in while a saved email is not empty. */
	public static boolean isLoggedIn(Context context) {
		return !PreferenceStore.getEmail(context).isEmpty();
	}
}
