/*
 * Checks LrcParser's two readers: parse turns timed LRC text into LyricLine entries sorted by
 * time, and parsePlain spaces untimed lines evenly over a song's length.
 */
package com.example.util

import com.example.model.LyricLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LrcParserTest {

    @Test
    fun parseReadsStampsAndSkipsMetadata() {
        // Two fraction digits are read as hundredths and three as milliseconds, so ".34" gives
        // 12340 and ".345" gives 20345. A colon fraction reads like a dot, so "00:30:50" gives
        // 30500. Tag lines such as ti and ar yield nothing, and the offset tag leaves every stamp
        // unchanged.
        val lrc = "[ti:Dawn]\r\n[ar:Nova]\n[offset:+100]\n" +
            "[00:20.345]three digits\n" +
            "[00:12.34]two digits\n" +
            "[01:02]no fraction\n" +
            "[00:30:50]colon fraction\n" +
            "[00:05.00][00:40.00]chorus\n" +
            "[00:50.00]\n" +
            "[00:51.00][00:52.00]\n" +
            "no stamp\n\n"
        // A line with two stamps yields one entry per stamp, and the expected list is in time
        // order rather than text order.
        assertEquals(
            listOf(
                LyricLine(5000, "chorus"),
                LyricLine(12340, "two digits"),
                LyricLine(20345, "three digits"),
                LyricLine(30500, "colon fraction"),
                LyricLine(40000, "chorus"),
                LyricLine(50000, ""),
                LyricLine(62000, "no fraction")
            ),
            LrcParser.parse(lrc)
        )
        assertTrue(LrcParser.parse(" \n ").isEmpty())
    }

    @Test
    fun parsePlainSpreadsLinesOverTheDuration() {
        // Blank lines are dropped and the rest are trimmed, so three lines over 30000 ms step by
        // 10000. Two lines over 2000 ms would step by 1000, which the floor below raises to 3000.
        assertEquals(
            listOf(LyricLine(0, "a"), LyricLine(10000, "b"), LyricLine(20000, "c")),
            LrcParser.parsePlain("a\n\n b \r\nc", 30000)
        )
        // At least 3 s per line, and 4 s when the duration is unknown.
        assertEquals(listOf(0L, 3000L), LrcParser.parsePlain("a\nb", 2000).map { it.timestampMs })
        assertEquals(listOf(0L, 4000L), LrcParser.parsePlain("a\nb", 0).map { it.timestampMs })
        assertTrue(LrcParser.parsePlain("\n  \n", 30000).isEmpty())
    }
}
