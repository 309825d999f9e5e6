/*
 * Lists the supported interface languages, each with a code, native and English names, and a
 * right-to-left flag.
 */
package com.example.model

enum class AppLanguage(
    val code: String,
    val nativeName: String,
    val englishName: String,
    val isRtl: Boolean
) {
    ENGLISH("en", "English", "English", false),
    ARABIC("ar", "العربية", "Arabic", true),
    FRENCH("fr", "Français", "French", false),
    TURKISH("tr", "Türkçe", "Turkish", false),
    KOREAN("ko", "한국어", "Korean", false),
    CHINESE("zh", "简体中文", "Chinese (Simplified)", false),
    SPANISH("es", "Español", "Spanish", false),
    GERMAN("de", "Deutsch", "German", false);

    companion object {
        fun fromCode(code: String): AppLanguage {
            // Any unmatched code, even one that differs only in case, falls back to ENGLISH
            // instead of failing.
            return entries.find { it.code == code } ?: ENGLISH
        }
    }
}
