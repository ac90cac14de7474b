package cn.zalrabex.baseframe.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.zalrabex.baseframe.frame.FrameApp;

/**
 * Language id of the UI language, as sent to the content server ("lang", "lang_id").
 */
public class LanguageUtil {

    /** Language ids are the 1-based positions in this list; "zh" is Simplified Chinese. */
    private static final List<String> LANGUAGES = Arrays.asList(
            "zh", "en", "zh-Hant", "ja", "ko", "fr", "de", "es", "ru", "ar", "pt", "it");

    /** English's id is used for a language not in the list. */
    private static final int DEFAULT_TYPE = 2;

    @SuppressWarnings("deprecation")
    public static int getLanguageType() {
        Locale lLocale = FrameApp.getInstance().getResources().getConfiguration().locale;
        String lLanguage = lLocale.getLanguage();
        String lCountry = lLocale.getCountry();
        if ("zh".equals(lLanguage) && ("TW".equals(lCountry) || "HK".equals(lCountry) || "MO".equals(lCountry))) {
            lLanguage = "zh-Hant";
        }
        int lIndex = LANGUAGES.indexOf(lLanguage);
        return lIndex >= 0 ? lIndex + 1 : DEFAULT_TYPE;
    }
}
