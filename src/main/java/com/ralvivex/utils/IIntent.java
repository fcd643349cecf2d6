/*
 * Each call returns a new Intent; the static field is only lazily filled.
 */
package com.ralvivex.utils;

import android.content.Intent;

public class IIntent {
	public static Intent intent;
	public static synchronized Intent getInstance() {
		if (intent == null) {
			intent = new Intent();
		}
		return new Intent();
	}
}
