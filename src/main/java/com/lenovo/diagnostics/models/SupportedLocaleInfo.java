package com.lenovo.diagnostics.models;

import com.lenovo.diagnostics.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Lists the supported locales. Each has a language_COUNTRY code, used as the key for storage and
 * download, and a bundled raw resource of codes, used when nothing is stored. getLocaleWithCode
 * maps a platform Locale to an entry in three steps: a substring match on the full locale string,
 * then a match on the language alone, then English_US as the default. getResourceBackup looks the
 * entry up in a static map that a static block fills.
 */
public enum SupportedLocaleInfo {
    Portuguese("pt_PT", "pt"),
    Portuguese_Brazil("pt_BR", "pt-rBR"),
    Danish("da_DK", "da"),
    Dutch_Netherlands("nl_NL", "nl"),
    English_US("en_US", "en"),
    Finnish("fi_FI", "fi"),
    French("fr_FR", "fr"),
    German("de_DE", "de"),
    Italian("it_IT", "it"),
    Japanese("ja_JP", "ja"),
    Korean("ko_KR", "ko"),
    Norwegian("no_NO", "no"),
    Spanish("es_ES", "es"),
    Swedish("sv_SE", "sv"),
    Chinese_HongKong("zh_HK", "zh-rTW"),
    Chinese_Taiwan("zh_TW", "zh-rTW"),
    Chinese("zh_CN", "zh-rCN"),
    Polish("pl_PL", "pl-rPL"),
    Russian("ru_RU", "ru");

    private final String localeCode;
    /**
     * Every constant has an entry here, so the unboxing in getResourceBackup never meets null. A
     * new constant needs a matching line in the static block.
     */
    static HashMap<SupportedLocaleInfo, Integer> backupMap = new HashMap<>();

    static {
        backupMap.put(English_US, R.raw.en_codes);
        backupMap.put(Portuguese, R.raw.pt_codes);
        backupMap.put(Portuguese_Brazil, R.raw.pt_rbr_codes);
        backupMap.put(Danish, R.raw.da_codes);
        backupMap.put(Dutch_Netherlands, R.raw.nl_codes);
        backupMap.put(Finnish, R.raw.fi_codes);
        backupMap.put(French, R.raw.fr_codes);
        backupMap.put(German, R.raw.de_codes);
        backupMap.put(Italian, R.raw.it_codes);
        backupMap.put(Japanese, R.raw.ja_codes);
        backupMap.put(Korean, R.raw.ko_codes);
        backupMap.put(Norwegian, R.raw.nb_codes);
        backupMap.put(Spanish, R.raw.es_codes);
        backupMap.put(Swedish, R.raw.sv_codes);
        backupMap.put(Chinese_HongKong, R.raw.zh_rtw_codes);
        backupMap.put(Chinese_Taiwan, R.raw.zh_rtw_codes);
        backupMap.put(Chinese, R.raw.zh_rcn_codes);
        backupMap.put(Polish, R.raw.pl_rpl_codes);
        backupMap.put(Russian, R.raw.ru_codes);
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public int getResourceBackup() {
        return backupMap.get(this);
    }

    SupportedLocaleInfo(String localeCode, String resQualifier) {
        this.localeCode = localeCode;
    }

    public static SupportedLocaleInfo getLocaleWithCode(Locale locale) {
        if (locale != null) {
            String localeCode = locale.toString();
            String languageCode = locale.getLanguage();
            for (SupportedLocaleInfo locale_item : values()) {
                // Case-insensitive contains, so a locale string with extra parts after the code
                // still matches. For example, pt_BR contains pt_BR but not pt_PT, so
                // Portuguese_Brazil is found. The first matching entry in declaration order wins.
                if (localeCode.toLowerCase().contains(locale_item.localeCode.toLowerCase()))
                    return locale_item;
            }
            // Language-only fallback. en_GB matches no full code, but its language en equals the
            // first part of en_US, so English_US is returned; de_AT gives German. When several
            // entries share a language, such as zh, the earliest declared one wins, here
            // Chinese_HongKong.
            for (SupportedLocaleInfo locale_item : values()) {
                String[] codeparts = locale_item.localeCode.split("_");
                if (codeparts.length >= 2 && codeparts[0].equalsIgnoreCase(languageCode))
                    return locale_item;
            }
        }
        // A null locale and an unsupported language both end here.
        return English_US;
    }

    public String getPrivacyLink() {
        return "https://www.lenovo.com/us/en/privacy/";
    }
}
