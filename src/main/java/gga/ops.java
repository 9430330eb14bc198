/*
 * Mutates trees with random moves and rebuilds a population between generations by selection. Each
 * move picks nodes, rewrites their parent index a and child slots d1, d2 and d3, calls
 * tree.setTreePointers, and marks changed nodes with tree.mark4Recalc. Each move returns a code
 * from 1 to 6 naming it, or -1 when RCM refuses. When a tree's key equals conPrune.keys for its
 * population, TXS, SPR, STS and NNI draw only moves whose allow and con flags are both set, then
 * clear the allow flag and count down population.remain. All methods share static scratch fields,
 * so calls must not overlap.
 */
package gga;

class ops {

   /**
    * Seeded from Math.random, so its gamma draws differ from run to run; the other random choices
    * here call Math.random directly.
    */
   static rng generator = new rng( (long) (Math.random() * 5000) );

   /**
    * Selection output: winners[i] is the individual whose tree ends up in slot i; rankSel and
    * tourSel each allocate a fresh array.
    */
   static int[] winners;
   static int[] ranks;
   static double[] probs;
   static double rankStep;
   static pop tempPop;
   /**
    * Scratch shared by every method; idx1 and idx2 keep the last move's nodes until the next call
    * overwrites them.
    */
   static int pick1, pick2, tempIndex, tempIndexA, tempIndexB;
   static int countNum0, countNum0a, countNum0b, countNum0c, countDen0, countNum1, countNum1a;
   static double tempLChange, tempSum, tempScore, randNumb;
   static int count, idx1, idx2, anc1, anc2, childA, childB, spare1, spare2, spare3;

   static int BLM(tree t) {

      // With estIbl only internal nodes are scaled: extNodes + floor(r*(intNodes-1)) lies from
      // extNodes to extNodes+intNodes-2. Otherwise the index runs from 0 to rt-2.
      if( param.estIbl )
	 idx1 = (int) (tree.extNodes + Math.random()*(tree.intNodes-1));
      else
	 idx1 = (int) (Math.random()*(tree.rt-1));

      // scale the branch length by a gamma draw restricted to [0.5, 2.0]
      do 
	 tempLChange = generator.nextGamma(param.blgama, param.blgamb, param.blgaml); 
      while( tempLChange < 0.5 || tempLChange > 2.0 );
      // A length of 0.1 ends between 0.05 and 0.2.
      t.nodes[idx1].bl *= tempLChange;
      tree.updatePrecalc( t.nodes[idx1] );
      tree.mark4Recalc( t.nodes[idx1] );
      return 1;

   }

   static int TXS(pop population, tree t) {

      // The draw repeats until an allowed, conforming pair turns up, so at least one must remain.
      // Both orders are cleared and remain[2] drops by 2, because swapping i with j is the same
      // move as j with i.
      if( t.key == conPrune.keys[population.pos] ) {
	 do { 
	    idx1 = (int) (Math.random()*tree.extNodes);
	    idx2 = (int) (Math.random()*tree.extNodes);
	 } while( !population.allowTXS[idx1][idx2] || !population.conTXS[idx1][idx2] );
	 population.allowTXS[idx1][idx2] = false;
	 population.allowTXS[idx2][idx1] = false;
	 population.remain[2] -= 2;
      }
      else {
	 do {
	    idx1 = (int) (Math.random()*tree.extNodes);
	    idx2 = (int) (Math.random()*tree.extNodes);
	 } while( idx1 == idx2 );
      }

      anc1 = t.nodes[idx1].a;
      anc2 = t.nodes[idx2].a;

      // Swap the tips' parent indices, then put each tip into the other's old child slot; the d3
      // fallback covers a parent with three children.
      t.nodes[idx1].a = anc2;
      t.nodes[idx2].a = anc1;

      if( t.nodes[anc1].d1 == idx1 )
	 t.nodes[anc1].d1 = idx2;
      else if( t.nodes[anc1].d2 == idx1 )
	 t.nodes[anc1].d2 = idx2;
      else
	 t.nodes[anc1].d3 = idx2;

      // If both tips share one parent, this rewrite turns the slot back, so the topology is
      // unchanged.
      if( t.nodes[anc2].d1 == idx2 )
	 t.nodes[anc2].d1 = idx1;
      else if( t.nodes[anc2].d2 == idx2 )
	 t.nodes[anc2].d2 = idx1;
      else
	 t.nodes[anc2].d3 = idx1;

      // Runs before the .up reads below, which mark both tips' new parents.
      tree.setTreePointers( t );
      tree.mark4Recalc( t.nodes[idx1].up );
      tree.mark4Recalc( t.nodes[idx2].up );
      return 2;

   }

   static int SPR(pop population, tree t) {

      // allowSPR is keyed by the ordered pair (moved node, target), so only one entry is cleared
      // and remain[3] drops by one.
      if( t.key == conPrune.keys[population.pos] ) {
	 do {
	    childB = (int) (Math.random()*tree.rt);
	    idx2 = (int) (Math.random()*tree.rt);
	 } while( !population.allowSPR[childB][idx2] || !population.conSPR[childB][idx2] );
	 population.allowSPR[childB][idx2] = false;
	 population.remain[3]--;
      }
      else {
	 // childB is the subtree to move and idx2 the node it is regrafted above. Rejected: idx2 is
	 // childB's parent, childB hangs from the root, idx2 is childB or its sibling, or
	 // tree.isDesc(childB, idx2, t) holds.
	 do {
	    childB = (int) (Math.random()*tree.rt);
	    idx2 = (int) (Math.random()*tree.rt);
	 } while( 
	       idx2 == t.nodes[childB].a ||
	       t.nodes[childB].a == tree.rt || 
	       idx2 == t.nodes[t.nodes[childB].a].d1 || 
	       idx2 == t.nodes[t.nodes[childB].a].d2   ||
	       tree.isDesc( childB,idx2,t )
	       );
      }

      // idx1, childB's parent, travels with childB; childA, the sibling left behind, takes idx1's
      // place under anc1.
      idx1 = t.nodes[childB].a;
      anc1 = t.nodes[idx1].a;
      if( t.nodes[idx1].d1 == childB )
	 childA = t.nodes[idx1].d2;
      else
	 childA = t.nodes[idx1].d1;
      anc2 = t.nodes[idx2].a;
      t.nodes[childA].a = anc1;
      t.nodes[idx1].a = anc2;
      t.nodes[idx2].a = idx1;

      // childA absorbs idx1's edge, and idx2's edge is split between idx2 and idx1. For example
      // idx1 0.2, childA 0.3 and idx2 0.4 give childA 0.5, idx2 0.2 and idx1 0.2. With estIbl,
      // tips (index below extNodes) keep their lengths.
      if( !param.estIbl || childA >= tree.extNodes )
	 t.nodes[childA].bl += t.nodes[idx1].bl;
      if( !param.estIbl || idx2 >= tree.extNodes )
	 t.nodes[idx2].bl /= 2.0;
      // Must follow the halving above, or idx1 would receive the whole edge.
      if( !param.estIbl || idx1 >= tree.extNodes )
	 t.nodes[idx1].bl = t.nodes[idx2].bl;

      // The slot of idx1 that held childA now holds idx2.
      if( t.nodes[idx1].d1 == childA )
	 t.nodes[idx1].d1 = idx2;
      else 
	 t.nodes[idx1].d2 = idx2;
      if( t.nodes[anc1].d1 == idx1 )
	 t.nodes[anc1].d1 = childA;
      else if( t.nodes[anc1].d2 == idx1 )
	 t.nodes[anc1].d2 = childA;
      else
	 t.nodes[anc1].d3 = childA;
      if( t.nodes[anc2].d1 == idx2 )
	 t.nodes[anc2].d1 = idx1;
      else if( t.nodes[anc2].d2 == idx2 )
	 t.nodes[anc2].d2 = idx1;
      else
	 t.nodes[anc2].d3 = idx1;

      tree.setTreePointers( t );
      // Uses the same estIbl rule as the length edits, so precalc is refreshed only for nodes
      // whose lengths changed.
      if( !param.estIbl || idx2 >= tree.extNodes )
	 tree.updatePrecalc( t.nodes[idx2] );
      if( !param.estIbl || idx1 >= tree.extNodes )
	 tree.updatePrecalc( t.nodes[idx1] ); 
      tree.mark4Recalc( t.nodes[idx2] );
      if( !param.estIbl || childA >= tree.extNodes )
	 tree.updatePrecalc( t.nodes[childA] );
      tree.mark4Recalc( t.nodes[childA] );
      return 3;

   }

   static int STS(pop population, tree t) {

      // Same constrained pattern as TXS, with remain[4] dropping by 2 for each unordered pair.
      if( t.key == conPrune.keys[population.pos] ) {
	 do {
	    idx1 = (int) (Math.random()*tree.extNodes);
	    idx2 = (int) (Math.random()*tree.extNodes);
	 } while( !population.allowSTS[idx1][idx2] || !population.conSTS[idx1][idx2] );
	 population.allowSTS[idx1][idx2] = false;
	 population.allowSTS[idx2][idx1] = false;
	 population.remain[4] -= 2;
      }
      else {
	 // Rejects tips with one shared parent, a parent that is the root, parents with a shared
	 // grandparent (swapping siblings changes nothing), or parents where either tree.isDesc test
	 // holds.
	 do {
	    idx1 = (int) (Math.random()*tree.extNodes);
	    idx2 = (int) (Math.random()*tree.extNodes);
	 } while( t.nodes[idx1].a == t.nodes[idx2].a   ||   
	       t.nodes[idx1].a == tree.rt              ||
	       t.nodes[idx2].a == tree.rt              ||
	       t.nodes[t.nodes[idx1].a].a == t.nodes[t.nodes[idx2].a].a         ||
	       tree.isDesc( t.nodes[idx1].a, t.nodes[idx2].a, t )   ||
	       tree.isDesc( t.nodes[idx2].a, t.nodes[idx1].a, t )
	       );
      }

      // swap the subtrees rooted at the parents of the chosen tips
      idx1 = t.nodes[idx1].a;
      idx2 = t.nodes[idx2].a;

      // Same swap as in TXS, applied to the two parents, so whole subtrees change places.
      anc1 = t.nodes[idx1].a;
      anc2 = t.nodes[idx2].a;

      t.nodes[idx1].a = anc2;
      t.nodes[idx2].a = anc1;

      if( t.nodes[anc1].d1 == idx1 )
	 t.nodes[anc1].d1 = idx2;
      else if( t.nodes[anc1].d2 == idx1 )
	 t.nodes[anc1].d2 = idx2;
      else
	 t.nodes[anc1].d3 = idx2;

      if( t.nodes[anc2].d1 == idx2 )
	 t.nodes[anc2].d1 = idx1;
      else if( t.nodes[anc2].d2 == idx2 )
	 t.nodes[anc2].d2 = idx1;
      else
	 t.nodes[anc2].d3 = idx1;

      tree.setTreePointers( t );
      tree.mark4Recalc( t.nodes[idx1].up );
      tree.mark4Recalc( t.nodes[idx2].up );
      return 4;

   }
   static int NNI(pop population, tree t) {

      // idx1 = extNodes + floor(r*(extNodes-3)) runs from extNodes to 2*extNodes-4; with 6 tips
      // that is 6 to 8. Unconstrained draws skip nodes whose two children are both tips, since
      // there is no internal child edge to swap across.
      if( t.key != conPrune.keys[population.pos] ) {  
	 do 
	    idx1 = (int) (tree.extNodes + Math.random()*(tree.extNodes-3)); 
	 while( t.nodes[idx1].dn1.ext && t.nodes[idx1].dn2.ext ); 
      }
      else {
	 // Retries until direction 1 or direction 2 is still allowed and conforming at offset
	 // idx1-extNodes; remain[5] drops once per move.
	 do 
	    idx1 = (int) (tree.extNodes + Math.random()*(tree.extNodes-3)); 
	 while( (!population.allowNNI1[idx1-tree.extNodes] || !population.conNNI1[idx1-tree.extNodes]) && (!population.allowNNI2[idx1-tree.extNodes] || !population.conNNI2[idx1-tree.extNodes]) ); 
	 population.remain[5]--;
      }

      // Direction 1 swaps across the d1 child and direction 2 across d2; when one child is a tip
      // the other must be idx2.
      if( t.nodes[t.nodes[idx1].d2].ext ) {
	 idx2 = t.nodes[idx1].d1;
	 childA = t.nodes[idx1].d2;
	 if( t.key == conPrune.keys[population.pos] )
	    population.allowNNI1[idx1-tree.extNodes] = false;
      }
      else if( t.nodes[t.nodes[idx1].d1].ext ) {
	 idx2 = t.nodes[idx1].d2;
	 childA = t.nodes[idx1].d1;
	 if( t.key == conPrune.keys[population.pos] )
	    population.allowNNI2[idx1-tree.extNodes] = false;
      }
      else {
	 // Under the consensus constraint only a direction still allowed and conforming is drawn.
	 boolean con = t.key == conPrune.keys[population.pos];
	 boolean ok1 = !con || population.allowNNI1[idx1-tree.extNodes] && population.conNNI1[idx1-tree.extNodes];
	 boolean ok2 = !con || population.allowNNI2[idx1-tree.extNodes] && population.conNNI2[idx1-tree.extNodes];
	 // Unconstrained, con is false so both directions pass and a coin flip chooses; if only
	 // direction 2 passes, the else branch runs.
	 if( ok1 && (!ok2 || Math.random() < 0.5) ) {
	    idx2 = t.nodes[idx1].d1;
	    childA = t.nodes[idx1].d2;
	    if( t.key == conPrune.keys[population.pos] )
	       population.allowNNI1[idx1-tree.extNodes] = false;
	 }
	 else {
	    idx2 = t.nodes[idx1].d2;
	    childA = t.nodes[idx1].d1;
	    if( t.key == conPrune.keys[population.pos] )
	       population.allowNNI2[idx1-tree.extNodes] = false;
	 }
      }
      // childB, one of idx2's children, trades places with childA, idx2's sibling.
      if( Math.random() < 0.5 )
	 childB = t.nodes[idx2].d1;
      else
	 childB = t.nodes[idx2].d2;

      // The four cases cover which slot holds childA in idx1 and childB in idx2; each writes the
      // other node into that slot.
      if( t.nodes[idx1].d1 == childA && t.nodes[idx2].d1 == childB ) {
	 t.nodes[idx1].d1 = childB;
	 t.nodes[idx2].d1 = childA;
      }
      else if( t.nodes[idx1].d2 == childA && t.nodes[idx2].d1 == childB ) {
	 t.nodes[idx1].d2 = childB;
	 t.nodes[idx2].d1 = childA;
      }
      else if( t.nodes[idx1].d1 == childA && t.nodes[idx2].d2 == childB ) {
	 t.nodes[idx1].d1 = childB;
	 t.nodes[idx2].d2 = childA;
      }
      else if( t.nodes[idx1].d2 == childA && t.nodes[idx2].d2 == childB ) {
	 t.nodes[idx1].d2 = childB;
	 t.nodes[idx2].d2 = childA;
      }
      else
	 System.out.println( "HACK UNSUCCESSFUL!" );

      if( childA < 0 || childA > tree.rt || childB < 0 || childB > tree.rt ) 
	 System.out.println( ""+childA+" "+childB );
      // Parent indices follow the slot changes before the pointers are rebuilt.
      t.nodes[childA].a = idx2;
      t.nodes[childB].a = idx1;

      tree.setTreePointers( t );
      tree.mark4Recalc( t.nodes[childA].up );
      return 5;

   }

   static int RCM( tree t1, tree t2, node node1, node node2 ) {

      // Returns -1 with no change when either node hangs directly from its root.
      if( node1.up == t1.root || node2.up == t2.root ) {
	 System.out.println( "ARGGG" );
	 return -1;
      }

      int countCheck1, countCheck2;

      countCheck1 = tree.countTips( node1.pos, t1 );
      countCheck2 = tree.countTips( node2.pos, t2 );

      // Equal tip counts give equal node counts in subtrees with two children per internal node,
      // so each array slot given away gets one back.
      if( countCheck1 != countCheck2 ) {
	 System.out.println( "ARG!" );
	 return -1;
      }


      // checked marks t2 indices already scanned; since every j passed is marked, the k-th
      // matching index in t1 is paired with the k-th in t2.
      boolean checked[] = new boolean[tree.rt];
      for( int i=0;i<tree.rt;i++ )
	 checked[i] = false;

      node temp = null;

      // exchange the node objects of both subtrees between the two node arrays
      for( int i=0;i<tree.rt;i++ )
	 if( tree.isDesc( node1, t1.nodes[i] ) ) {
	    System.out.print( "i:"+i );
	    for( int j=0;j<tree.rt;j++ ) {
	       if( !checked[j] && tree.isDesc( node2, t2.nodes[j] ) ) {
		  System.out.println( " j:"+j );
		  checked[j] = true;
		  // Each node takes the other's index, so pos still equals the node's slot in its new
		  // array.
		  t1.nodes[i].pos = j;
		  t2.nodes[j].pos = i;
		  temp = t1.nodes[i];
		  t1.nodes[i] = t2.nodes[j];
		  t2.nodes[j] = temp;
		  break;
	       }
	       if( j == tree.rt-1 )
		  System.out.println( "FJJJJJJJJJJJJJJJJJJJJJJFJJFJJFJFJFJJF" );
	       checked[j] = true;
	    }
	 }

      System.out.println();
      temp = null;

      // Swap the two parents, then in each new parent replace the departed child by the arriving
      // node.
      temp = node1.up;
      node1.up = node2.up;
      node2.up = temp;

      if( node1.up.dn1 == node2 )
	 node1.up.dn1 = node1;
      else
	 node1.up.dn2 = node1;

      if( node2.up.dn1 == node1 )
	 node2.up.dn1 = node2;
      else
	 node2.up.dn2 = node2;

      assignTreePointers( node1, t2 ); //sets the t pointer
      assignTreePointers( node2, t1 );

      tree.setTreeArray( t1 );
      tree.setTreeArray( t2 );

      tree.mark4Recalc( node1 );
      tree.mark4Recalc( node2 );

      return 6;

   }

   static void assignTreePointers(node n, tree t) {

      // Recursion stops at tips and follows dn1 and dn2 at every other node.
      n.t = t;
      if( n.ext ) return;

      assignTreePointers( n.dn1, t );
      assignTreePointers( n.dn2, t );

   }  


   static void rankSel(int popIdx) {

      ranks = new int[param.N];
      probs = new double[param.N];
      winners = new int[param.N];

      rankInds(popIdx);

      // probs[i] is the weight of rank position i (ranks[i] holds the individual), best first:
      // rankStep times N..1, summing to 1. For N=4, rankStep is 0.1 and the weights are 0.4,
      // 0.3, 0.2, 0.1.
      rankStep = (double) 2 / ( param.N*(param.N+1) );
      for( int i=0; i<param.N; i++ )
	 probs[i] = rankStep * (param.N - (i+1) + 1);

      // Turns the weights into running totals; for N=4 they become 0.4, 0.7, 0.9, 1.0.
      adjustProbs();

      // The first minkeep slots always hold the top-ranked individual.
      for( int i=0; i<param.minkeep; i++ )
	 winners[i] = ranks[0];
      for( int i=param.minkeep; i<param.N; i++ ) {
	 // Takes the first j with randNumb below probs[j]; 0.75 gives j=2, the third best.
	 randNumb = Math.random();
	 for( int j=0; j<param.N; j++ ) 
	    if( randNumb < probs[j] ) {
	       winners[i] = ranks[j];
	       break;
	    }
      }

      // avail now marks individuals not yet claimed. A winner seen first is claimed in place; a
      // repeat is copied into the first unclaimed non-winner. With N=3 and winners {2,2,1},
      // individuals 0 and 2 end with tree 2 and 1 keeps its own. Each repeat frees one non-winner,
      // so a target exists, and only non-winners are overwritten, so each source tree is intact.
      for( int i=0; i<param.N; i++ )
	 sim.pops[popIdx].inds[i].avail = true;
      for( int i=0; i<param.N; i++ ) 
	 if( sim.pops[popIdx].inds[winners[i]].avail == false ) { 
	    tempIndex = -1;
	    for( int j=0; j<param.N; j++ ) {
	       if( sim.pops[popIdx].inds[j].avail && !isWinner(j) ) {
		  tempIndex = j;
		  break;
	       }
	    }
	    tree.copyTree( sim.pops[popIdx].inds[winners[i]].t.nodes, sim.pops[popIdx].inds[tempIndex].t.nodes );
	    tree.setTreePointers( sim.pops[popIdx].inds[tempIndex].t );
	    sim.pops[popIdx].inds[tempIndex].t.key = sim.pops[popIdx].inds[winners[i]].t.key;
	    sim.pops[popIdx].inds[tempIndex].score = sim.pops[popIdx].inds[winners[i]].score;
	    sim.pops[popIdx].inds[tempIndex].avail = false;
	 }
	 else
	    sim.pops[popIdx].inds[winners[i]].avail = false;

   }

   static void adjustProbs() {

      for( int i=1;i<param.N;i++ ) 
	 probs[i] += probs[i-1];

   }

   static void rankInds(int popIdx) {

      // avail is scratch here: each of the N passes takes the highest remaining score, and strict
      // > keeps ties in index order.
      for( int i=0; i<param.N; i++ )
	 sim.pops[popIdx].inds[i].avail = true;

      int bestIdx = 0;
      for( int i=0; i<param.N; i++ ) {
	 double bestScore = Double.NEGATIVE_INFINITY;
	 for( int j=0; j<param.N; j++ )
	    if( sim.pops[popIdx].inds[j].avail )
	       if( sim.pops[popIdx].inds[j].score > bestScore ) {
		  bestIdx = j;
		  bestScore = sim.pops[popIdx].inds[j].score;
	       }
	 ranks[i] = bestIdx;
	 sim.pops[popIdx].inds[bestIdx].avail = false;
      }

   }

   /**
    * Binary tournament with the first param.minkeep slots reserved for sim.bestInd. Needs N of at least 2, or
    * the distinct-pick loop never ends.
    */
   static void tourSel(int popIdx) {

      winners = new int[param.N];

      for( int i=0;i<param.N;i++ ) 
	 sim.pops[popIdx].inds[i].avail = true;
      for( int i=0; i<param.N; i++ ) {
	 if( i < param.minkeep )
	    winners[i] = sim.bestInd[popIdx];
	 else {
	    winners[i] = -1;
	    pick1 = (int) ( Math.random()*param.N );
	    do
	       pick2 = (int) ( Math.random()*param.N );
	    while( pick2 == pick1 );
	    // Ties go to pick1.
	    if( sim.pops[popIdx].inds[pick1].score >= sim.pops[popIdx].inds[pick2].score )
	       winners[i] = pick1;
	    else
	       winners[i] = pick2;
	 }
      }

      // Duplicates are resolved exactly as in rankSel.
      for( int i=0; i<param.N; i++ ) 
	 if( sim.pops[popIdx].inds[winners[i]].avail == false ) {
	    tempIndex = -1;
	    for( int j=0; j<param.N; j++ ) {
	       if( sim.pops[popIdx].inds[j].avail && !isWinner(j) ) {
		  tempIndex = j;
		  break;
	       }
	    }
	    tree.copyTree( sim.pops[popIdx].inds[winners[i]].t.nodes, sim.pops[popIdx].inds[tempIndex].t.nodes );
	    tree.setTreePointers( sim.pops[popIdx].inds[tempIndex].t );
	    sim.pops[popIdx].inds[tempIndex].t.key = sim.pops[popIdx].inds[winners[i]].t.key;
	    sim.pops[popIdx].inds[tempIndex].score = sim.pops[popIdx].inds[winners[i]].score;
	    sim.pops[popIdx].inds[tempIndex].avail = false;
	 }
	 else
	    sim.pops[popIdx].inds[winners[i]].avail = false;

   }

   static boolean isWinner(int j) {

      // Linear scan of all N winners.
      for( int i=0; i<param.N; i++ )
	 if( winners[i] == j )
	    return true;
      return false;

   }

   static void replSel(int popIdx) {

      // Random distinct pairs, N*selStr contests; the loser becomes a copy of the winner and equal
      // scores change nothing. A copy can win again in a later contest, so a good tree can spread
      // several times in one call.
      for( int i=0;i<param.N*param.selStr;i++ ) {	
	 pick1 = (int) ( Math.random()*param.N );
	 do
	    pick2 = (int) ( Math.random()*param.N );
	 while( pick2 == pick1 );
	 if( sim.pops[popIdx].inds[pick1].score > sim.pops[popIdx].inds[pick2].score ) {
	    tree.copyTree( sim.pops[popIdx].inds[pick1].t.nodes, sim.pops[popIdx].inds[pick2].t.nodes );
	    tree.setTreePointers( sim.pops[popIdx].inds[pick2].t );
	    sim.pops[popIdx].inds[pick2].t.key = sim.pops[popIdx].inds[pick1].t.key;
	    sim.pops[popIdx].inds[pick2].score = sim.pops[popIdx].inds[pick1].score;
	 }
	 else if( sim.pops[popIdx].inds[pick2].score > sim.pops[popIdx].inds[pick1].score ) {
	    tree.copyTree( sim.pops[popIdx].inds[pick2].t.nodes, sim.pops[popIdx].inds[pick1].t.nodes );
	    tree.setTreePointers( sim.pops[popIdx].inds[pick1].t );
	    sim.pops[popIdx].inds[pick1].t.key = sim.pops[popIdx].inds[pick2].t.key;
	    sim.pops[popIdx].inds[pick1].score = sim.pops[popIdx].inds[pick2].score;
	 }	
      }

   }

   static void replAll(int popIdx) {

      tempScore = Double.NEGATIVE_INFINITY;
      pick1 = -1;
      // Takes the first individual with the highest score; every other one becomes its copy.
      for( int i=0;i<param.N;i++ )
	 if( sim.pops[popIdx].inds[i].score > tempScore ) {
	    tempScore = sim.pops[popIdx].inds[i].score;
	    pick1 = i;
	 }
      for( int i=0;i<param.N;i++ ) 
	 if( i != pick1 ) {
	    tree.copyTree( sim.pops[popIdx].inds[pick1].t.nodes, sim.pops[popIdx].inds[i].t.nodes );
	    tree.setTreePointers( sim.pops[popIdx].inds[i].t );
	    sim.pops[popIdx].inds[i].t.key = sim.pops[popIdx].inds[pick1].t.key;
	    sim.pops[popIdx].inds[i].score = sim.pops[popIdx].inds[pick1].score;
	 }

   }

   static void replWorse(int popIdx) {

      tempScore = Double.NEGATIVE_INFINITY;
      pick1 = -1;
      for( int i=0;i<param.N;i++ )
	 if( sim.pops[popIdx].inds[i].score > tempScore ) {
	    tempScore = sim.pops[popIdx].inds[i].score;
	    pick1 = i;
	 }
      for( int i=0;i<param.N;i++ ) 
	 if( i != pick1 ) {
	    // Only individuals scoring below sim.min[popIdx] are replaced by the best one; the rest
	    // stay as they are.
	    if( sim.pops[popIdx].inds[i].score < sim.min[popIdx] ) { 
	       tree.copyTree( sim.pops[popIdx].inds[pick1].t.nodes, sim.pops[popIdx].inds[i].t.nodes );
	       tree.setTreePointers( sim.pops[popIdx].inds[i].t );
	       sim.pops[popIdx].inds[i].t.key = sim.pops[popIdx].inds[pick1].t.key;
	       sim.pops[popIdx].inds[i].score = sim.pops[popIdx].inds[pick1].score;
	    }
	 }

   }

}
