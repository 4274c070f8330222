package bons.furious.patch.beardifier;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

/** Empty-fill state and iterator access of a Beardifier. */
public interface EmptyFillBeardifier {
    /**
     * Marks the Beardifier; bons$isEmptyFill reports the mark.
     */
    void bons$markEmptyFill();

    boolean bons$isEmptyFill();

    ObjectListIterator<?> bons$pieceIterator();

    ObjectListIterator<?> bons$junctionIterator();
}
