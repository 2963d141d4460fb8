/*
 * A dense real matrix stored as rows of doubles. The package-private constructor keeps the array
 * it is given without copying; the factory, inverse and multiply each pass in an array they have
 * just built. copyEntries gives the inverse a copy to eliminate in place, and multiply returns a
 * new matrix.
 */
package linalg;

/**
 * A dense real matrix (rows of doubles), as MediaMatrix uses it for its affine transforms.
 */
public final class ObjectEffectTimelineParent {
    private final double[][] entries;

    ObjectEffectTimelineParent(double[][] entries) {
        this.entries = entries;
    }

    int getRowDimension() {
        return entries.length;
    }

    int getColumnDimension() {
        // The column count comes from the first row, so all rows are expected to be the same
        // length; a matrix with no rows counts as 0 by 0.
        return entries.length == 0 ? 0 : entries[0].length;
    }

    public double getEntry(int row, int column) {
        return entries[row][column];
    }

    double[][] copyEntries() {
        // Each row is cloned, so writing to the copy never changes this matrix.
        double[][] copy = new double[entries.length][];
        for (int i = 0; i < entries.length; i++) {
            copy[i] = entries[i].clone();
        }
        return copy;
    }

    /** This matrix times {@code other}; the column count must match other's row count. */
    public ObjectEffectTimelineParent multiply(ObjectEffectTimelineParent other) {
        if (getColumnDimension() != other.getRowDimension()) {
            throw new IllegalArgumentException("Matrix sizes do not fit");
        }
        // Example: a 2×3 matrix times a 3×1 gives a 2×1 result, and each entry is the sum over the
        // three shared columns.
        int rows = getRowDimension();
        int columns = other.getColumnDimension();
        double[][] result = new double[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                double sum = 0;
                for (int k = 0; k < getColumnDimension(); k++) {
                    sum += entries[i][k] * other.entries[k][j];
                }
                result[i][j] = sum;
            }
        }
        return new ObjectEffectTimelineParent(result);
    }
}
