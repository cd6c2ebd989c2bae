package com.talnelia.ssa.lib.utils;

/**
 * A[0] and C[n-1] lie outside the matrix and do not change what solve returns.
 */
public class TriDiagonalMatrixF
{
    /* a, b, and c represent below diagram:
        b1 c1
        a1 b2 c2
           a2 b3 c3
              a3 b4 c4
                 a4 b5
     */
    public float[] A, B, C;

    public int getMatrixSize() {
        return (A != null ? A.length : 0);
    }

    /**
     * Positions off the three bands read as 0, and set ignores them.
     */
    public float get(int rowIndex, int colIndex){
        float value = 0;

        int diff = rowIndex - colIndex;
        if (diff == 0) {
            value = this.B[rowIndex];
        } else if (diff == -1) {
            value = this.C[rowIndex];
        } else if (diff == 1) {
            value = this.A[rowIndex];
        }
        return value;
    }

    public void set(int rowIndex, int colIndex, float value){
        int diff = rowIndex - colIndex;
        if (diff == 0) {
            this.B[rowIndex] = value;
        } else if (diff == -1) {
            this.C[rowIndex] = value;
        } else if (diff == 1) {
            this.A[rowIndex] = value;
        }
    }

    public TriDiagonalMatrixF(int order)
    {
        A = new float[order];
        B = new float[order];
        C = new float[order];
    }

    /**
     * Return the string representation of this matrix using defaults
     * @return String representation of the TDMatrix
     */
    public String toDisplayString() {
        return toDisplayString("", "");
    }

    /**
     * Return the string representation of this matrix using the given format and prefix
     * @param valuesFormat Format for the elements of the matrix
     * @param rowPrefix Prefix for each row of the matrix
     * @return String representation of the TDMatrix
     */
    public String toDisplayString(String valuesFormat, String rowPrefix) {
        String result;

        int matrixSize = getMatrixSize();
        if (matrixSize > 0) {
            StringBuilder sb = new StringBuilder();
            String format = "{0" + valuesFormat + "}";

            for (int row = 0; row < matrixSize; row++)
            {
                // Add the row prefix.
                sb.append(rowPrefix);

                for (int col = 0; col < matrixSize; col++)
                {
                    sb.append(String.format(format, get(row, col)));

                    // Append the separator, except end-of-row.
                    if (col < matrixSize - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("");
            }

            result = sb.toString();
        } else {
            // A matrix of order 0 is shown as "0x0 Matrix" after the prefix.
            result = rowPrefix + "0x0 Matrix";
        }

        return result;
    }

    /**
     * Thomas algorithm without pivoting. Every pivot B[i] - cPrime[i-1]·A[i] must be nonzero, as
     * in diagonally dominant systems like the spline rows. Returns null when d does not match the
     * order. For example, order 1 with B = [2] and d = [4] gives [2].
     */
    public float[] solve(float[] d)
    {
        int n = getMatrixSize(); // Order of the matrix
        if (d.length != n) return null;

        float[] cPrime = new float[n];
        cPrime[0] = C[0] / B[0];
        for (int i = 1; i < n; i++)
            cPrime[i] = C[i] / (B[i] - cPrime[i - 1] * A[i]);

        float[] dPrime = new float[n];
        dPrime[0] = d[0] / B[0];
        for (int i = 1; i < n; i++)
            dPrime[i] = (d[i] - dPrime[i - 1] * A[i]) / (B[i] - cPrime[i - 1] * A[i]);

        float[] x = new float[n];

        x[n - 1] = dPrime[n - 1];
        for (int i = n - 2; i >= 0; i--)
            x[i] = dPrime[i] - cPrime[i] * x[i + 1];

        return x;
    }
}
