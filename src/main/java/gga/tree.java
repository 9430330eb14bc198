package gga;

/**
 * A tree held as an array of nodes: tips 0..extNodes-1 (index = pattern row), internal nodes
 * extNodes..rt-1, and the root always at nodes[rt] with three daughters. Links are kept both as
 * indices (a, d1, d2, d3) and as references (up, dn1, dn2, dn3); setTreePointers and setTreeArray
 * copy one form into the other.
 */
class tree {

	static int rt, extNodes, intNodes;

	node[] nodes;
	node root;
	double key;
	boolean modified;
	tree conTree;
	int Pop;
	tree RCMTree;
	node RCMNode;
	int conRegions;

	/**
	 * Indices to references for every node. Tips take their pattern row as base.
	 */
	static void setTreePointers(tree t) {
		node[] nodes = t.nodes;
		for (int i=0; i<=rt; i++) {
			node n = nodes[i];
			n.pos = i;
			n.t = t;
			n.up = n.a<0 ? null : nodes[n.a];
			n.dn1 = n.d1<0 ? null : nodes[n.d1];
			n.dn2 = n.d2<0 ? null : nodes[n.d2];
			n.dn3 = n.d3<0 ? null : nodes[n.d3];
			if (n.ext) n.base = seqs.pats[i];
		}
		t.root = nodes[rt];
	}

	/**
	 * References to indices, after nodes were relinked or moved between arrays by reference.
	 */
	static void setTreeArray(tree t) {
		node[] nodes = t.nodes;
		for (int i=0; i<=rt; i++) nodes[i].pos = i;
		for (int i=0; i<=rt; i++) {
			node n = nodes[i];
			n.a = n.up==null ? -1 : n.up.pos;
			n.d1 = n.dn1==null ? -1 : n.dn1.pos;
			n.d2 = n.dn2==null ? -1 : n.dn2.pos;
			n.d3 = n.dn3==null ? -1 : n.dn3.pos;
		}
		t.root = nodes[rt];
	}

	/**
	 * Transition probabilities along n's branch for each rate category r, at n.bl*seqs.rates[r]
	 * expected substitutions per site. Arrays are named by the target base: a = no change,
	 * b = from the transition partner (any other base under F81), c = from a transversion base.
	 */
	static void updatePrecalc(node n) {
		int cats = param.numbRateCats+2;
		double t, e1, e2;
		switch (param.NSModel) {
			case 0:
				if (n.JCa==null || n.JCa.length!=cats) {
					n.JCa = new double[cats];
					n.JCb = new double[cats];
				}
				for (int r=0; r<cats; r++) {
					e1 = Math.exp(-4.0/3.0*n.bl*seqs.rates[r]);
					n.JCa[r] = .25+.75*e1;
					n.JCb[r] = .25-.25*e1;
				}
				break;
			case 1:
				if (n.F81Aa==null || n.F81Aa.length!=cats) {
					n.F81Aa = new double[cats];
					n.F81Ab = new double[cats];
					n.F81Ca = new double[cats];
					n.F81Cb = new double[cats];
					n.F81Ga = new double[cats];
					n.F81Gb = new double[cats];
					n.F81Ta = new double[cats];
					n.F81Tb = new double[cats];
				}
				double beta = 1/(1-(param.pA*param.pA+param.pC*param.pC+param.pG*param.pG+param.pT*param.pT));
				for (int r=0; r<cats; r++) {
					e1 = Math.exp(-beta*n.bl*seqs.rates[r]);
					n.F81Aa[r] = param.pA+(1-param.pA)*e1;
					n.F81Ab[r] = param.pA*(1-e1);
					n.F81Ca[r] = param.pC+(1-param.pC)*e1;
					n.F81Cb[r] = param.pC*(1-e1);
					n.F81Ga[r] = param.pG+(1-param.pG)*e1;
					n.F81Gb[r] = param.pG*(1-e1);
					n.F81Ta[r] = param.pT+(1-param.pT)*e1;
					n.F81Tb[r] = param.pT*(1-e1);
				}
				break;
			case 2:
				if (n.K2Pa==null || n.K2Pa.length!=cats) {
					n.K2Pa = new double[cats];
					n.K2Pb = new double[cats];
					n.K2Pc = new double[cats];
				}
				for (int r=0; r<cats; r++) {
					t = n.bl*seqs.rates[r];
					e1 = Math.exp(-4*t/(param.k+2));
					e2 = Math.exp(-2*t*(param.k+1)/(param.k+2));
					n.K2Pa[r] = .25+.25*e1+.5*e2;
					n.K2Pb[r] = .25+.25*e1-.5*e2;
					n.K2Pc[r] = .25-.25*e1;
				}
				break;
			case 3:
				if (n.HKY85Aa==null || n.HKY85Aa.length!=cats) {
					n.HKY85Aa = new double[cats];
					n.HKY85Ab = new double[cats];
					n.HKY85Ac = new double[cats];
					n.HKY85Ca = new double[cats];
					n.HKY85Cb = new double[cats];
					n.HKY85Cc = new double[cats];
					n.HKY85Ga = new double[cats];
					n.HKY85Gb = new double[cats];
					n.HKY85Gc = new double[cats];
					n.HKY85Ta = new double[cats];
					n.HKY85Tb = new double[cats];
					n.HKY85Tc = new double[cats];
				}
				for (int r=0; r<cats; r++) {
					t = param.xbl*n.bl*seqs.rates[r];
					e1 = Math.exp(-t);
					// purine targets
					e2 = Math.exp(-t*param.aPU);
					n.HKY85Aa[r] = param.pA+param.pA*(1/param.pU-1)*e1+(param.pU-param.pA)/param.pU*e2;
					n.HKY85Ab[r] = param.pA+param.pA*(1/param.pU-1)*e1-param.pA/param.pU*e2;
					n.HKY85Ac[r] = param.pA*(1-e1);
					n.HKY85Ga[r] = param.pG+param.pG*(1/param.pU-1)*e1+(param.pU-param.pG)/param.pU*e2;
					n.HKY85Gb[r] = param.pG+param.pG*(1/param.pU-1)*e1-param.pG/param.pU*e2;
					n.HKY85Gc[r] = param.pG*(1-e1);
					// pyrimidine targets
					e2 = Math.exp(-t*param.aPY);
					n.HKY85Ca[r] = param.pC+param.pC*(1/param.pY-1)*e1+(param.pY-param.pC)/param.pY*e2;
					n.HKY85Cb[r] = param.pC+param.pC*(1/param.pY-1)*e1-param.pC/param.pY*e2;
					n.HKY85Cc[r] = param.pC*(1-e1);
					n.HKY85Ta[r] = param.pT+param.pT*(1/param.pY-1)*e1+(param.pY-param.pT)/param.pY*e2;
					n.HKY85Tb[r] = param.pT+param.pT*(1/param.pY-1)*e1-param.pT/param.pY*e2;
					n.HKY85Tc[r] = param.pT*(1-e1);
				}
				break;
		}
	}

	/**
	 * A node's cached vector covers its own branch, so n and all its ancestors are flagged.
	 */
	static void mark4Recalc(node n) {
		for (; n!=null; n=n.up) n.B = true;
	}

	static boolean isDesc(int i, int j, tree t) {
		for (; j>=0; j=t.nodes[j].a) if (j==i) return true;
		return false;
	}

	static boolean isDesc(node a, node b) {
		for (; b!=null; b=b.up) if (b==a) return true;
		return false;
	}

	static double recalcEntireTree(tree t) {
		for (int i=0; i<rt; i++) {
			updatePrecalc(t.nodes[i]);
			if (!t.nodes[i].ext) t.nodes[i].B = true;
		}
		return lnL.calclnL(t);
	}

	static void copyTree(node[] from, node[] to) {
		for (int i=0; i<=rt; i++) {
			node f = from[i], n = to[i];
			n.a = f.a;
			n.d1 = f.d1;
			n.d2 = f.d2;
			n.d3 = f.d3;
			n.bl = f.bl;
			n.ext = f.ext;
			n.B = f.B;
			n.con = f.con;
			n.LA = copyArray(f.LA, n.LA);
			n.LT = copyArray(f.LT, n.LT);
			n.LC = copyArray(f.LC, n.LC);
			n.LG = copyArray(f.LG, n.LG);
			n.JCa = copyArray(f.JCa, n.JCa);
			n.JCb = copyArray(f.JCb, n.JCb);
			n.K2Pa = copyArray(f.K2Pa, n.K2Pa);
			n.K2Pb = copyArray(f.K2Pb, n.K2Pb);
			n.K2Pc = copyArray(f.K2Pc, n.K2Pc);
			n.F81Aa = copyArray(f.F81Aa, n.F81Aa);
			n.F81Ab = copyArray(f.F81Ab, n.F81Ab);
			n.F81Ca = copyArray(f.F81Ca, n.F81Ca);
			n.F81Cb = copyArray(f.F81Cb, n.F81Cb);
			n.F81Ga = copyArray(f.F81Ga, n.F81Ga);
			n.F81Gb = copyArray(f.F81Gb, n.F81Gb);
			n.F81Ta = copyArray(f.F81Ta, n.F81Ta);
			n.F81Tb = copyArray(f.F81Tb, n.F81Tb);
			n.HKY85Aa = copyArray(f.HKY85Aa, n.HKY85Aa);
			n.HKY85Ab = copyArray(f.HKY85Ab, n.HKY85Ab);
			n.HKY85Ac = copyArray(f.HKY85Ac, n.HKY85Ac);
			n.HKY85Ca = copyArray(f.HKY85Ca, n.HKY85Ca);
			n.HKY85Cb = copyArray(f.HKY85Cb, n.HKY85Cb);
			n.HKY85Cc = copyArray(f.HKY85Cc, n.HKY85Cc);
			n.HKY85Ga = copyArray(f.HKY85Ga, n.HKY85Ga);
			n.HKY85Gb = copyArray(f.HKY85Gb, n.HKY85Gb);
			n.HKY85Gc = copyArray(f.HKY85Gc, n.HKY85Gc);
			n.HKY85Ta = copyArray(f.HKY85Ta, n.HKY85Ta);
			n.HKY85Tb = copyArray(f.HKY85Tb, n.HKY85Tb);
			n.HKY85Tc = copyArray(f.HKY85Tc, n.HKY85Tc);
		}
	}

	/**
	 * Copies from into to's own array, so the two trees never share one.
	 */
	static double[] copyArray(double[] from, double[] to) {
		if (from==null) return null;
		if (to==null || to.length!=from.length) to = new double[from.length];
		System.arraycopy(from, 0, to, 0, from.length);
		return to;
	}

	/**
	 * Random stepwise addition: three tips under the root, then each further tip joins a random
	 * branch through the next internal node.
	 */
	static void getRandomTree(tree t) {
		t.nodes = new node[rt+1];
		int[] order = new int[extNodes];
		for (int i=0; i<=rt; i++) {
			t.nodes[i] = new node();
			t.nodes[i].t = t;
			t.nodes[i].pos = i;
			t.nodes[i].ext = i<extNodes;
		}
		for (int i=0; i<extNodes; i++) {
			int j = (int)(Math.random()*(i+1));
			order[i] = order[j];
			order[j] = i;
		}
		node root = t.nodes[rt];
		root.d1 = order[0];
		root.d2 = order[1];
		root.d3 = order[2];
		t.nodes[order[0]].a = t.nodes[order[1]].a = t.nodes[order[2]].a = rt;
		for (int i=3; i<extNodes; i++) {
			int m = extNodes+i-3, x;
			// any placed node but the root
			do x = (int)(Math.random()*rt);
			while (t.nodes[x].a<0 || x>=m);
			node anc = t.nodes[t.nodes[x].a];
			if (anc.d1==x) anc.d1 = m;
			else if (anc.d2==x) anc.d2 = m;
			else anc.d3 = m;
			t.nodes[m].a = t.nodes[x].a;
			t.nodes[m].d1 = x;
			t.nodes[m].d2 = order[i];
			t.nodes[x].a = m;
			t.nodes[order[i]].a = m;
		}
		resetBrL(t);
		t.key = Math.random();
		setTreePointers(t);
	}

	/**
	 * Initial branch lengths: with estIbl, tips from quickOpt.brL and internal branches param.Ibl;
	 * otherwise param.Ibl everywhere.
	 */
	static void resetBrL(tree t) {
		for (int x=0; x<rt; x++) t.nodes[x].bl = (param.estIbl && x<extNodes) ? quickOpt.brL[x] : param.Ibl;
	}

	/**
	 * Moves the root across its daughter branches while one daughter holds more than half of the
	 * tips. The unrooted tree, its branch lengths and its score stay the same.
	 */
	static void recenter2(tree t) {
		node root = t.nodes[rt];
		int c;
		do {
			c = -1;
			if (countTips(root.d1,t)*2>extNodes) c = root.d1;
			else if (countTips(root.d2,t)*2>extNodes) c = root.d2;
			else if (countTips(root.d3,t)*2>extNodes) c = root.d3;
			if (c>=0) {
				brLopt.moveTargetTod1OLD(c, root);
				brLopt.swapOLD(c, t);
			}
		} while (c>=0);
		setTreePointers(t);
	}

	/**
	 * Newick string with the basal trichotomy: (A,B,C); with name:bl tips and (X,Y):bl groups.
	 */
	static String getStringTree(minTree mt) {
		return "("+getStringBranch(mt.root.d1)+","+getStringBranch(mt.root.d2)+","+getStringBranch(mt.root.d3)+");";
	}

	static String getStringBranch(minNode n) {
		if (n.name!=null) return n.name+":"+n.bl;
		return "("+getStringBranch(n.d1)+","+getStringBranch(n.d2)+"):"+n.bl;
	}

	static int countTips(int pos, tree t) {
		node n = t.nodes[pos];
		if (n.ext) return 1;
		return countTips(n.d1,t)+countTips(n.d2,t)+(n.d3<0 ? 0 : countTips(n.d3,t));
	}

	/**
	 * True when the best trees of the two populations share every split.
	 */
	static boolean compareTrees(pop p1, pop p2) {
		boolean[][] top1 = new boolean[intNodes-1][extNodes];
		boolean[][] top2 = new boolean[intNodes-1][extNodes];
		conPrune.markParts(p1.inds[sim.bestInd[p1.pos]].t.root, top1);
		conPrune.markParts(p2.inds[sim.bestInd[p2.pos]].t.root, top2);
		for (int i=0; i<intNodes-1; i++) {
			boolean found = false;
			for (int j=0; j<intNodes-1 && !found; j++)
				found = conPrune.compareNodesA(top1[i],top2[j]) || conPrune.compareNodesB(top1[i],top2[j]);
			if (!found) return false;
		}
		return true;
	}

	/**
	 * True when the index links form one tree of rt+1 nodes: the root at rt with three daughters,
	 * the tips at 0..extNodes-1, and every daughter pointing back at its ancestor.
	 */
	static boolean checkTree(tree t) {
		return checkBranch(t, rt, -1, new boolean[rt+1])==rt+1;
	}

	static int checkBranch(tree t, int i, int a, boolean[] seen) {
		if (i<0 || i>rt || seen[i]) return -2*rt;
		node n = t.nodes[i];
		if (n.a!=a || n.ext!=(i<extNodes) || (n.d3>=0)!=(i==rt)) return -2*rt;
		seen[i] = true;
		if (n.ext) return 1;
		return 1+checkBranch(t,n.d1,i,seen)+checkBranch(t,n.d2,i,seen)+(i==rt ? checkBranch(t,n.d3,i,seen) : 0);
	}

	static void setTreeCheckedFalse(tree t) {
		for (int i=0; i<=rt; i++) t.nodes[i].checked = false;
	}
}
