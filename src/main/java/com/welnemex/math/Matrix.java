package com.welnemex.math;

import com.welnemex.framework.web.chroma.CalibrationItem;

import java.util.List;

/**
 * Dense matrix helpers on plain arrays, one row per inner array.
 */
public final class Matrix {

    private Matrix() {
    }

    /**
     * @return matrix times column vector
     */
    public static double[] multiply(double[][] m, double[] v) {
        // Each row of m is read only up to v.length, so rows need at least that many entries; out
        // has one entry per row, and an empty m gives an empty vector.
        double[] out = new double[m.length];
        for (int i = 0; i < m.length; i++) {
            double sum = 0;
            for (int j = 0; j < v.length; j++) {
                sum += m[i][j] * v[j];
            }
            out[i] = sum;
        }
        return out;
    }

    /**
     * @return the matrix product a times b
     */
    public static double[][] multiply(double[][] a, double[][] b) {
        // The shared dimension is taken from b, so each row of a needs at least b.length entries,
        // and an empty b fails on b[0].
        int inner = b.length;
        int cols = b[0].length;
        double[][] out = new double[a.length][cols];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < cols; j++) {
                double sum = 0;
                for (int k = 0; k < inner; k++) {
                    sum += a[i][k] * b[k][j];
                }
                out[i][j] = sum;
            }
        }
        return out;
    }

    /**
     * @return the element-wise product of two vectors of equal length
     */
    public static double[] multiply(double[] a, double[] b) {
        // Only a.length pairs are multiplied, so b must be at least as long as a and any extra
        // entries are ignored.
        double[] out = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] * b[i];
        }
        return out;
    }

    public static double sum(double[] a) {
        double sum = 0;
        for (double v : a) {
            sum += v;
        }
        return sum;
    }

    public static double[][] transpose(double[][] m) {
        // The shape comes from the first row, so an empty matrix fails here and every row must be
        // as long as the first.
        double[][] out = new double[m[0].length][m.length];
        for (int i = 0; i < m.length; i++) {
            for (int j = 0; j < m[i].length; j++) {
                out[j][i] = m[i][j];
            }
        }
        return out;
    }

    /**
     * Inverts a square matrix in place by Gauss-Jordan elimination with partial pivoting.
     *
     * @return the same array, now holding the inverse
     */
    public static double[][] invert(double[][] m) {
        int n = m.length;
        // Augmented [m | I], n by 2n: when the left half has been reduced to I, the right half
        // holds the inverse.
        double[][] work = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(m[i], 0, work[i], 0, n);
            work[i][n + i] = 1;
        }
        for (int col = 0; col < n; col++) {
            // Partial pivoting picks the row with the largest magnitude in this column, which
            // keeps the divisor as far from zero as the column allows.
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(work[row][col]) > Math.abs(work[pivot][col])) {
                    pivot = row;
                }
            }
            // Only an exact zero counts as singular, so a tiny nonzero pivot is still divided by.
            if (work[pivot][col] == 0) {
                throw new ArithmeticException("Matrix is singular");
            }
            double[] swap = work[col];
            work[col] = work[pivot];
            work[pivot] = swap;
            // The pivot is read before the loop because the loop overwrites work[col][col];
            // re-reading it inside the loop would divide later entries by 1.
            double scale = work[col][col];
            for (int j = 0; j < 2 * n; j++) {
                work[col][j] /= scale;
            }
            // Rows above and below the pivot are both cleared, so no back substitution is needed
            // afterwards.
            for (int row = 0; row < n; row++) {
                if (row != col && work[row][col] != 0) {
                    double factor = work[row][col];
                    for (int j = 0; j < 2 * n; j++) {
                        work[row][j] -= factor * work[col][j];
                    }
                }
            }
        }
        // The inverse is written back into m's own rows, so the caller's input is overwritten and
        // any holder of m sees the inverse.
        for (int i = 0; i < n; i++) {
            System.arraycopy(work[i], n, m[i], 0, n);
        }
        return m;
    }

    /**
     * @return a new matrix holding the top-left rows x cols block of m
     */
    public static double[][] copy(double[][] m, int rows, int cols) {
        // m needs at least rows rows of at least cols entries each; anything outside that block is
        // dropped.
        double[][] out = new double[rows][cols];
        for (int i = 0; i < rows; i++) {
            System.arraycopy(m[i], 0, out[i], 0, cols);
        }
        return out;
    }

    /**
     * @return rows x 3 matrix, row j the red, green and blue sense of item j
     */
    public static double[][] toMatrix(List<CalibrationItem> items, int rows) {
        // Only the first rows items are used, so items must hold at least that many; each row is
        // whatever toArray returns.
        double[][] out = new double[rows][];
        for (int i = 0; i < rows; i++) {
            out[i] = items.get(i).toArray();
        }
        return out;
    }
}
