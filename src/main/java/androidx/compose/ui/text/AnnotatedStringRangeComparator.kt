/*
 * Orders annotated string ranges by start offset only, ignoring where each range ends.
 */
package androidx.compose.ui.text

import java.util.Comparator

class AnnotatedStringRangeComparator<T> : Comparator<AnnotatedString.Range<T>> {
    override fun compare(lhs: AnnotatedString.Range<T>, rhs: AnnotatedString.Range<T>): Int {
        // Equal starts give zero, so ranges 2..5 and 2..9 compare equal.
        return lhs.start.compareTo(rhs.start)
    }
}
