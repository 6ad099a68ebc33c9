/*
 * Checks that Room.normalize turns loose typing into an upper-case code without dashes, spaces or
 * underscores, with some digits mapped to letters as the expected outputs show, and that isValid
 * rejects a three-character code and one containing 7.
 */
package com.elriren.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RoomTest {
    @Test
    fun looseInputNormalizesAndBadCodesAreRefused() {
        assertEquals("SVKR", Room.normalize("svk-r"))
        assertEquals("OLZS", Room.normalize(" 0i_2 5 "))
        assertTrue(Room.isValid(Room.normalize("svk-r")))
        assertFalse(Room.isValid(Room.normalize("SVK")))
        assertFalse(Room.isValid(Room.normalize("SVK7")))
    }
}
