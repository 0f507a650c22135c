/*
 * Maps the device's preferred locales to two parallel language enums: three-letter device modes
 * and two-letter server codes. It also builds package and photo bingo URLs from that mapping.
 * getDeviceLanguage takes the first recognised system locale, and getRequiredServerLanguage turns
 * it into a server code. The getBestMatch methods also require the language to appear in the
 * supported-languages list from global preferences. If no locale qualifies, they fall back to the
 * first entry of that list.
 */
package com.bridania.master.util;

import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;

public class LanguageUtils {
	public static final String PACKAGE_LOCATION_PARAM = "?loc=";
	public static final String TAG = "LanguageUtils";

	/**
	 * Device modes are three-letter codes of the same form that Locale.getISO3Language returns,
	 * and they are also the values stored in the supported-languages list.
	 */
	public enum DeviceLanguage {

		ENGLISH("eng"),
		CROATIAN("hrv"),
		SPANISH("spa"),
		PORTUGUESE("por"),
		GERMAN("deu"),
		FRENCH("fra"),
		FINNISH("fin"),
		CHINESE("zho");

		public String mMode;

		private DeviceLanguage(String mode) {
			mMode = mode;
		}

		/**
		 * Matches mMode exactly and returns ENGLISH for any unknown or null input instead of
		 * failing, so "de" yields ENGLISH and only "deu" yields GERMAN.
		 */
		public static DeviceLanguage getLanguageMode(String mode) {
			for (DeviceLanguage m : DeviceLanguage.values()) {
				if (m.mMode.equals(mode))
					return m;
			}
			return ENGLISH;
		}
	}

	public enum ServerLanguage {

		ENGLISH("en"),
		CROATIAN("cr"),
		SPANISH("es"),
		PORTUGUESE("pt"),
		GERMAN("de"),
		FRENCH("fr"),
		FINNISH("fi"),
		CHINESE("zh");

		private String code;

		private ServerLanguage(String code) {
			this.code = code;
		}

		public final String getLanguageCode() {
			return code;
		}

		/**
		 * Unlike the device lookup, an unknown code throws IllegalArgumentException. For example,
		 * "hr" throws because Croatian is stored as "cr".
		 */
		public static ServerLanguage getLanguageCode(String languageCode) {
			for (ServerLanguage m : ServerLanguage.values()) {
				if (m.getLanguageCode().equals(languageCode))
					return m;
			}
			throw new IllegalArgumentException("Server language value does not exist: " + languageCode);
		}
	}

	/**
	 * Maps an ISO3 language code to a device language
	 *
	 * @return The device language, or null if the code is not recognised
	 */
	private static DeviceLanguage parseDeviceLanguage(String language) {

		// The tests are substring checks run in a fixed order, and the first hit wins. Spanish
		// also accepts "esp", and a null argument fails on contains.
		if (language.contains("esp") || language.contains("spa")) {
			return DeviceLanguage.SPANISH;
		} else if (language.contains("hrv")) {
			return DeviceLanguage.CROATIAN;
		} else if (language.contains("por")) {
			return DeviceLanguage.PORTUGUESE;
		} else if (language.contains("deu")) {
			return DeviceLanguage.GERMAN;
		} else if (language.contains("fra")) {
			return DeviceLanguage.FRENCH;
		} else if (language.contains("zho")) {
			return DeviceLanguage.CHINESE;
		} else if (language.contains("fin")) {
			return DeviceLanguage.FINNISH;
		} else if (language.contains("eng")) {
			return DeviceLanguage.ENGLISH;
		} else {
			return null;
		}
	}

	/**
	 * Gets the current, default device language
	 *
	 * @return The device language
	 */
	public static DeviceLanguage getDeviceLanguage() {

		// Walks the locale list in the user's preference order and returns on the first locale
		// whose ISO3 code is recognised. Unlike getBestMatchLanguage, it ignores the
		// supported-languages list, and it returns ENGLISH when nothing matches.
		LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
		for (int i = 0; i < locales.size(); i++) {

			String language = locales.get(i).getISO3Language();
			if (language.contains("esp") || language.contains("spa")) {
				return DeviceLanguage.SPANISH;
			} else if (language.contains("hrv")) {
				return DeviceLanguage.CROATIAN;
			} else if (language.contains("por")) {
				return DeviceLanguage.PORTUGUESE;
			} else if (language.contains("deu")) {
				return DeviceLanguage.GERMAN;
			} else if (language.contains("fra")) {
				return DeviceLanguage.FRENCH;
			} else if (language.contains("zho")) {
				return DeviceLanguage.CHINESE;
			} else if (language.contains("fin")) {
				return DeviceLanguage.FINNISH;
			} else if (language.contains("eng")) {
				return DeviceLanguage.ENGLISH;
			}
		}

		return LanguageUtils.DeviceLanguage.ENGLISH;
	}

	/**
	 * Get the required server language that maps to a Device Language. Falls back to English.
	 *
	 * @param language The DeviceLanguage type
	 * @return The ServerLanguage that is the mapping of a DeviceLanguage
	 */
	public static ServerLanguage getRequiredServerLanguage(DeviceLanguage language) {
        /*
            ***WARNING***
            If you add any more languages, please make sure to update the package URL parameters!
         */
		switch (language) {
			// Each DeviceLanguage value has an explicit case, so default is reached only if a new
			// device language is added without a matching case here.
			case CROATIAN:
				return ServerLanguage.CROATIAN;
			case SPANISH:
				return ServerLanguage.SPANISH;
			case PORTUGUESE:
				return ServerLanguage.PORTUGUESE;
			case ENGLISH:
				return ServerLanguage.ENGLISH;
			case GERMAN:
				return ServerLanguage.GERMAN;
			case FRENCH:
				return ServerLanguage.FRENCH;
			case CHINESE:
				return ServerLanguage.CHINESE;
			case FINNISH:
				return ServerLanguage.FINNISH;
			default:
				return ServerLanguage.ENGLISH;
		}
	}

	/**
	 * Gets the corresponding url param language string associated with a Device setting
	 *
	 * @return The parameter string that should be appended to a package download request
	 */
	public static String getPackageURLParamForDeviceLanguage() {
		// Each recognised case produces the same form, e.g. a Croatian device gives "?loc=cr" and
		// a German one gives "?loc=de".
		final ServerLanguage language = getRequiredServerLanguage(getDeviceLanguage());
		switch (language) {
			case CROATIAN:
				return PACKAGE_LOCATION_PARAM + language.code;
			case PORTUGUESE:
				return PACKAGE_LOCATION_PARAM + language.code;
			case SPANISH:
				return PACKAGE_LOCATION_PARAM + language.code;
			case ENGLISH:
				return PACKAGE_LOCATION_PARAM + language.code;
			case GERMAN:
				return PACKAGE_LOCATION_PARAM + language.code;
			case FRENCH:
				return PACKAGE_LOCATION_PARAM + language.code;
			case CHINESE:
				return PACKAGE_LOCATION_PARAM + language.code;
			case FINNISH:
				return PACKAGE_LOCATION_PARAM + language.code;
			default:
				return "";
		}
	}

	/**
	 * Built only from the server host and the active app id, so the device language does not
	 * appear in this URL.
	 */
	public static String getLocalizedPackageUrl() {
		return PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Fest.svc/packages/" + PreferencesFactory
				.getActiveAppPreferences().getAppId();
	}


	public static String getLocalizedPhotoBingoUrl() {
		ServerLanguage language = LanguageUtils.getRequiredServerLanguage(LanguageUtils.getDeviceLanguage());
		String urlPostfix = "";
		// The language suffix is added only for localized packages. A German device gets
		// "photo_bingo_cards_de.json", otherwise the file is "photo_bingo_cards.json".
		if (PreferencesFactory.getActiveAppPreferences().isLocalizedPackage()) {
			urlPostfix = "_" + language.code;
		}

		return "https://assets.festival-cdn.example/festapp/" + PreferencesFactory.getGlobalPreferences().getActiveAppId()
			       + "/" + "photo_bingo_cards" + urlPostfix + ".json";
	}

	/**
	 * A code is supported only if it parses to a device language and that language's three-letter
	 * mode is in the preference list. For example, "deu" becomes GERMAN, and then the list must
	 * contain "deu".
	 */
	private static boolean isSupportedLanguage(String language) {
		DeviceLanguage deviceLanguage = parseDeviceLanguage(language);
		if (deviceLanguage == null) {
			return false;
		}

		List<String> langs = PreferencesFactory.getGlobalPreferences().getSupportedLanguagesList();
		return langs.contains(String.valueOf(deviceLanguage.mMode));
	}

	/**
	 * The first list entry is the default. An empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	private static String getDefaultSupportedLanguage() {
		List<String> langs = PreferencesFactory.getGlobalPreferences().getSupportedLanguagesList();
		return langs.get(0);
	}

	/**
	 * Returns the three-letter mode of the first locale that is both recognised and supported. The
	 * fallback entry must itself be a recognised code, because its parse result is dereferenced
	 * directly.
	 */
	public static String getBestMatchLanguage() {

		LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
		for (int i = 0; i < locales.size(); i++) {
			final String language = locales.get(i).getISO3Language();

			boolean isLanguageSupported = isSupportedLanguage(language);
			if (isLanguageSupported) {
				return parseDeviceLanguage(language).mMode;
			}
		}

		return parseDeviceLanguage(getDefaultSupportedLanguage()).mMode;
	}

	/**
	 * Same selection as getBestMatchLanguage but returns the server code, e.g. a supported "por"
	 * locale yields "pt".
	 */
	public static String getBestMatchServerLanguage() {

		LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
		for (int i = 0; i < locales.size(); i++) {
			String language = locales.get(i).getISO3Language();

			boolean isLanguageSupported = isSupportedLanguage(language);
			if (isLanguageSupported) {
				return getRequiredServerLanguage(parseDeviceLanguage(language)).getLanguageCode();
			}
		}

		return getRequiredServerLanguage(parseDeviceLanguage(getDefaultSupportedLanguage())).getLanguageCode();

	}
}
