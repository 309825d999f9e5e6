/*
 * Supplies the fixed pieces of the legal and policy screens: a bold title, a back-arrow icon, a
 * faint divider, and one card per policy clause. Each clause card is a LazyItemScope extension, so
 * it can only be called inside an item block of a lazy list. Each card hands a hard-coded number,
 * title and body to NumberedLegalCard, which does the drawing. The clauses fall into four groups
 * (terms of service, acceptable use, refund, licenses), and numbering restarts at 1 in each group.
 * The screen that lists the cards therefore decides their order and grouping.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The heading style is the theme's titleLarge with only its weight overridden to bold, so size and
 * other settings still follow the theme.
 */
@Composable
internal fun LegalPagesTitle() {
    Text(
        text = "Legal & Policies",
        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
    )
}

/**
 * The content description is the label screen readers announce; the icon itself handles no clicks,
 * so the caller must wrap it in a clickable element to make back navigation work.
 */
@Composable
internal fun LegalPagesBackIcon() {
    Icon(
        Icons.Default.ArrowBack,
        contentDescription = "Back"
    )
}

/**
 * Uses the theme's outline color at 20% opacity (alpha 0.2f), giving a faint line that still
 * follows light and dark color schemes.
 */
@Composable
internal fun LegalPagesDivider() {
    Divider(
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
    )
}

// ToS Sections
@Composable
internal fun LazyItemScope.AcceptanceOfAgreementCard() {
    // Numbers are literals, not positions: inserting or moving a terms card means renumbering the
    // cards after it by hand, since nothing derives them from list order.
    NumberedLegalCard(
        number = 1,
        title = "Acceptance of Agreement",
        body = "By downloading, installing, registering, or using Nova Music, you agree to be bound by these Terms of Service. If you disagree with any portion of these terms, you must immediately cease using the application and services."
    )
}

@Composable
internal fun LazyItemScope.ProductOwnershipCard() {
    NumberedLegalCard(
        number = 2,
        title = "Product Ownership & Intellectual Property",
        body = "Nova Music is designed, developed, and owned exclusively. All visual UI components, underlying source code, database architectures, graphics, and brand marks belong exclusively to Nova Music."
    )
}

@Composable
internal fun LazyItemScope.LocalDataCard() {
    NumberedLegalCard(
        number = 3,
        title = "Local Data & Offline Persistence",
        body = "Nova Music operates completely offline and requires no user account, registration, or cloud login credentials. All playlist data, favorites, listening statistics, and audio equalizer preferences are stored locally on your device."
    )
}

@Composable
internal fun LazyItemScope.ServiceAvailabilityCard() {
    NumberedLegalCard(
        number = 4,
        title = "Service Availability & Updates",
        body = "Nova Music strives to maintain maximum uptime and continuous service delivery. However, we reserve the right to perform system maintenance, update feature sets, or adjust API endpoints with or without notice."
    )
}

// AUP Sections
@Composable
internal fun LazyItemScope.PermittedConductCard() {
    // Acceptable-use numbering starts again at 1, independent of the terms cards.
    NumberedLegalCard(
        number = 1,
        title = "Permitted Conduct",
        body = "Nova Music is intended for personal audio playback and media organization. Any automated scraping, unauthorized reverse-engineering, or illegal distribution of copyright material is strictly prohibited."
    )
}

@Composable
internal fun LazyItemScope.SecurityIntegrityCard() {
    NumberedLegalCard(
        number = 2,
        title = "Security & Integrity",
        body = "Users must not attempt to circumvent audio playback limits, tamper with application binaries, or interfere with background audio processing engines."
    )
}

// Refund Policy Sections
@Composable
internal fun LazyItemScope.RefundGuaranteeCard() {
    // This is the only refund clause, so it is numbered 1 on its own.
    NumberedLegalCard(
        number = 1,
        title = "Refund Guarantee",
        body = "All local features and dynamic color themes in Nova Music are provided fully unlocked. If you purchased optional add-ons or licenses, a 3-day refund policy applies through standard store channels."
    )
}

// Licenses Sections
@Composable
internal fun LazyItemScope.MarketplaceLicensingCard() {
    // License numbering restarts at 1 and runs through 3 across the three license cards in this
    // group.
    NumberedLegalCard(
        number = 1,
        title = "Marketplace & Regional Licensing",
        body = "This software license is issued and managed strictly according to the specific market, application store, or distribution network where the application is offered (including Acme Labs marketplace rules). Licensing privileges, territorial availability, and store terms are governed by the respective store operator where the app was purchased or acquired."
    )
}

@Composable
internal fun LazyItemScope.DevelopmentRightsCard() {
    NumberedLegalCard(
        number = 2,
        title = "Development Rights & Intellectual Property Retention",
        body = "All core development rights, source code ownership, intellectual property, architectural frameworks, UI/UX designs, and brand trademarks remain exclusively retained by the engineering team (Acme Labs). End users and buyers are granted a non-exclusive license to use the application in accordance with market terms, but no underlying development ownership, source rights, or re-distribution rights are transferred."
    )
}

@Composable
internal fun LazyItemScope.OpenSourceLicensesCard() {
    // The library names in this body are a plain string, so the text does not change when the
    // project's dependencies do.
    NumberedLegalCard(
        number = 3,
        title = "Open Source Component Licenses",
        body = "Nova Music utilizes Jetpack Compose, ExoPlayer (Media3), Room Database, and Kotlin Coroutines. All third-party software components comply with Apache 2.0 and MIT open-source licenses."
    )
}
