package gga;

import java.util.Random;

/**
 * Random numbers for the operators: a seeded stream with gamma variates for the BLM operator.
 */
class rng extends Random {

	rng(long seed) {
		super(seed);
	}

	/**
	 * Draws from a gamma distribution with shape a and scale b (mean a*b), by Marsaglia and Tsang's
	 * method. The third parameter is not used yet (param: "steal 2-parameter gamma for now").
	 */
	double nextGamma(double a, double b, double l) {
		if (a < 1) return nextGamma(a+1, b, l) * Math.pow(nextDouble(), 1/a);
		double d = a - 1/3.0, c = 1/Math.sqrt(9*d), x, v, u;
		do {
			do {
				x = nextGaussian();
				v = 1 + c*x;
			} while (v <= 0);
			v = v*v*v;
			u = nextDouble();
		} while (Math.log(u) >= 0.5*x*x + d - d*v + d*Math.log(v));
		return d*v*b;
	}
}
