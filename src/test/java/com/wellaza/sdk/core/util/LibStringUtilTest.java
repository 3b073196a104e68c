package com.wellaza.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
        assertFalse(LibStringUtil.isPhone("15412345678"));
    }

    @Test
    public void findsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier("fp_versionInfo", "string", context.getPackageName());
        assertEquals("1.0.0", context.getString(id));
    }
}
