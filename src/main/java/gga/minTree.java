package gga;

class minTree {

	minNode root;
	minTree nextTree;
	minTree prevTree;
	String stringTree;
	double score;
	int rank;
	String info;



	/**
	 * The root is built with three daughters and no parent.
	 */
	static minTree convert2MinTree(tree t,double score) {
		node nodes[] = t.nodes;
		node root=nodes[t.rt];

		minTree mt=new minTree();
		mt.root=new minNode();
		mt.root.n=t.rt;
		mt.score=score;
		minNode mtRoot=mt.root;

		//Set up daughter nodes, parent is null
		mtRoot.d1 = new minNode();
		mtRoot.d1.a=mtRoot;
		mtRoot.d1.n=root.d1;

		mtRoot.d2 = new minNode();
		mtRoot.d2.a=mtRoot;
		mtRoot.d2.n=root.d2;

		mtRoot.d3 = new minNode();
		mtRoot.d3.a=mtRoot;
		mtRoot.d3.n=root.d3;

		convertBranch(mtRoot,mtRoot.d1,root.d1,t);
		convertBranch(mtRoot,mtRoot.d2,root.d2,t);
		convertBranch(mtRoot,mtRoot.d3,root.d3,t);
		return mt;
	}



	static void convertBranch(minNode a ,minNode mn, int n,tree t) {
		node [] nodes = t.nodes;
		mn.n=n;
		mn.bl=nodes[n].bl;
		mn.a=a;
		// Internal nodes get two daughters. Tips stop the recursion and take a name.
		if (!nodes[n].ext) {
			mn.d1 = new minNode();
			mn.d2 = new minNode();
			convertBranch(mn,mn.d1,nodes[n].d1,t);
			convertBranch(mn,mn.d2,nodes[n].d2,t);
		}
		else {
		 	int adjn=n;
			// adjn skips excluded sequences so the tip maps into the full names list; the bound
			// grows with adjn, so excluded sequences after the first are skipped too. For example,
			// with inclSeqs {false, false, true} and n = 0, adjn = 2.
			for (int i=0;i<adjn+1;i++){
				if (!param.inclSeqs[i]) adjn++;
			}
			mn.name=param.names[adjn];
		}

	}

	static void sortMinTrees() {
		// Runs maxRank² steps around the list, swapping each adjacent pair whose later tree scores
		// higher, so higher scores move toward rank 1.
		for (int i=0;i<Math.pow(gTree.getMaxRank(),2);i++) {
			if (gTree.currmt.score<gTree.currmt.nextTree.score) {
				// A pair whose next tree has rank 1 is never swapped, which keeps the head of the
				// list fixed. The surrounding trees must be non-null.
				if (gTree.currmt.nextTree.rank!=1){
					minTree a=gTree.currmt.prevTree;
					minTree b=gTree.currmt;
					minTree c=gTree.currmt.nextTree;
					minTree d=gTree.currmt.nextTree.nextTree;
					a.nextTree=c;
					b.prevTree=c;
					b.nextTree=d;
					c.prevTree=a;
					c.nextTree=b;
					d.prevTree=b;
					// Ranks are exchanged so rank follows position.
					int tempRank=b.rank;
					b.rank=c.rank;
					c.rank=tempRank;
				}
			}
			gTree.currmt=gTree.currmt.nextTree;
		}
	}


}
