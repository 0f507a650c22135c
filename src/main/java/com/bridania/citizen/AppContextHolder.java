/*
 * Holds a static application Context that Utils reads for the package name.
 */
package com.bridania.citizen;

import android.content.Context;

final class AppContextHolder {
	static Context appContext;

	AppContextHolder() {
	}
}
