package gga;

/**
 * Compares the best tree of each population with the best trees of the others, and sets which
 * internal nodes of each tree are consensus regions. All state is static, sized by init() from
 * param.numbPops and the tree node counts.
 */
class conPrune {
	static tree conTree;
	static tree [] trees;
	static int numbFound;
	static int randPop;
	
	/**
	 * conInfo[p1][p2][n] is indexed by internal node pos minus extNodes. It holds the pos of the
	 * matching node in tree p2, the negated pos if the match is the complement split, or -1 if
	 * there is no match.
	 */
	static int [][][] conInfo; //contains consensus information between trees
	static int [] con1; //for porcessing
	static int [] con2; //for processing
	
	/*For speed sake, pre-declared small variables for package-wide use*/
	static int P;
	static int E;
	static int I;
	static double [] keys;
	static double rand;
	static double [] prevKeys;
	static double [][] conProb;
	
	/**
	 * tops[p][n][e] is true when leaf e lies below internal node n of tree p.
	 */
	static boolean [][][] tops; //contains a topology for each tree for use in finding common reigions of trees
	/**
	 * The extra slot at index P is for the shared all-population consensus tree.
	 */
	static boolean [] resetCon; //contains instructions on calculations
	
	static{
		conTree = new tree();
	}
	static void updateAllConInfo(){
		/*Function updates structure of contains consensus information between trees*/
		if(tops==null)
			init();
		
		//retrieving current trees
		for(int p = 0; p < P; p++)
			trees[p] = sim.pops[p].inds[sim.bestInd[p]].t;
		
		
		// This must run before keys is updated at the end, because a tree counts as changed only
		// while its key still differs from keys[p].
		resetAllConInfo(); //reset all comparisons that need to be reset
		/*reset required consensus flags and parts*/
		for(int p = 0; p < P; p++){
			if(keys[p] != trees[p].key){
				resetCon[p] = true;
				// The row is cleared first because markNode only ever sets true.
				resetTop(tops[p]);
				markParts(trees[p].root, tops[p]);
			}
			else
				resetCon[p] = false;
			
			resetCon[P] = false; //for population trees
		}
		
		/*update consensus information*/
		for(int p1 = 0; p1 < P; p1++){
			for(int p2 = p1 + 1; p2 < P; p2++){
				if(keys[p1] != trees[p1].key || keys[p2] != trees[p2].key){
					// Clearing the checked flags on tree p2 lets each of its nodes be matched at
					// most once in this comparison.
					tree.setTreeCheckedFalse(trees[p2]);
					numbFound = 0;
					con1 = conInfo[p1][p2];
					con2 = conInfo[p2][p1];
					compareAllNodes(trees[p1].root, trees[p2].root, tops[p1], tops[p2]);
					sim.pops[p1].conRegions[p2] = numbFound;
					sim.pops[p2].conRegions[p1] = numbFound;
				}
			}
		}
		
		sim.avgCons = getAvgCon(); //determine and store average pupulation consensus number
		sim.SDCons = getSDCon(); //determine and store standard deviation of consensus number
		
		/*update functions' private memory of population trees*/
		for(int p = 0; p < P; p++){
			// This runs last so every comparison above saw the old keys.
			prevKeys[p] = keys[p];
			keys[p] = trees[p].key;
		}
	}
	static void prepareConsensus(int G){
		/*Function prepares underlying PIGA consensus structure for running gGlob*/
		
		switch(param.popTalk){
			case 0:
				/*choose other population for consensus randomly -- each cycle*/
				for(int p = 0; p < P; p++){
					// P must be at least 2, or no other population exists and this loop never
					// ends.
					do{
						randPop = (int)(Math.random()*P);
					}while(randPop == p);
					
					trees[p].conTree = trees[randPop];
				}
			break;
			case 1:
				/*choose lower population for consensus -- each cycle*/
				for(int p = 0; p < P; p++)
					trees[p].conTree = trees[(p + 1) % P];
			break;
			case 2:
				/*alternate between choosing higher and lower populations 
				 * for consensus -- every conPruneAlt cycles*/
				for(int p = 0; p < P; p++){
					// With conPruneAlt 5, generations 0-4 use p-1 and 5-9 use p+1, then the
					// pattern repeats. Adding P keeps (p-1) from going negative.
					if(G%(2*param.conPruneAlt) > param.conPruneAlt - 1)
						trees[p].conTree = trees[(p + 1) % P];
					else
						trees[p].conTree = trees[(p + P - 1) % P];
				}
			break;
			/*special: calculate consensus over all populations*/
			case 3:
			case 4:
			case 5:
				/*All populations get the same consensus tree*/
				for(int p = 0; p < P; p++){
					trees[p].conTree = conTree;
				}
			break;
		}
		
		/*Set consensus regions in individual population trees*/
		if(param.popTalk < 3){
			// A population whose source tree changed must recompute its regions even if its own
			// tree did not.
			for(int i = 0; i < P; i++)//checking to see which populations to react to
				if(resetCon[trees[i].conTree.Pop])
					resetCon[i]=true;
			
			for(int p = 0; p < P; p++)
				if(resetCon[p])
					/*sets consensus regions in A trees*/
					setConRegions(trees[p].root, conInfo[p][trees[p].conTree.Pop]);
		}
		else if(param.popTalk >= 3){
			for(int i = 0; i < P; i++)
				/*checking to see if consensus needs to be reapplied*/
				if(resetCon[i]){
					resetCon[P]=true;
					break; //break the loop
				}
				
			// Any changed tree alters every population's probabilities, so all populations are
			// recomputed.
			if(resetCon[P]){ //population trees were consensused -- need to update prob values
				for(int p = 0; p < P; p++){
					resetCon[p]=true;
					/*set the consensus probabilities for each node*/
					for(int i = 0; i < I-1; i++){
						conProb[p][i] = getProbCon(p,i);
					}
					
					setGroupConRegions(trees[p].root,p);
				}
			}
		}
	}
	/**
	 * The diagonal conInfo[p][p] is never filled by the comparisons and stays -1. The count
	 * therefore starts at 1 for the population itself. Example: P=4 and the clade is shared with 2
	 * others, giving 3/4 = 0.75. The range is 1/P to 1.
	 */
	static double getProbCon (int p, int n){
		/*Function calculates the probability of having a certain part in 
		 * consensus given the population size.  p[n]row=clade, col=p[n]pop
		 */
		int sum = 1;
		/*Calculate how many extra axes have consensus*/
		for(int x = 0; x < P; x++)
			if(conInfo[p][x][n]!=-1)
				sum++;
			
		/*return the probability of a clade (bifur part) being(retaining) in 
		 * consensus during a single cycle */
		return (double)sum/P;
	}
	/**
	 * con of -1 means the node is in no region. A node that is not shared inherits its parent's
	 * region. A shared internal node starts its own region.
	 */
	static void setConRegions(node n, int [] conInfo){
		/*Function marks consensus nodes in the tree.*/
		
		if(n == n.t.root){
			setConRegions(n.dn1, conInfo);
			setConRegions(n.dn2, conInfo);
			setConRegions(n.dn3, conInfo);
		}
		else{
			if(n.ext){
				n.con = n.up.con;
			}
			else{
				/*if n reacts to consensus*/
				if(conInfo[n.pos-tree.extNodes]== -1 && n.up.con == -1)
					n.con = -1;
				else if(conInfo[n.pos-tree.extNodes]== -1)
					n.con = n.up.con;
				else{
					n.con = n.pos;
					n.corresponding = conInfo[n.pos-tree.extNodes];
				}
				
				setConRegions(n.dn1, conInfo);
				setConRegions(n.dn2, conInfo);
			}
		}
	}
	static void setGroupConRegions(node n, int p){
		/*Function marks consensus nodes in the tree.*/
		
		if(n == n.t.root){
			setGroupConRegions(n.dn1, p);
			setGroupConRegions(n.dn2, p);
			setGroupConRegions(n.dn3, p);
		}
		else{
			if(n.ext){
				n.con = n.up.con;
			}
			else{
				/*conditions determine if nodes/axes react to consensus*/
				rand = Math.random();
				// Mode 3 keeps only clades found in all populations. Mode 4 keeps clades found in
				// more than half. Mode 5 turns the probability back into the share of other
				// populations, for example (0.75*4-1)/3 = 0.67, and keeps the clade when that
				// share is at least rand.
				if(((param.popTalk==3 && conProb[p][n.pos - E] < 1.0) &&
						n.up.con == -1) 
						|| ((param.popTalk==4 && conProb[p][n.pos - E] <= 0.5) &&
						n.up.con == -1) 
						|| ((param.popTalk==5 && 
								(conProb[p][n.pos - E]*param.numbPops - 1)/(param.numbPops - 1) < rand) &&
						n.up.con == -1) )
					n.con = -1;
				else if((param.popTalk==3 && conProb[p][n.pos - E] < 1.0) ||
						(param.popTalk==4 && conProb[p][n.pos - E] <= 0.5) || 
						(param.popTalk==5 && (conProb[p][n.pos - E]*param.numbPops - 1)/(param.numbPops - 1) < rand) )
					n.con = n.up.con;
				else{
					n.con = n.pos;
					// Group regions have no single counterpart node, so this is -1.
					n.corresponding = -1;
				}
				
				setGroupConRegions(n.dn1, p);
				setGroupConRegions(n.dn2, p);
			}
		}
	}
	static void compareAllNodes(node root1, node root2, boolean [][] tp1,
			boolean [][] tp2){
		
		lookForNode(root1.dn1,root2,tp1,tp2);
		lookForNode(root1.dn2,root2,tp1,tp2);
		lookForNode(root1.dn3,root2,tp1,tp2);
	}
	static void lookForNode(node n1, node root2, boolean [][] tp1, boolean [][] tp2){
		/*Function looks for consensus parts between a tree with extra parts (n1)
		 * and a tree with no extra parts (n2)*/
		
		if(n1.ext)return;
		
		if(compareNodes(n1,root2.dn1, tp1[n1.pos - tree.extNodes], tp2)||
				compareNodes(n1,root2.dn2, tp1[n1.pos - tree.extNodes], tp2)||
				compareNodes(n1,root2.dn3, tp1[n1.pos - tree.extNodes], tp2)){
			numbFound++;
		}
		
		lookForNode(n1.dn1,root2, tp1, tp2);
		lookForNode(n1.dn2,root2, tp1, tp2);
	}
	static boolean compareNodes(node n1, node n2, boolean [] tp1, boolean [][] tp2) {	
		if(n2.ext)return false;
		
		// An identical leaf set is a direct match.
		if((!n2.checked) && compareNodesA(tp1,tp2[n2.pos-tree.extNodes])){ //if part found
			con1[n1.pos-tree.extNodes]=n2.pos;
			con2[n2.pos-tree.extNodes]=n1.pos;
			n2.checked = true;
			return true;
		}
		else if((!n2.checked) && compareNodesB(tp1,tp2[n2.pos-tree.extNodes])){ //if part found
			con1[n1.pos-tree.extNodes]=-n2.pos;
			con2[n2.pos-tree.extNodes]=-n1.pos;
			n2.checked = true;
			return true;
		}
		else 
			return (compareNodes(n1,n2.dn1,tp1,tp2)||compareNodes(n1,n2.dn2,tp1,tp2));
	}
	static boolean compareNodesA(boolean [] tp1, boolean [] tp2){
		/*Function compares two boolean topologies*/
		
		int e;
		for(e = 0; e < tree.extNodes; e++){
			if(tp1[e]!=tp2[e])
				return false;
		}
		return true;
	}
	static boolean compareNodesB(boolean [] tp1, boolean [] tp2){
		/*Function compares two boolean topologies*/
		
		int e;
		for(e = 0; e < tree.extNodes; e++){
			if(tp1[e]==tp2[e])
				return false;
		}
		return true;
	}
	static void init(){
		/*Creates space for private conPrune variables*/
		
		P = param.numbPops; //so we don't access param class so much
		E = tree.extNodes;
		I = tree.intNodes;
		conTree.Pop = P; //special meaning -> population for population consensus tree
		keys = new double [P];
		resetCon = new boolean [P+1]; //extra one for population consensus
		/*make sure all consensus is reset at first*/
		for(int i = 0; i < P+1; i++)
			resetCon[i] = true;
		
		prevKeys = new double [P];
		conProb = new double[P][tree.intNodes];
	    for(int i = 0; i < P; i++){
	    /*set the private key values to different random values at first*/
			keys[i] = Math.random();
			prevKeys[i] = Math.random();
	    }
	    trees = new tree [P];
	    tops = new boolean [P][I-1][E];
	    conInfo = new int[P][P][I-1];
	}
	static void resetTop(boolean [][] top){
		/*Function resets topology.*/
		
		for(int i = 0; i < tree.intNodes-1; i++)
			for(int e = 0; e < tree.extNodes; e++)
				top[i][e] = false;
	}
	static void resetAllConInfo(){
		/*Resets all comparisons that need to be reset*/
		
		for(int p = 0; p < P; p++){
			for(int i = 0; i < P; i++){
				if(keys[p] != trees[p].key ||
						keys[i] != trees[i].key){
					for(int n = 0; n < I-1; n++)
						conInfo[p][i][n] = -1;
				}
			}
		}
	}
	static void markParts(node root, boolean [][] top){
		
		markPartsNodes(root.dn1, top);
		markPartsNodes(root.dn2, top);
		markPartsNodes(root.dn3, top);
	}
	static void markPartsNodes(node n, boolean [][] top){
		/*Sets the topology of a tree*/
		
		if(n.ext)return;
		
		markNode(n,top[n.pos-tree.extNodes]);
		markPartsNodes(n.dn1, top);
		markPartsNodes(n.dn2, top);
	}
	
	static void markNode(node n, boolean [] top){
		/*Function marks binary partitions in topology*/
		
		if(n.dn1.ext) top[n.dn1.pos] = true;
		else markNode(n.dn1,top);
		if(n.dn2.ext) top[n.dn2.pos] = true;
		else markNode(n.dn2,top);
	}
	static double getAvgCon(){
		/*returns average consensus numbers from a population class*/
		
		double count = 0;
		double total = 0;
		if(sim.pops[0].conRegions == null)return -1; //no runs yet
		
		for(int i = 0; i < param.numbPops; i++)
			for(int j = i+1; j <  param.numbPops; j++){
				total += sim.pops[i].conRegions[j];
				count++;
			}
		// With a single population there are no pairs, and this is 0/0, which gives NaN.
		return total/count;
	}
	static double getSDCon(){
		/*returns standard deviation of consensus number from a 
		 * population class*/
		
		double sumDiffSquared = 0;
		double count = 0;
		double avg = getAvgCon();
		double total = 0;
		if(sim.pops[0].conRegions == null)return -1;
		
		for(int i = 0; i < param.numbPops; i++)
			for(int j = i+1; j <  param.numbPops; j++){
				sumDiffSquared += Math.pow((sim.pops[i].conRegions[j] - avg),2);
				count++;
			}
		
		// This is the sample deviation (count-1). With two populations there is only one pair, and
		// it divides 0 by 0.
		return Math.sqrt(sumDiffSquared/(count-1));
	}
	static void updateConReport(){
		/*Updates GUI consensus data*/
		
		if(sim.pops[0].conRegions == null)return;
		
		for(int i = 0; i < param.numbPops; i++)
			for(int j = 0; j <  param.numbPops; j++)
				gRun.cons[i][j].setText(""+ sim.pops[i].conRegions[j]);
	}
}
