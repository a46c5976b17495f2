package com.cx.tidy.view;

/**
 * Least-squares line y = slope * x + intercept through the given points, as FlingCardListener uses
 * it to extend a card's drag path to its exit edge.
 */
class LinearRegression {
	private final double slope;
	private final double intercept;

	LinearRegression(float[] x, float[] y) {
		int n = x.length;
		double sumX = 0, sumY = 0;
		for (int i = 0; i < n; i++) {
			sumX += x[i];
			sumY += y[i];
		}
		double meanX = sumX / n, meanY = sumY / n;
		double sxx = 0, sxy = 0;
		for (int i = 0; i < n; i++) {
			sxx += (x[i] - meanX) * (x[i] - meanX);
			sxy += (x[i] - meanX) * (y[i] - meanY);
		}
		slope = sxy / sxx;
		intercept = meanY - slope * meanX;
	}

	double slope() {
		return slope;
	}

	double intercept() {
		return intercept;
	}
}
