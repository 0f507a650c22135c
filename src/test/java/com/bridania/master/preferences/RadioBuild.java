package com.bridania.master.preferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the radio's parse and decoder modes are build settings (GP_RADIO_PARSE_MODE,
 * GP_RADIO_DECODER_MODE); this installs global preferences as a build with other values has them.
 */
public final class RadioBuild {

    private RadioBuild() {
    }

    public static void use(final GlobalPreferences.RadioParseMode parseMode, final GlobalPreferences.RadioDecoderMode decoderMode) {
        ReflectionHelpers.setStaticField(PreferencesFactory.class, "globalPreferences",
                new GlobalPreferences(RuntimeEnvironment.getApplication()) {
                    @Override
                    public RadioParseMode getRadioParseMode() {
                        return parseMode;
                    }

                    @Override
                    public RadioDecoderMode getRadioDecoderMode() {
                        return decoderMode;
                    }
                });
    }
}
