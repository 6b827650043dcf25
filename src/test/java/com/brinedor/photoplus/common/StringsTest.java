/*
 * Checks that Strings.getStringByKey resolves only an "R:" key naming an existing string resource
 * to its id. A bare name, an unknown name or null gives 0.
 */
package com.brinedor.photoplus.common;

import static org.junit.Assert.assertEquals;

import com.brinedor.photoplus.R;

import org.junit.Test;

public class StringsTest {
    @Test public void resolvesRKeysOnly() {
        assertEquals(R.string.app_name, Strings.getStringByKey("R:app_name"));
        assertEquals(0, Strings.getStringByKey("app_name"));
        assertEquals(0, Strings.getStringByKey("R:no_such_text"));
        assertEquals(0, Strings.getStringByKey(null));
    }
}
