/*
 * Lists three feature kinds with indexes 0, 1 and 2 in declaration order.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

public enum Category {
    Countable(0), Histogram(1), Categorize(2);

    private int enumIndex;

    Category(int Index) {
        enumIndex = Index;
    }

}
