package gga;

//
//                                                  Kappa optimization for K2P model.
//

class kappa {

	static double score1;
	static double score2;
	static double score3;
	static double prevScore;
	static double currScore;
	static double prevrt;
	static double opt;
	static double der;
	static double der2;
	static double prevder;
	static double prevTTr;
	static double nextTTr;
	static double currTTr;
	static double optKey;

	// Newton-Raphson optimization of the kappa parameter (param.r).
	// Each pass samples the score half a derivative width on either side of the current
	// value, moves param.r back to the centre and then steps to the new estimate.

	static double optTTr_NR(tree t) {
        
		// The search starts from the current param.r, and each pass leaves param.r at the new
		// estimate, so the caller's kappa is changed on return.
		double r=param.r;
        currTTr = r;
        nextTTr = r;
		prevTTr=r;
		currScore=0;
		prevScore=0;
        der=0;  
        do {
			prevScore=currScore;

			currTTr=param.r;
			// Scores are sampled at r - w/2, r and r + w/2, where w is kpOptDerWidth; score2 is
			// the score at the unshifted value.
			param.r-=param.kpOptDerWidth/2.0;
			param.updateParams();
			score1=t.recalcEntireTree(t);
			param.r+=param.kpOptDerWidth/2.0;
			param.updateParams();
			score2=t.recalcEntireTree(t);
			param.r+=param.kpOptDerWidth/2.0;
			param.updateParams();
			score3=t.recalcEntireTree(t);
			prevder=der;
			der=(score3-score1)/param.kpOptDerWidth;
			
			// Second derivative from the three sampled scores: the two slopes are taken at
			// r - w/4 and r + w/4, so they lie w/2 apart.

			der2 = ((2*(score3-score2)/param.kpOptDerWidth) - (2*(score2-score1)/param.kpOptDerWidth)) / (param.kpOptDerWidth/2.0);
			
			// The new kappa value based on the derivatives, kept within bounds.

			param.r-=param.kpOptDerWidth/2.0;
            // Newton step toward the point where the derivative is zero.
            nextTTr=param.r-der/der2;
            // An estimate at or below w/2 is replaced by a small fixed step down. For example,
            // with w = 0.1 and r = 1.0, an estimate of 0.03 becomes 0.96.
            if (nextTTr <= param.kpOptDerWidth / 2.0) nextTTr = param.r - .04;
            if (nextTTr > 10) nextTTr = param.r + .05;
			// A change in the derivative's sign between passes means the optimum lies between
			// them, so the step is halved. On the first pass prevder is 0, so this never triggers.
			if ((prevder/der)<0) nextTTr=(nextTTr+currTTr)/2;
			param.r=nextTTr;
			currScore=score2;
        }
		// Looping continues while either the score or kappa still moves more than its threshold.
		while ((Math.abs(prevScore-currScore)>param.kpOptMinScoDiff)
		||(Math.abs(nextTTr-currTTr)>param.kpOptMinTTrDiff));
		// The final estimate has not been applied yet, so the model is refreshed before the last
		// rescoring.
		param.updateParams();
		return t.recalcEntireTree(t);
	}
}
