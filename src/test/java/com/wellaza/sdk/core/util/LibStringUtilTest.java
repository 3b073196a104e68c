/*
 * Pins down several LibStringUtil behaviours: its email and phone checks, its MD5, concat, and
 * which of its methods take a pattern as plain text or as a regex. It also covers ReflectUtil's
 * calls on the DDSDKCore singleton and the lookup of a string resource by name.
 */
package com.wellaza.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellaza.sdk.core.DDSDKCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibStringUtilTest {

    @Test
    public void checksEmailAndPhoneInput() {
        assertTrue(LibStringUtil.isEmail("player.one@mail.example.com"));
        assertFalse(LibStringUtil.isEmail("player@"));
        assertTrue(LibStringUtil.isPhone("13912345678"));
        // This number has the same length and format as the accepted one; only the second and
        // third digits differ, so the test pins that 154 is not an accepted prefix.
        assertFalse(LibStringUtil.isPhone("15412345678"));
    }

    @Test
    public void hashesUtf8TextAndDropsTheWholeDelimiter() {
        // Expects lowercase 32-digit hex of the UTF-8 bytes of two non-ASCII characters.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", LibStringUtil.MD5("\u4e2d\u6587"));
        // No trailing ", " is left: the whole delimiter, both characters, is dropped after the
        // last item.
        assertEquals("a, b", LibStringUtil.concat(", ", new String[] {"a", "b"}));
    }

    @Test
    public void replaceTakesItsTextAsPlainWhileRegexCallsTakeTheSameTextAsRegex() {
        // replace takes "." literally. findString treats "." as a regex and returns its first
        // match, "x". replaceAll treats "[ab]" as a class, so a and b each become "-". replace
        // with "[ab]" changes only that literal substring.
        assertEquals("a-c", LibStringUtil.replace("a.c", ".", "-"));
        assertEquals("x", LibStringUtil.findString(".", "xyz"));
        assertEquals("--c", LibStringUtil.replaceAll("abc", "[ab]", "-"));
        assertEquals("a!", LibStringUtil.replace("a[ab]", "[ab]", "!"));
    }

    @Test
    public void reflectionCallsTheMethodWithItsArguments() {
        DDSDKCore core = DDSDKCore.getInstance();
        String language = core.getCurrentLanguage();
        try {
            // Calls getInstance on the named class, then setCurrentLanguage on the result with the
            // given arguments and parameter type. Reading core afterwards shows that the same
            // singleton instance was reached.
            ReflectUtil.reflectWith("com.wellaza.sdk.core.DDSDKCore", "getInstance", "setCurrentLanguage", "test",
                    new Object[] {"fr"}, String.class);
            assertEquals("fr", core.getCurrentLanguage());
            ReflectUtil.reflectReturn("com.wellaza.sdk.core.DDSDKCore", "getInstance", "setCurrentLanguage", "test",
                    new Object[] {"de"}, String.class);
            assertEquals("de", core.getCurrentLanguage());
        } finally {
            // The language lives on the shared DDSDKCore instance, so it is restored for later
            // tests even if an assertion fails.
            core.setCurrentLanguage(language);
        }
    }

    @Test
    public void findsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for a missing name, and getString(0) would then throw
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier("fp_versionInfo", "string", context.getPackageName());
        assertEquals("1.0.0", context.getString(id));
    }
}
