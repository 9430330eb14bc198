/*
 * Holds one population: its individuals, its index pos, and move tables that the constrained moves
 * in ops read. allow flags are cleared by ops as each move is drawn, con flags mark conforming
 * moves, and remain counts moves down. init sizes every table from the tree dimensions, sets each
 * con entry true and builds the individuals.
 */
package gga;

class pop {

   ind[] inds;

   int pos;

   int[][] conInfo;
   int[] conRegions;
   /**
    * Ten counters; ops uses entries 2 to 5, matching the codes TXS, SPR, STS and NNI return.
    */
   int[] remain = new int[10];

   boolean[][] allowTXS;
   boolean[][] conTXS;
   boolean[][] allowSTS;
   boolean[][] conSTS;
   boolean[] allowNNI1;
   boolean[] conNNI1;
   boolean[] allowNNI2;
   boolean[] conNNI2;
   boolean[][] allowSPR;
   boolean[][] conSPR;
   boolean enabled;
   /**
    * Static, so shared by every pop; each init writes the same values.
    */
   static int maxTXS, maxSTS, maxNNI, maxSPR;

   static void init( pop population, int popID ) { 

      population.inds = new ind[param.N];

      // The allow arrays start all false by Java default; only the con arrays are set true below.
      population.allowTXS = new boolean[tree.extNodes][tree.extNodes];
      // 10 tips give 100.
      maxTXS = tree.extNodes*tree.extNodes;
      population.allowSTS = new boolean[tree.extNodes][tree.extNodes];
      maxSTS = tree.extNodes*tree.extNodes;
      population.allowNNI1 = new boolean[tree.intNodes];
      // Two NNI directions per internal node.
      maxNNI = tree.intNodes*2;
      population.allowNNI2 = new boolean[tree.intNodes];
      population.allowSPR = new boolean[tree.rt][tree.rt];
      maxSPR = tree.rt*tree.rt;
      population.conTXS = new boolean[tree.extNodes][tree.extNodes];
      population.conSTS = new boolean[tree.extNodes][tree.extNodes];
      population.conNNI1 = new boolean[tree.intNodes];
      population.conNNI2 = new boolean[tree.intNodes];
      population.conSPR = new boolean[tree.rt][tree.rt];

      for( int i=0;i<tree.extNodes;i++ )
	 for( int j=0;j<tree.extNodes;j++ ) 
	    population.conTXS[i][j] = population.conSTS[i][j] = true;
      for( int i=0;i<tree.intNodes;i++ ) 
	 population.conNNI2[i] = population.conNNI1[i] = true;

      for( int i=0;i<tree.rt;i++ )
	 for( int j=0;j<tree.rt;j++ ) 
	    population.conSPR[i][j] = true;

      // One row per population, intNodes-1 columns.
      population.conInfo = new int[param.numbPops][tree.intNodes-1];
      population.conRegions = new int[param.numbPops];
      population.enabled = true;

      // either a fresh start for every individual, or one start copied to all
      if( param.startingTree == 0 ) 
	 for( int i=0;i<param.N;i++ ) {
	    population.inds[i] = new ind(); 
	    ind.init( population.inds[i], popID );	
	 }
      else {
	 // Copies come from inds[0], so it must be initialized first.
	 population.inds[0] = new ind();
	 ind.init( population.inds[0], popID );
	 for( int i=1;i<param.N;i++ ) {
	    population.inds[i] = new ind();
	    ind.copyInd(population.inds[0], population.inds[i]);
	 }
      }

   }    

}
