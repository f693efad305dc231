/*
 * Orders AnalyzerCard objects by totalSize, largest first, treating a null card as size 0; with
 * sizes 5 and 10, the 10 card sorts first.
 */
package analyzer.cards;

import java.util.Comparator;

public final class CardSizeComparator implements Comparator {
    public static final CardSizeComparator INSTANCE = new CardSizeComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        AnalyzerCard analyzerCard = (AnalyzerCard) obj;
        AnalyzerCard analyzerCard2 = (AnalyzerCard) obj2;
        return Long.compare(analyzerCard2 == null ? 0 : analyzerCard2.totalSize, analyzerCard == null ? 0 : analyzerCard.totalSize);
    }
}
