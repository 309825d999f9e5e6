package com.example.data.repository

import kotlin.comparisons.compareValues

/** Comparator to sort pairs by their second value, descending */
public class ListeningInsightsCountComparator1<T> : Comparator<Pair<T, Int>> {
    /**
     * The arguments are swapped so higher counts sort first, for example 5 before 2.
     */
    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>): Int = compareValues(b.second, a.second)
}
