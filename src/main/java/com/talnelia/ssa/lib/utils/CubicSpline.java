package com.talnelia.ssa.lib.utils;

/**
 * fit keeps the given x and y arrays themselves, not copies, so changing them afterwards changes
 * what eval returns. fit must run before eval.
 */
public class CubicSpline {
    private int _lastIndex = 0;

    private float[] _xOrig;
    private float[] _yOrig;

    /**
     * Spline coefficients
     * <i>x</i> is an independent real number variable,
     * such that <i>{x<sub>1</sub> &lt; x<sub>2</sub> &lt . . . &lt x<sub>n</sub>}</i>.
     * <br/>
     *
     * On each interval <i>{x<sub>i</sub> &le x &le x<sub>i+1</sub>}</i>, <br/>
     * <i>y = (1 - t) * y<sub>i</sub> + t * y<sub>i+1</sub> + t * (1 - t) * (a<sub>i</sub> * (1 - t) + b<sub>i</sub> * t)
     * </i>, where <i>t = (x - x<sub>i</sub>) / (x<sub>i+1</sub> - x<sub>i</sub>)</i><br/>
     *
     * Function is continuous in value and 1st derivative.
     */
    private float[] a;
    private float[] b;

    /**
     * Fit a cubic spline to a given set of coordinate points and calculate <i>y'</i> at <i>xs</i>.
     * @param x Independent variable values of the points to fit
     * @param y Dependent variable values of the points to fit
     * @param xs Sample points for output values of <i>y'</i>
     * @return An array of sampled values <i>{y' = f(xs)}</i>
     */
    public float[] fitAndEval(float[] x, float[] y, float[] xs)
    {
        return this.fitAndEval(x, y, xs, Float.NaN, Float.NaN, false);
    }
    /**
     * A NaN slope leaves that end natural, with zero second derivative; any other value clamps the
     * first derivative there.
     */
    public float[] fitAndEval(float[] x, float[] y, float[] xs, float startSlope, float endSlope, boolean debug)
    {
        // First fit cubic spline coefficients to the given data then get the calculated sample points for output
        this.fit(x, y, startSlope, endSlope, debug);
        return this.eval(xs, debug);
    }

    /**
     * Fit a cubic spline to a given set of coordinate points
     * Subsequent calls to {@link #eval(float[])} or {@link #eval(float[], boolean)} will utilize the
     * fitted cubic spline coefficients to calculate <i>y'</i> at the provided sample point values.
     * @param x Independent variable values of the points to fit
     * @param y Dependent variable values of the points to fit
     */
    public void fit(float[] x, float[] y)
    {
        this.fit(x, y, Float.NaN, Float.NaN, false);
    }
    /**
     * x must be strictly increasing, match y in length, and hold at least 2 points. An equal pair
     * of x values divides by zero and fills the result with Infinity or NaN.
     */
    public void fit(float[] x, float[] y, float startSlope, float endSlope, boolean debug)
    {
        this._xOrig = x;
        this._yOrig = y;

        int n = x.length;

        float[] r = new float[n];
        TriDiagonalMatrixF m = new TriDiagonalMatrixF(n);
        
        // First step:
        //  set up the first row of the matrix as well as the first row of r[]
        if (Float.isNaN(startSlope)) {
            // Natural end row: 2/h0·k0 + 1/h0·k1 = 3·dy/h0². For example, h0 = 1 and y rising 0 to
            // 1 gives B = 2, C = 1 and r = 3.
            float h0 = x[1] - x[0];

            m.C[0] = 1f / h0;
            m.B[0] = 2 * m.C[0];
            r[0] = 3 * (y[1] - y[0]) / (h0 * h0);
        } else {
            // Clamped spline
            m.B[0] = 1;
            r[0] = startSlope;
        }

        // Second step:
        //  Set up the interior of the matrix and r[]
        for (int i = 1; i < n - 1; i++)
        {
            // Interior rows make the second derivative continuous at x[i].
            float hi0 = x[i] - x[i - 1];
            float hi1 = x[i + 1] - x[i];

            m.A[i] = 1f / hi0;
            m.C[i] = 1f / hi1;
            m.B[i] = 2f * (m.A[i] + m.C[i]);

            float dy0 = y[i] - y[i - 1];
            float dy1 = y[i + 1] - y[i];

            r[i] = 3 * (dy0 / (hi0 * hi0) + dy1 / (hi1 * hi1));
        }

        // Third step:
        //  Set up the last row of the matrix plus the last row of r[]

        if (Float.isNaN(endSlope)) {
            float hn0 = x[n - 1] - x[n - 2];
            float dyn = y[n - 1] - y[n - 2];

            m.A[n - 1] = 1f / hn0;
            m.B[n - 1] = 2 * m.A[n - 1];
            r[n - 1] = 3 * (dyn / (hn0 * hn0));
        } else {
            // Clamped spline
            m.B[n - 1] = 1;
            r[n - 1] = endSlope;
        }

        // Solve for the slopes k at each point, then derive the n-1 coefficients a and b
        float[] k = m.solve(r);
        this.a = new float[n - 1]; // a<sub>i</sub> = k<sub>i</sub>(x<sub>i+1</sub> - x<sub>i</sub>) - (y<sub>i+1</sub> - y<sub>i</sub>)
        this.b = new float[n - 1]; // b<sub>i</sub> = -k<sub>i+1</sub>(x<sub>i+1</sub> - x<sub>i</sub>) + (y<sub>i+1</sub> - y<sub>i</sub>)

        // For a straight line y = x, every slope k is 1, so a = 1·1 - 1 = 0 and b = 0, and the
        // spline stays the line.
        for (int i = 1; i < n; i++)
        {
            float hi = x[i] - x[i - 1];
            float dy = y[i] - y[i - 1];

            this.a[i - 1] = (k[i - 1] * hi - dy);
            this.b[i - 1] = (-k[i] * hi + dy);
        }
    }

    /**
     * Calculate <i>y'</i> for each of the values of <i>x'</i> using the current cubic spline coefficients.
     * @param x The set of sample values to evaluate new y' values at
     * @return An array of new y' values
     */
    public float[] eval(float[] x)
    {
        return this.eval(x, false);
    }

    /**
     * Calculate <i>y'</i> for each of the values of <i>x'</i> using the current cubic spline coefficients.
     * @param x The set of sample values to evaluate new y' values at
     * @param debug Debug output
     * @return An array of new y' values
     */
    public float[] eval(float[] x, boolean debug)
    {
        int n = x.length;
        float[] y = new float[n];

        this._lastIndex = 0; // The index search only moves forward, so restart it for each evaluation
        for(int i = 0; i < n; i++)
        {
            int j = this.getNextXIndex(x[i]);
            // Outside [x0, xn-1], j stays at the first or last interval and t falls below 0 or
            // above 1, extrapolating that end's cubic.
            float t = (x[i] - this._xOrig[j]) / (this._xOrig[j + 1] - this._xOrig[j]);
            y[i] = (1 - t) * this._yOrig[j] + t * this._yOrig[j + 1] + t * (1 - t) * (this.a[j] * (1 - t) + this.b[j] * t);
            if (debug) System.out.println(String.format("[%s]: xs = %s, j = %s, t = %s", i, x[i], j, t));
        }

        return y;
    }

    /**
     * Get the next known x-index for the starting point for interpolation
     * of a new point with y' value at x'.
     *
     * @param x New x' value to be interpolated that lies in the domain of x between some
     *          existing pair of points _xOrig[j] &lt; x &lt; _xOrig[j+1]
     * @return Index j of the existing point to be used as a starting point for interpolation at x'
     */
    private int getNextXIndex(float x)
    {
        while(this._lastIndex < this._xOrig.length - 2 && x > this._xOrig[this._lastIndex+1]) this._lastIndex++;

        return this._lastIndex;
    }

}
