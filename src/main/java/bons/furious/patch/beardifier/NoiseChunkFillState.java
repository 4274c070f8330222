package bons.furious.patch.beardifier;

/** Per-fill cursor state of a NoiseChunk: cell size, in-cell position and array index. */
public interface NoiseChunkFillState {
    /**
     * Cell size of the fill; the setters below place the cursor within a cell.
     */
    int bons$cellWidth();

    int bons$cellHeight();

    void bons$setInCellX(int v);

    void bons$setInCellY(int v);

    void bons$setInCellZ(int v);

    void bons$setArrayIndex(int v);

    int bons$inCellX();

    int bons$inCellY();

    int bons$inCellZ();

    int bons$arrayIndex();
}
