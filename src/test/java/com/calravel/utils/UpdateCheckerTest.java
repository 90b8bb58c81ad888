package com.calravel.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpdateCheckerTest {

    @Test
    public void comparesVersionsByNumberPartByPart() {
        assertTrue(UpdateChecker.isNewer("4.4.18", "4.4.9"));
        assertFalse(UpdateChecker.isNewer("4.4.9", "4.4.18"));
        assertTrue(UpdateChecker.isNewer("4.5", "4.4.18"));
        assertTrue(UpdateChecker.isNewer("4.4.18.1", "4.4.18"));
        assertFalse(UpdateChecker.isNewer("4.4.18.0", "4.4.18"));
        assertFalse(UpdateChecker.isNewer("4.4.18", "4.4.18"));
    }
}
