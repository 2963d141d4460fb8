/*
 * Inverts a square matrix. decompose wraps the matrix in a Decomposition, and inverse copies the
 * entries and runs Gauss-Jordan elimination on the copy while applying the same row steps to an
 * identity matrix, which becomes the inverse. Working on a copy leaves the given matrix unchanged.
 * Example: [[0,2],[1,0]] picks row 1 as the first pivot and swaps it up; scaling the second row by
 * 1/2 then gives [[0,1],[0.5,0]]. A non-square matrix throws IllegalArgumentException, and one
 * whose best pivot is nearly zero throws ArithmeticException.
 */
package linalg;

/**
 * Decomposes a square matrix for solving: {@link Decomposition#inverse()} gives its inverse by
 * Gauss-Jordan elimination with partial pivoting.
 */
public final class MatrixDecomposer {
    /**
     * An absolute bound: since the chosen pivot is the largest remaining entry in its column, a
     * pivot below it means every remaining candidate is below it too.
     */
    private static final double SINGULARITY_THRESHOLD = 1e-11;

    private final ObjectEffectTimelineParent matrix;

    public MatrixDecomposer(ObjectEffectTimelineParent matrix) {
        this.matrix = matrix;
    }

    public Decomposition decompose() {
        return new Decomposition(matrix);
    }

    /** The decomposition of one matrix. */
    public static final class Decomposition {
        private final ObjectEffectTimelineParent matrix;

        Decomposition(ObjectEffectTimelineParent matrix) {
            this.matrix = matrix;
        }

        /** @throws ArithmeticException when the matrix is singular */
        public ObjectEffectTimelineParent inverse() {
            int n = matrix.getRowDimension();
            if (n != matrix.getColumnDimension()) {
                throw new IllegalArgumentException("Only a square matrix has an inverse");
            }
            double[][] a = matrix.copyEntries();
            double[][] inv = new double[n][n];
            for (int i = 0; i < n; i++) {
                inv[i][i] = 1;
            }
            // Invariant: after each pass, column `column` of a is zero except for a 1 on the
            // diagonal.
            for (int column = 0; column < n; column++) {
                int pivot = column;
                for (int row = column + 1; row < n; row++) {
                    if (Math.abs(a[row][column]) > Math.abs(a[pivot][column])) {
                        pivot = row;
                    }
                }
                if (Math.abs(a[pivot][column]) < SINGULARITY_THRESHOLD) {
                    throw new ArithmeticException("Singular matrix");
                }
                // Rows of a and inv are swapped together so inv keeps recording exactly the row
                // operations applied to a.
                double[] swap = a[pivot];
                a[pivot] = a[column];
                a[column] = swap;
                swap = inv[pivot];
                inv[pivot] = inv[column];
                inv[column] = swap;
                double scale = a[column][column];
                for (int j = 0; j < n; j++) {
                    a[column][j] /= scale;
                    inv[column][j] /= scale;
                }
                // Clears the column in the rows above the pivot as well as below, which is what
                // leaves a as the identity at the end without back substitution.
                for (int row = 0; row < n; row++) {
                    if (row == column) {
                        continue;
                    }
                    double factor = a[row][column];
                    for (int j = 0; j < n; j++) {
                        a[row][j] -= factor * a[column][j];
                        inv[row][j] -= factor * inv[column][j];
                    }
                }
            }
            return new ObjectEffectTimelineParent(inv);
        }
    }
}
