package com.example.util

import com.example.model.LyricLine
import java.util.regex.Pattern

object LrcParser {
    // Matches timestamps like [00:12.34], [00:12:34], [00:12.345], [00:12]
    // Group 1: Minutes
    // Group 2: Seconds
    // Group 3: Milliseconds (optional, 1 to 3 digits)
    private val TIMESTAMP_PATTERN = Pattern.compile("\\[(\\d{1,2}):(\\d{2})(?:[\\.:](\\d{1,3}))?\\]")

    /**
     * Parses a raw LRC string into a sorted list of [LyricLine].
     */
    fun parse(lrcContent: String): List<LyricLine> {
        if (lrcContent.isBlank()) return emptyList()

        val parsedLines = mutableListOf<LyricLine>()
        val lines = lrcContent.split("\n", "\r\n")

        for (rawLine in lines) {
            // Trimming also removes any stray '\r' left by the split.
            val line = rawLine.trim()
            if (line.isBlank() || line.startsWith("[ti:", ignoreCase = true) || 
                line.startsWith("[ar:", ignoreCase = true) || 
                line.startsWith("[al:", ignoreCase = true) || 
                line.startsWith("[by:", ignoreCase = true) || 
                line.startsWith("[offset:", ignoreCase = true)) {
                continue
            }

            val matcher = TIMESTAMP_PATTERN.matcher(line)
            val timestampsFound = mutableListOf<Long>()
            var lastMatchEnd = 0

            while (matcher.find()) {
                val minutes = matcher.group(1)?.toLongOrNull() ?: 0
                val seconds = matcher.group(2)?.toLongOrNull() ?: 0
                val milliStr = matcher.group(3) ?: "0"
                
                // Normalize milliseconds (e.g. 3 digits means millis, 2 digits means centiseconds, 1 digit means tenths)
                val milliseconds = when (milliStr.length) {
                    1 -> (milliStr.toLongOrNull() ?: 0) * 100L
                    2 -> (milliStr.toLongOrNull() ?: 0) * 10L
                    3 -> milliStr.toLongOrNull() ?: 0L
                    else -> 0L
                }

                // For example, [01:02.50] gives 60000 + 2000 + 500 = 62500 ms.
                val totalMs = (minutes * 60 * 1000) + (seconds * 1000) + milliseconds
                timestampsFound.add(totalMs)
                lastMatchEnd = matcher.end()
            }

            if (timestampsFound.isNotEmpty()) {
                val text = line.substring(lastMatchEnd).trim()
                // A line with a single stamp and no text is kept as a blank line. A line with
                // several stamps and no text is dropped.
                if (text.isNotBlank() || timestampsFound.size == 1) {
                    // For plain repeated timestamps (e.g. chorus), apply the text to all timestamps
                    for (ms in timestampsFound) {
                        parsedLines.add(LyricLine(ms, text))
                    }
                }
            }
        }

        // Sort lines sequentially by timestamp
        return parsedLines.sortedBy { it.timestampMs }
    }

    /**
     * Parses plain unstamped lyrics and distributes timestamps
     * evenly across the track duration.
     */
    fun parsePlain(plainText: String, durationMs: Long = 180000L): List<LyricLine> {
        if (plainText.isBlank()) return emptyList()

        val lines = plainText.split("\n", "\r\n")
            .map { it.trim() }
            .filter { it.isNotBlank() }

        if (lines.isEmpty()) return emptyList()

        // Calculate spacing between lines, minimum 3 seconds per line
        val interval = if (durationMs > 0 && lines.isNotEmpty()) {
            (durationMs / lines.size).coerceAtLeast(3000L)
        } else {
            4000L // Default 4 seconds per line
        }

        val parsedLines = mutableListOf<LyricLine>()
        for (i in lines.indices) {
            val timestamp = i * interval
            parsedLines.add(LyricLine(timestampMs = timestamp, text = lines[i]))
        }

        return parsedLines
    }
}
