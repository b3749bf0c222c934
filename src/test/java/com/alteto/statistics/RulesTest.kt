/*
 * Checks the rules behind pushing without a database: the threshold setter, the text form of
 * events and maps, MapConverter parsing, and EventType lookup. The bridge has thresholds 3 and 2
 * and becomes the Statistics bridge when the test object is made.
 */
package com.alteto.statistics

import com.alteto.statistics.converter.MapConverter
import com.alteto.statistics.entry.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val bridge = TestBridge(count = 3, failedCount = 2).also { Statistics.bridge = it }

    @Test
    fun thresholdsBelowOneThrowAndKeepTheOldValue() {
        // setThresholds sets both values in turn, so this call stores 3 before it fails on -1.
        assertTrue(runCatching { bridge.setThresholds(0, 2) }.exceptionOrNull() is Error)
        assertTrue(runCatching { bridge.setThresholds(3, -1) }.exceptionOrNull() is Error)

        // With no failed events, a count of 2 falls short of 3 and a count of 3 reaches it; next
        // to one failed event, the lower threshold of 2 applies.
        assertFalse(bridge.canCountPush(2, 0))
        assertTrue(bridge.canCountPush(3, 0))
        assertFalse(bridge.canCountPush(1, 1))
        assertTrue(bridge.canCountPush(2, 1))
    }

    @Test
    fun eventToStringWithAndWithoutData() {
        assertEquals("t:share,ts:100,k:v;", bridge.eventToString(Event(null, "u", "share", mapOf("k" to "v"), 100, null, false, false)))
        assertEquals("t:share,ts:100;", bridge.eventToString(Event(null, "u", "share", mapOf("k" to ""), 100, null, false, false)))
        // A blank type drops the t part; an empty Event, with a null type and a zero timestamp,
        // gives empty text.
        assertEquals("ts:100;", bridge.eventToString(Event(null, "u", " ", null, 100, null, false, false)))
        assertEquals("", bridge.eventToString(Event()))
    }

    @Test
    fun mapToStringDropsBlankKeysAndValues() {
        assertEquals("a:1,b:2", bridge.mapToString(linkedMapOf("a" to "1", " " to "x", "y" to "", "b" to "2")))
        assertEquals("", bridge.mapToString(mapOf(" " to "x")))
    }

    @Test
    fun mapConverterRoundTripsAndDropsMalformedItems() {
        val converter = MapConverter()
        val map = mapOf("a" to "1", "b" to "2")
        assertEquals(map, converter.convertToEntityProperty(converter.convertToDatabaseValue(map)))
        assertEquals("", converter.convertToDatabaseValue(null))
        // "broken" has no colon, ":x" has a blank key and "y:" has a blank value, so all three are
        // dropped; "c:3:4" keeps only its first two parts.
        assertEquals(mapOf("a" to "1", "c" to "3"), converter.convertToEntityProperty("a:1,broken,:x,y:,c:3:4,"))
        assertTrue(converter.convertToEntityProperty(" ").isEmpty())
    }

    @Test
    fun eventTypeFindMatchesTheFieldExactly() {
        assertEquals(EventType.SHARE, EventType.find("share"))
        assertEquals(EventType.UNKNOWN, EventType.find("Share"))
    }
}
