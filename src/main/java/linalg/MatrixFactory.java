/*
 * Builds a matrix from a deep copy of the given rows, so later writes to the caller's arrays don't
 * reach it.
 */
package linalg;

/** Makes matrices from rows. */
public final class MatrixFactory {
    private MatrixFactory() {
    }

    public static ObjectEffectTimelineParent create(double[][] rows) {
        double[][] copy = new double[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            copy[i] = rows[i].clone();
        }
        return new ObjectEffectTimelineParent(copy);
    }
}
