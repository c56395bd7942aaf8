/*
 * Checks how SupportedLocaleInfo.getLocaleWithCode maps a Java Locale onto one of its constants. A
 * language-and-region match wins, otherwise the language alone decides, and a null or unmatched
 * locale gives English_US. It also checks that the Hong Kong constant keeps the Taiwan codes
 * resource as its backup.
 */
package com.lenovo.diagnostics.models;

import com.lenovo.diagnostics.R;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class SupportedLocaleInfoTest {

    @Test
    public void theWholeLocaleCodeIsMatchedFirstThenTheLanguage() {
        assertEquals(SupportedLocaleInfo.Portuguese_Brazil, SupportedLocaleInfo.getLocaleWithCode(new Locale("pt", "BR")));
        assertEquals(SupportedLocaleInfo.Chinese_Taiwan,
                SupportedLocaleInfo.getLocaleWithCode(new Locale.Builder().setLanguage("zh").setRegion("TW").setScript("Hant").build()));
        // Angola has no constant of its own, so the language-only Portuguese entry is chosen.
        assertEquals(SupportedLocaleInfo.Portuguese, SupportedLocaleInfo.getLocaleWithCode(new Locale("pt", "AO")));
    }

    @Test
    public void noLocaleOrAnUnknownOneGivesEnglish() {
        assertEquals(SupportedLocaleInfo.English_US, SupportedLocaleInfo.getLocaleWithCode(null));
        assertEquals(SupportedLocaleInfo.English_US, SupportedLocaleInfo.getLocaleWithCode(new Locale("xx", "YY")));
    }

    @Test
    public void hongKongReadsTheTraditionalChineseCodesOfItsQualifier() {
        SupportedLocaleInfo hongKong = SupportedLocaleInfo.getLocaleWithCode(new Locale("zh", "HK"));
        assertEquals(SupportedLocaleInfo.Chinese_HongKong, hongKong);
        assertEquals(R.raw.zh_rtw_codes, hongKong.getResourceBackup());
    }
}
