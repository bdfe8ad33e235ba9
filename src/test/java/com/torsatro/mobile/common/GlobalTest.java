/*
 * Checks that Global's login state survives a reload from preferences and that logging out wipes
 * every account field.
 */
package com.torsatro.mobile.common;

import com.torsatro.mobile.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Global's login state lives in the preferences, and logging out clears the account's data. */
public class GlobalTest extends AppTest {

    @Test
    public void logoutClearsTheStoredAccount() throws Exception {
        Global global = global();
        global.setUserId("1");
        global.setToken("t");
        global.setPhone("13800000001");
        global.setPassword("123456");
        global.setUserName("张三");
        global.setDoctor(true);
        global.setLogin(true);
        // Dropping the singletons forces the next global() to read back what was stored, rather
        // than return the object just written.
        resetSingletons();
        assertTrue(global().isLogin());
        assertEquals("1", global().userId());

        global().setLogin(false);
        assertFalse(global().isLogin());
        assertFalse(global().isDoctor());
        assertEquals("", global().userId());
        assertEquals("", global().token());
        assertEquals("", global().phone());
        assertEquals("", global().password());
        assertEquals("", global().getUserName());
        // After logout the doctor group falls back to "0", not to an empty string.
        assertEquals("0", global().getDoctorGroup());
    }
}
