/*
 * Checks message lookup. A known key gives its value; an unknown key, or an unknown bundle, gives
 * the key wrapped in exclamation marks. The class extends AbstractMessages to call its
 * two-argument getString directly.
 */
package com.ralmetor.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest extends AbstractMessages {

    @Test
    public void eachBundleGivesValueOrMarkedKey() {
        assertEquals("OK", MessagesCommons.getString("window.buttons.okay"));
        assertEquals("!nothing!", MessagesCommons.getString("nothing"));
        assertEquals("File", Messages.getString("menu.file"));
        assertEquals("!nothing!", Messages.getString("nothing"));
        assertEquals("File", getString("menu.file", "com.ralmetor.gui.messages"));
        assertEquals("!nothing!", getString("nothing", "com.ralmetor.gui.messages"));
        assertEquals("!menu.file!", getString("menu.file", "com.ralmetor.nowhere"));
    }
}
