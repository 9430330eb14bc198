/*
 * Holds one tree vertex: its links to neighbours both as indices into t.nodes (a, d1 to d3) and as
 * object references, its ancestral branch length, per-pattern likelihood arrays and the
 * rate-category arrays for the substitution model in use. The constructor reads param.NSModel and
 * param.numbRateCats, so both must be set before any node is built.
 */
package gga;

class node {

		boolean B,ext,checked;
		/**
		 * For internal nodes, lisp.initTree allocates these with seqs.Npats entries each, one
		 * value per site pattern.
		 */
		double [] LA,LT,LC,LG;
		char [] base;
		double key;
		int pos;

		//Pointers to adjacent location in t.nodes[]
		int a;				//ancestor
		int d1;				// daughter 1
		int d2;
		int d3;

		node up;    //pointer to ancestor
		node dn1;   //pointer to daughter
		node dn2;
		node dn3;
		tree t;

		//Node's ancestral branch length
		double bl;
		int con;

		int corresponding;

		// Used by various models.
		// Standard holder of site rate
		// probabilities at this node.

		double [] JCa;
		double [] JCb;

		double [] K2Pa;
		double [] K2Pb;
		double [] K2Pc;

		double [] F81Aa;
		double [] F81Ca;
		double [] F81Ta;
		double [] F81Ga;
		double [] F81Ab;
		double [] F81Cb;
		double [] F81Tb;
		double [] F81Gb;


		double [] HKY85Aa;
		double [] HKY85Ca;
		double [] HKY85Ta;
		double [] HKY85Ga;
		double [] HKY85Ab;
		double [] HKY85Cb;
		double [] HKY85Tb;
		double [] HKY85Gb;
		double [] HKY85Ac;
		double [] HKY85Cc;
		double [] HKY85Tc;
		double [] HKY85Gc;

		node (){

			// Only the selected model's arrays are allocated; the others stay null. Each has
			// numbRateCats+2 entries, so 4 categories give length 6. Slot 0 starts at 1 for the
			// "a" arrays and 0 for the "b" and "c" arrays. Other model numbers allocate nothing.
			switch (param.NSModel) {
				case 0:
					this.JCa = new double[param.numbRateCats+2];
					this.JCa[0]=1;
					this.JCb = new double[param.numbRateCats+2];
					this.JCb[0]=0;
				break;
				case 1:
					this.F81Aa = new double[param.numbRateCats+2];
					this.F81Aa[0]=1;
					this.F81Ab = new double[param.numbRateCats+2];
					this.F81Ab[0]=0;

					this.F81Ca = new double[param.numbRateCats+2];
					this.F81Ca[0]=1;
					this.F81Cb = new double[param.numbRateCats+2];
					this.F81Cb[0]=0;

					this.F81Ta = new double[param.numbRateCats+2];
					this.F81Ta[0]=1;
					this.F81Tb = new double[param.numbRateCats+2];
					this.F81Tb[0]=0;
					this.F81Ga = new double[param.numbRateCats+2];
					this.F81Ga[0]=1;
					this.F81Gb = new double[param.numbRateCats+2];
					this.F81Gb[0]=0;
				break;
				case 2:
					this.K2Pa = new double[param.numbRateCats+2];
					this.K2Pa[0]=1;
					this.K2Pb = new double[param.numbRateCats+2];
					this.K2Pb[0]=0;
					this.K2Pc = new double[param.numbRateCats+2];
					this.K2Pc[0]=0;
				break;
				case 3:
					this.HKY85Aa = new double[param.numbRateCats+2];
					this.HKY85Aa[0]=1;
					this.HKY85Ab = new double[param.numbRateCats+2];
					this.HKY85Ab[0]=0;
					this.HKY85Ac = new double[param.numbRateCats+2];
					this.HKY85Ac[0]=0;

					this.HKY85Ca = new double[param.numbRateCats+2];
					this.HKY85Ca[0]=1;
					this.HKY85Cb = new double[param.numbRateCats+2];
					this.HKY85Cb[0]=0;
					this.HKY85Cc	 = new double[param.numbRateCats+2];
					this.HKY85Cc[0]=0;

					this.HKY85Ta = new double[param.numbRateCats+2];
					this.HKY85Ta[0]=1;
					this.HKY85Tb = new double[param.numbRateCats+2];
					this.HKY85Tb[0]=0;
					this.HKY85Tc = new double[param.numbRateCats+2];
					this.HKY85Tc[0]=0;

					this.HKY85Ga = new double[param.numbRateCats+2];
					this.HKY85Ga[0]=1;
					this.HKY85Gb = new double[param.numbRateCats+2];
					this.HKY85Gb[0]=0;
					this.HKY85Gc = new double[param.numbRateCats+2];
					this.HKY85Gc[0]=0;
				break;
				default:
				break;
			}

			// -1 marks an unset link or length: lisp.parseLisp fills a, d1, d2 and bl later, sets
			// d3 only at the basal trichotomy, and readyTree sets ext for tips.
			checked=false;
			ext=false;
			corresponding=-1;
			con=-1;
			d3=-1;
			d2 =-1;
			d1=-1;
			a=-1;
			bl=-1;


		}
	}
