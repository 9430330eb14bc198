package gga;

class ind {

	// an individual can be a tree, and a few other properties
	tree t;
	double score;
	int mutType = 0;
	double gamma = 0;
	boolean avail = true;

	// initalize
	static void init(ind i, int popID)
	{
		i.t = new tree();
		i.t.Pop = popID;
		
		// random starting tree
		if (param.startingTree == 0)
		{
			tree.getRandomTree(i.t);

			// intialize the conditonal vectors
			for (int n = tree.extNodes; n < tree.rt; n++){
				i.t.nodes[n].LA = new double[seqs.Npats];
				i.t.nodes[n].LT = new double[seqs.Npats];
				i.t.nodes[n].LC = new double[seqs.Npats];
				i.t.nodes[n].LG = new double[seqs.Npats];
				i.t.nodes[n].B = true;
			}
		}
		
		// NJ starting tree
		else if (param.startingTree == 1)
		{
			NJ.getNJtree(i.t,popID);
			if (param.estIbl){
				// External branches take their lengths from quickOpt.brL, and internal ones get
				// param.Ibl.
				for (int x = 0; x < tree.extNodes; x++) i.t.nodes[x].bl = quickOpt.brL[x]; 
				for (int x = tree.extNodes; x < tree.rt; x++) i.t.nodes[x].bl = param.Ibl; 
			}
			else{
				for (int x = 0; x < tree.rt; x++) i.t.nodes[x].bl = param.Ibl;
			}
		}
		
		// initalize other tree and its score
		tree.recenter2(i.t);
		if (param.ratchet) ratchet.resetEqual();
		i.score = tree.recalcEntireTree(i.t);
		i.t.modified = false;
		i.t.conRegions = 0;
	}

	// copy individual
	static void copyInd(ind io, ind ic)
	{
		ic.t = new tree();
		// The random tree only supplies node objects. copyTree overwrites them, and
		// setTreePointers must relink them afterwards.
		tree.getRandomTree(ic.t);

		// initalize the conditional vectos
		for (int n = tree.extNodes; n < tree.rt; n++){
			ic.t.nodes[n].LA = new double[seqs.Npats];
			ic.t.nodes[n].LT = new double[seqs.Npats];
			ic.t.nodes[n].LC = new double[seqs.Npats];
			ic.t.nodes[n].LG = new double[seqs.Npats];
			ic.t.nodes[n].B = true;
		}
	
		// copy the tree for the new individual
		tree.copyTree(io.t.nodes, ic.t.nodes);
		tree.setTreePointers(ic.t);
		ic.t.key = io.t.key;
		ic.t.modified = io.t.modified;
		
		// recalculate the likelihood score
		tree.recenter2(ic.t);
		// The score is recomputed, not copied from io.
		ic.score = tree.recalcEntireTree(ic.t);
		ic.t.modified = false;
		ic.t.conRegions = 0;
	
	}
}
