package gga;

/**
 * Global run settings, all static and mutable, read and written directly from other classes.
 * Several fields below are derived from others, so after changing the base frequencies or r, call
 * updateParams.
 */
class param {
//ONLINE OPERATION PARAMETERS
static int startingTree =0; //0-random, 1-JNJ
static int bestToKeep=1; //best tree at every generation to keep in memory
static int bestGenKeep=100; //best tree for every X generations to keep in memory
static boolean keepBestGen=false; //tell MTPGA to collect the best tree at the end of each generation?
static boolean writePAUPFile=true; //tell MTPGA class to write a paup file after every generation to the trees directory?
static int Nreps=1;
//OPTIONS FOR GENERATING STARTING TREES
static int JNJMethod=0;	//indicates which running JNJ method to use; 0--nonoverlapping, 1--overlapping
static double JNJprop=.5; //proportion to have things overlap (methodJNJ=1)
static double NJnoise=.5; //level of noise to add to each tree built
static boolean AllowNNJ=false; //allow last NJ tree (NJ tree with no JNJ)
//OPTIONS FOR SUBSTITUTION/OPTIMALITY CRITERION CHOICES
static int NSModel = 0;           //0-JC, 1-F81, 2-K2P, 3-HKY85
static boolean uefB=true;		//use uefB?
static boolean uefC=true;		//use uefC?
static boolean TOOLARGE = true; //*** Don't let any lnLike return value to be larger than 0.0
static boolean kpOpt = false;  //whether to do a throughout-run optimization of kappa
static boolean kpOptLM = false;  //whether or not to kappa optimization in the Likelihood Mapping Objective function
static boolean kpOptFin = false; //whether to do kappa optimization for the final best scoring tree
static int kpOptStart = 200;  //starting gen to optimize kappa
static int kpOptStop = 100000;  //stopping gen to optimize kappa
static int kpOptInt = 100;  //gens between doing optimization of kappa
static int kpOptReps = 5;  //Number of passes to make in optimization of kappa
static double kpOptMinTTrDiff = .01;
static double kpOptMinScoDiff = .0001;
static double kpOptDerWidth=.000001;  //width used in calculating numerical derivatives for kappa optimization
static boolean rateHet = false;  //rate heterogeneity model (in addition to NSModel) //false=no hetero; true=gamma
static boolean invar = false; //(in addition to NSModel) -- use a proportion of invar sites?
static boolean rateView=true;  //whether to calculate CRI and look at it
static boolean rateDistView=true;  //whether to calculate rate (or CRI) distribution(s) and look at it
static int numbDCats=40;  //number of categories in the A(X) distribution
static double maxSmoothDif=.1;
static int numbRateCats=0; //number of categories of evolutionary rates (gamma rate heterogeneity)
static int numbVCats=100;
static double minV=-3.0, maxV=1.4;
static boolean reportScoreProg = false;
static int reportScoreFreq = 25;
//DATA READING
static String seqFileName="AllSeqData/realData/new/tempdata.txt";
static String lispFileName="AllSeqData/realData/new/temptree.txt";
//THESE PARAMETERS ARE LAST RESORT DEFAULT VALUES FOR NUMBER OF VARIOUS THINGS
static int S; //Number of sequences
static int L; //Number of sites per sequence
static String names[]; //size S
static boolean[] inclSites; //size L [whether or not to include sites]
static boolean[] inclSeqs; //size S [whether or not to include seqs]
//FINE CONSENSUS AND REPORT SETTINGS
static boolean conPrune = true;
static boolean conReport = true;
static boolean conStats = true;
static int conStatsFreq = 100;
static int constart = 0;       //starting generation and stopping generation of consensus finding
static int confinish = 10000;
static int popTalk=5;  //metapopulation dynamics: 0-random, 1-one-way ring, 2-alternating ring, 3-group strict, 4-group majority, 5-group probability
static int conPruneAlt=25;  //# of pops killed if consensus doesn't decrease every gen between constart and confinish
static boolean ratchet=false;										//Whether to use the ratchet at all in each population
static boolean ratchetJackknife=false; 					//Whether to use jackknife sampling (rather than unequal weights) in the ratchet
static double ratchetP=.05;       							//Proportion of weighted characters
static double ratchetMinWeight=.5;							//Minimum character weight in unequal-weight sampling
static int ratchetDurWeight=100;           		//How many generations to weight sites
static int ratchetDurUnWeight=1000;            //How many generations to not weight sites
static int ratchetStart=1000;   								//Generations to start weighting
static int ratchetStop=10000;  								//Generations to Stop weighting
static boolean recenter = true;
//GENERATION AND FITNESS SETTINGS
static int stopCase=1;					//1--"Let GA Decide", 2--"Let User Decide", 3--"numbSinceBestChanged(numSin)", 4--"haltGen(Gstop)", 5--"bestScore>=stopScore(scoreStop)")
static int numbPops=4;
static int N=4;     //Initial number of trees
/**
 * With stopCase 1 this is effectively unbounded; Gstop only limits the run under stopCase 4.
 */
static int G = Integer.MAX_VALUE ;   //Number of generations (max)
static int Gstop=500;
static double scoreStop = -3000.;
static int numSin=1000;  //generations since last topological change before stopping (stopCase 3)
static int selType = 1; //1-keep better, 2-complete, 3-weighted replacement, 4-tournament, 5-ranking
static double selStr = 1.0;  //1.0 is strong, 0.0 is weak (for ranking)
static int minkeep=1;  //replace 1 individual per tournement as default
//LOG TAB AND CHART TAB INFORMATION SETTINGS
static boolean display=true;
static int displayIntervalG = 10;
static int displayIntervalT = 10;
static int prevDispT = 0;
static boolean displayG =true;
static boolean displayGenL = true;
static boolean displayTimeL = true;
static boolean displayTopsL = true;
static boolean displayScoresL = true;
static boolean displayOpFreqsL = true;
static boolean displayConAvgL = true;
static boolean displayConSDL = true;
static boolean displayConInfoL = true;
static boolean displayGenC = false;
static boolean displayTimeC = false;
static boolean displayTopsC = false;
static boolean displayScoresC = false;
static boolean displayOpFreqsC = false;
static boolean displayConAvgC = false;
static boolean displayConSDC = false;
static boolean displayConInfoC = false;
//BRANCH LENGTH ESTIMATION PARAMETERS
static boolean estIbl = true;	//whether or not to estimate initial branch length from data
static double Ibl=.035;        //initial bl for switch in reading tree from lisp string
//OPERATOR SETTINGS
static boolean opConst=true;  //whether operator frequencies are constant (or variable)
static int opUpdateFreq = 25;
static int reportOpStatsFreq = 100;
/**
 * The defaults sum to 1.0: .04 + 4*.24 + 0.
 */
static double pBLM    =.04;
static double pSPR    =.24;
static double pTXS    =.24;
static double pSTS    =.24;
static double pNNI    =.24;
static double pRCM    =0;
static int maxRCMTries=100;
/**
 * Seven slots. reportSettings reads 1=BLM, 2=TXS, 3=SPR, 4=STS, 5=NNI, 6=RCM; slot 0 is never
 * reported.
 */
static boolean[] allowChange = {false, false, false, false, false, false, false};  //whether to allow beneficial evolution of probability of a type of move
static double minOpFreq = .04;
static double maxOpFreq = .40;
/**
 * blgamb and blgaml are 1/blgama (1/16 = .0625 at class load); the BrL window's Keep sets all three.
 */
static double blgama=16.0, blgamb=1/blgama, blgaml= 1/blgama;  //gamma parameters for branch-length mutatation operator (steal 2-parameter gamma for now)
static double blmax=.2;
static double blmin=.0001;
//RULES FOR LOCAL OPTIMIZATION OF BRANCH LENGTHS
static 	boolean	brlOptLM=false;    			//whet to do BRL optimization in the Likelihood Mapping objective function
static	boolean brlOpt = false;  			//whether or not to optimize brL length within runs -- Throughout the run
static	boolean brlOptFin = false;  		//whether or not to run brL optimization on final best scoring tree
static	boolean brlOptBLM = false;       	//whether to allow local iterative BLM to set optimal br lengths
static	boolean brlOptTOP = false;        	//whether to run optimization routine at end of runs if there are no topological changes - if Local iterative BLM is turned off
static 	boolean stopBrLOpt = false;
static   int brlOptTOPStart=1000;			//gen to start BrL optimization after stop.
static	int brlOptStart=0;  				//first gen potentially optimized
static	int brlOptStop=100000;   			//upper limit of the gen my range for brL optimization
static	int brlOptInt=100;    				//The cycle amount of generations in which to perform length optimization
static 	int brLOpt1stReps=1;		 		//iterations of optimizing one br L at a time -- Closely tied to the subsequent parameter
static	int brLOptReps=5;    				//iterations of optimizing all brLs (after the first and after modification)
static	double brLOptMinScoDiff=.0001;  	//minimum score difference for global stopping of brL optimization
static	double brLOptDerWidth=.000001;  	//Width across which numeric derivatives are approximated
static int blOptG=1000;            			//End generation of propensity to do branch length optimization automatically but not
static int gmOptG=1000;            			//end generation for manual grand mean optimization
static int kpOptG=1000;  					//end generation for keeping starting generation optimization
//NUCLEOTIDE FREQUENCIES STUFF
static double pA=.25;
static double pC=.25;
static double pG=.25;
static double pT=.25;
static double r = .5;  //ti/tv ratio, set arbitrarily to 1/2
static double pU=pA+pG;
static double pY=pC+pT;
static double pM=pA+pC;
static double pK=pG+pT;
static double pS=pC+pG;
static double pW=pA+pT;
static double pH=pA+pC+pT;
static double pB=pC+pG+pT;
static double pV=pA+pC+pG;
static double pD=pA+pG+pT;
/**
 * With the defaults (all 0.25, r=.5): pU=pY=.5 and pA*pG+pC*pT=.125, so k = .5*.5*.5/.125 = 1.0.
 */
static double k=r*pU*pY/(pA*pG+pC*pT);  //note: uses arbitrary r
/**
 * At class load this uses 1.0 where updateParams uses k. The two agree only while k is 1, as it is
 * for the defaults.
 */
static double xbl =.5/(1.0*(pC*pT+pA*pG)+(pC+pT)*(pA+pG));  //note: assumes that k=1
/**
 * With k=1 both aPU and aPY are 1; they move away from 1 only when k does.
 */
static double aPU=1+pU*(k-1);
static double aPY=1+pY*(k-1);
/**
 * Recomputes every derived frequency and rate after pA, pC, pG, pT or r change. The order matters:
 * pU and pY feed k, and k feeds xbl, aPU and aPY. If pA*pG+pC*pT is 0, k becomes infinite or NaN
 * rather than throwing.
 */
static void updateParams(){
   pU=pA+pG;
   pY=pC+pT;
   pM=pA+pC;
   pK=pG+pT;
   pS=pC+pG;
   pW=pA+pT;
   pH=pA+pC+pT;
   pB=pC+pG+pT;
   pV=pA+pC+pG;
   pD=pA+pG+pT;
   k=r*pU*pY/(pA*pG+pC*pT);  //note: uses arbitrary r
   xbl =.5/(k*(pC*pT+pA*pG)+(pC+pT)*(pA+pG));
   aPU=1+pU*(k-1);
   aPY=1+pY*(k-1);
}
//ROOTING CHOICES
static int root = 0; //root type: 0="current" (best), 1=outgroup, 2=middle (mid point), 3=most parsimonious
static boolean defaultroot = false;

  /**
   * Builds the whole report as one string and appends it in a single call, so it appears as one
   * block in the log. seqs must already hold the data, because its counts and frequencies are read
   * here.
   */
  static void reportSettings(){
    String report = new String();
    report = "============= Parameter Report =================================\n";
    report+="Dataset:\n";
    report+=("\tNumb Seqs= \t"+seqs.getNumbSeqsIncl())+"\n";
    report+=("\tNumb Sites=\t"+seqs.getNumbSitesIncl())+"\n";
    report+=("\tNumb Pats=\t"+seqs.Npats)+"\n";
    report+=("\tNumb Invar=\t"+seqs.Ninvar)+"\n";
    // Called before fA through fT are read below; keep it ahead of those lines.
    seqs.getPatBaseFreqs();
    // Truncates to four decimals rather than rounding, e.g. .28576 prints as .2857.
    report+=("\tf(A)=      \t"+((int)(10000*(seqs.fA))/10000.0))+"\n";
    report+=("\tf(G)=      \t"+((int)(10000*(seqs.fG))/10000.0))+"\n";
    report+=("\tf(C)=      \t"+((int)(10000*(seqs.fC))/10000.0))+"\n";
    report+=("\tf(T)=      \t"+((int)(10000*(seqs.fT))/10000.0))+"\n";
    report+=("\n");
    report+=("Optimality Criterion (ML Settings):\n");
    report+=("\tBase Freqs:\t");
    // JC and K2P always print "Equal", whatever pA to pT currently hold.
    if(NSModel==0||NSModel==2){
      report+=("Equal\n");
    } else {
      report+=("f(A)="+((int)(10000*(pA))/10000.0)+"\tf(G)="+((int)(10000*(pG))/10000.0)+"\tf(C)="+((int)(10000*(pC))/10000.0)+"\tf(T)="+((int)(10000*(pT))/10000.0)+"\n");
    }
    report+=("\tNumb Sub Types=\t");
    // JC and F81 report one substitution type. Every other NSModel value, including unknown
    // ones, prints r and k.
    if(NSModel<2){
      report+=("1\n");
    } else {
      report+=("2"+" (ti/tv="+((int)(10000*(r))/10000.0)+";\tkappa="+((int)(10000*(k))/10000.0)+")\n");
    }
    // An NSModel outside 0 to 3 adds no model line.
    switch(NSModel){
      case 0:
        report+=("\tJC Model\n");
        break;
      case 1:
        report+=("\tF81 Model\n");
        break;
      case 2:
        report+=("\tK2P Model\n");
        break;
      case 3:
        report+=("\tHKY85 Model\n");
        break;
      default:
        break;
    }
    report+=("\tRate Het:    \t"+rateHet+"\n");
    // Kappa settings are listed only for K2P and HKY85.
    if(NSModel>1){
      report+=("\tKappa Optimization:\t"+(kpOpt||kpOptFin)+"\n");
      if(kpOpt||kpOptFin){
        report+=("\t\tOptimize Final Trees:\t"+kpOptFin+"\n");
        report+=("\t\tOptimize Throughout: \t"+kpOpt+"\n");
        if(kpOpt){
          report+=("\t\t\tstartG=  \t"+kpOptStart+"\n");
          report+=("\t\t\tstopG=   \t"+kpOptStop+"\n");
          report+=("\t\t\tinterval=\t"+kpOptInt+"\n");
        }
        report+=("\t\tNR Optimization:\n");
        report+=("\t\t\tpass number=   \t"+kpOptReps+"\n");
        report+=("\t\t\tmin score diff=\t"+kpOptMinScoDiff+"\n");
      }
    } //if(NSModel>1)
    report+=("\tBranch Length Optimization:\n");
    report+=("\t\tInitial:\t");
    if(estIbl){
      report+=("Estimate\n");
    } else {
      report+=("User Defined="+"\t"+Ibl+"\n");
    }
    report+=("\t\tMin BrL:\t"+blmin+"\n");
    report+=("\t\tMax BrL:\t"+blmax+"\n");
    report+=("\t\tOptimize Final Trees:\t"+brlOptFin+"\n");
    report+=("\t\tOptimize Throughout: \t"+brlOpt+"\n");
    if(brlOpt){
      report+=("\t\t\tstartG=  \t"+brlOptStart+"\n");
      report+=("\t\t\tstopG=   \t"+brlOptStop+"\n");
      report+=("\t\t\tinterval=\t"+brlOptInt+"\n");
    }
    report+=("\t\tNR Optimization:\n");
    report+=("\t\t\tpass number=   \t"+brLOptReps+"\n");
    report+=("\t\t\tmin score diff=\t"+brLOptMinScoDiff+"\n");
    // TOOLARGE is labelled as the ln(0) check.
    report+=("\tCheck ln(0):\t"+TOOLARGE+"\n");
    report+=("\n");
    report+=("GA Settings:\n");
    report+=("\tPopulation Number=\t"+numbPops+"\n");
    report+=("\tPopulation Size=  \t"+N+"\n");
    report+=("\tStarting Trees:\t");
    switch(startingTree){
      case 0:
        report+=("random\n");
        break;
      case 1:
        report+=("NJ (");
        // A JNJMethod other than 0 or 1 prints nothing between "NJ (" and the NNJ value.
        switch(JNJMethod){
          case 0:
            report+=("non-overlapping JNJ\t");
            break;
          case 1:
            report+=("overlapping JNJ("+JNJprop+")\t");
            break;
        }
        report+=("NNJ="+NJnoise+")\n");
        break;
      default:
        break;
    }
    report+=("\tOperators:\n");
    report+=("\t\tFrequencies:\n");
    // A trailing "d" marks an operator whose frequency is allowed to change.
    report+="\t\t\tBLM=\t"+pBLM;
    if(allowChange[1]) report+="d";
    report+="\n";
    report+="\t\t\tSPR=\t"+pSPR;
    if(allowChange[3]) report+="d";
    report+="\n";
    report+="\t\t\tNNI=\t"+pNNI;
    if(allowChange[5]) report+="d";
    report+="\n";
    report+="\t\t\tTXS=\t"+pTXS;
    if(allowChange[2]) report+="d";
    report+="\n";
    report+="\t\t\tSTS=\t"+pSTS;
    if(allowChange[4]) report+="d";
    report+="\n";
    report+="\t\t\tRCM=\t"+pRCM;
    if(allowChange[6]) report+="d";
    report+="\n";
    report+=("\t\tDynamic:\t"+(!opConst)+"\n");
    if(!opConst){
      report+=("\t\t\tinterval=\t"+opUpdateFreq+"\n");
      report+=("\t\t\tmin freq=\t"+minOpFreq+"\n");
      report+=("\t\t\tmax freq=\t"+maxOpFreq+"\n");
    }
    report+=("\tSelection:\t");
    // Only 1 to 5 add text here; any other selType leaves just the label.
    switch(selType){
      case 1: report+=("Keep Better\n");break;
      case 2: report+=("Complete\n");break;
      case 3: report+=("Replacement ("+selStr+")\n");break;
      case 4: report+=("Tournament (minkeep="+minkeep+")\n");break;
      case 5: report+=("Rank\n");break;
    }
    report+=("\tStopping Case:\t");
    // Values outside 1 to 5 leave just the label.
    switch(stopCase){
      case 1: report+=("Let GA Decide\n");break;
      case 2: report+=("Let User Decide\n");break;
      case 3: report+=("#G Since Last Topological Change="+numSin+"\n");break;
      case 4: report+=("G="+Gstop+"\n");break;
      case 5: report+=("Best Score >= "+scoreStop+"\n");break;
    }
    report+=("\tLog Display Options: \tReport ");
    if(displayGenL)   report+="G,";
    if(displayTimeL)  report+="t,";
    if(displayTopsL)  report+="T,";
    if(displayScoresL)report+="S,";
    if(displayOpFreqsL) report+="F,";
    if(displayConAvgL) report+="A,";
    if(displayConSDL)  report+="D,";
    if(displayConInfoL)  report+="I,";
    // "Nothing" is printed only when every log flag is off. Otherwise the letters keep their
    // trailing comma, followed by the interval.
    if(!displayGenL&&!displayTimeL&&!displayTopsL&&!displayScoresL&&!displayOpFreqsL&&!displayConAvgL&&!displayConSDL&&!displayConInfoL)
        report+=(" Nothing\n");
    else
        report+=(displayG ? "Every "+displayIntervalG+" Generations\n" : "Every "+displayIntervalT+" Seconds\n");

    report+=("\tChart Display Options:\tReport ");
    if(displayGenC)   report+="G,";
    if(displayTimeC)  report+="t,";
    if(displayTopsC)  report+="T,";
    if(displayScoresC)report+="S,";
    if(displayOpFreqsC) report+="F,";
    if(displayConAvgC) report+="A,";
    if(displayConSDC)  report+="D,";
    if(displayConInfoC)  report+="I,";
    if(!displayGenC&&!displayTimeC&&!displayTopsC&&!displayScoresC&&!displayOpFreqsC&&!displayConAvgC&&!displayConSDC&&!displayConInfoC)
        report+=(" Nothing\n");
    else
        report+=(displayG ? "Every "+displayIntervalG+" Generations\n" : "Every "+displayIntervalT+" Seconds\n");

    report+=("\n");
    report+=("Consensus Pruning:\t"+conPrune+"\n");
    if(conPrune){
        report+=("\tstartG=  \t"+constart+"\n");
        report+=("\tstopG=   \t"+confinish+"\n");
        report+=("\tMetapopulation Dynamics:\t");
        // A popTalk outside 0 to 5 leaves the label without a value or newline.
        switch(popTalk){
          case 0:
            report+=("Random\n");
            break;
          case 1:
            report+=("One-Way Ring\n");
            break;
          case 2:
            report+=("Alternating Ring\n");
            break;
          case 3:
            report+=("Group - Strict\n");
            break;
          case 4:
            report+=("Group - Majority\n");
            break;
          case 5:
            report+=("Group - Probability\n");
            break;
        }
    }
    report+=("\n");
    report+=("Ratchet:\t");
    if(ratchet){
        report+=("ENABLED (");
        if(ratchetJackknife)  report+=("Jackknife)\n");
      else                    report+=("Unequal Weights MIN="+ratchetMinWeight+")\n");
      report+=("\tProp. Weighted =\t"+ratchetP+"\n");
      report+=("\tStart          =\t"+ratchetStart+"\n");
      report+=("\tStop           =\t"+ratchetStop+"\n");
      report+=("\tDur. Weighted  =\t"+ratchetDurWeight+"\n");
      report+=("\tDur. Unweighted=\t"+ratchetDurUnWeight+"\n");
    } else {
      report+=("DISABLED\n");
    }
    report+=("===============================================================\n");
    // The text is appended first, then updateUI is called so the component redraws with it.
    gLog.logT.append(report);
    gLog.logT.updateUI();
  }
}
