/*
 * Runs a multi-population genetic search over trees one generation at a time, with run calling the
 * same steps in a fixed order: optional kappa, branch-length and ratchet steps, operator-frequency
 * updates, scoring, record keeping, stop tests, selection, consensus bookkeeping, move-table
 * rebuilding and mutation. All state is static and shared, so each step reads what earlier steps
 * of the same generation left in fields such as min, bestInd, sameTop, remain and the cumulative
 * operator thresholds. Each population keeps a circular list of its best record topologies, and
 * each phase adds its wall-clock milliseconds to one slot of time. initVariables must run before
 * initPops, and the populations are built only on the first call of run.
 */
package gga;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

class sim 
{
	/**
	 * Scratch reference used by optKappa while rescoring; markAllowed declares its own local t
	 * instead.
	 */
	static tree t;
	static tree NJtree;
	static pop[] pops;
	static boolean newSim=true;
	static int P,E, randPop, randInd, randNode, topCnt, stopG, prevbest;
	/**
	 * BLM through RCM hold the cumulative operator thresholds set by setCumFreqs, not the separate
	 * probabilities; count is the number of modified trees averaged in updateDist.
	 */
	static double BLM,SPR,STS,NNI,TXS,RCM,avgCons,SDCons,randNumb,runTime,count;
	/**
	 * typeCnt, attempt and contrib are indexed by mutType, 1 to 6 for BLM, TXS, SPR, STS, NNI and
	 * RCM; stopGen[p] is the last generation in which population p is still evaluated.
	 */
	static int[] numbTrees,typeCnt,bestInd,attempt,sinceTop,stopGen,foundG;
	/**
	 * min[p] is the highest log-likelihood found so far in population p, and prevmin[p] is its
	 * value before the current evaluate.
	 */
	static double[]min,prevmin,contrib,dist;
	/**
	 * Milliseconds spent per phase, from slot 0 for initPops up to slot 10 for doMutations.
	 */
	static double[] time=new double[15];
	static long[] foundT;
	static boolean stop, allstop, allowReport, sameTop[];
	static long startT,stopT,start;
	static int remainSPR, remainNNI, remainTXS, remainSTS;
	/**
	 * bestTree[p] and worstTree[p] are the two ends of a circular doubly linked list of kept
	 * trees, ascending by score along nextTree, with bestTree.nextTree wrapping round to
	 * worstTree.
	 */
	static minTree[] bestTree, worstTree, currTree;
	static minTree tempTree;
	static FileWriter treeWriter;

	static void run()
	{
		// With param.estIbl the NJ tree supplies the starting branch lengths before any population
		// exists.
		if (param.estIbl)
		{
			branchEstim();
		}

		initVariables();
		initPops();
		System.gc();
		// Within a generation, evaluate must come before checkForTopChange and checkStop, which
		// read the min, prevmin and bestInd it sets, and markAllowed must come before doMutations,
		// which draws moves from the tables and remain counts it rebuilds.
		for (int G=0; G<param.G; G++)
		{
			// runTime is fractional seconds since simThread.startTime; the time-based log and the
			// progress display both read it.
			runTime=((double)(new Date().getTime()-simThread.startTime))/1000;
			if (param.kpOpt)
			{
				optKappa(G);
			}
			if (param.brlOpt && G>=param.brlOptStart && G<param.brlOptStop && (G-param.brlOptStart)%param.brlOptInt==0)
			{
				optBrL(G);
			}
			if (param.ratchet)
			{
				doRatchet(G);
			}
			if(G>0 && !param.opConst && G%param.opUpdateFreq==0)
			{
				setDynamicOpFreqs(G);
			}
			// updateDist must run before evaluate, because evaluate clears the modified flags that
			// updateDist uses to pick out last generation's mutated trees.
			updateDist();
			if (param.display)
			{
					reportToLog(G);
			}
			evaluate(G);
			
			checkForTopChange(G);
			if (param.keepBestGen && G%param.bestGenKeep==0)
			{
				saveBest(G);
			}
			reportProgress(G);
			if (checkStop(G))
			{
				stopG=G;
				break;
			}
			// Selection runs only after the stop test, so the generation that stops leaves the
			// scored populations as they are.
			doSelection(G);
			doConsensus(G);
			markAllowed(G);
			doMutations(G);
		}
		// Results are reported and stored under equal weights, even when the search stops in a
		// weighted ratchet phase.
		if (ratchet.unequal)
		{
			ratchet.resetEqual();
			rescore();
		}
	}
	/**
	 * Leaves copy their NJ branch lengths into quickOpt.brL, whose internal slots stay 0.
	 * param.Ibl becomes the sum of half of each internal NJ branch length, over nodes extNodes to
	 * rt-1, divided by intNodes-1.
	 */
	static void branchEstim()
	{
		double avgIntBrL=0;
		quickOpt.brL=new double[tree.rt];
		for (int i=0; i<tree.extNodes; i++)
		{
			quickOpt.brL[i]=NJ.njTree.nodes[i].bl;
		}
		for (int i=tree.extNodes; i<tree.rt; i++)
		{
			avgIntBrL+=(NJ.njTree.nodes[i].bl/2);
		}
		avgIntBrL/=(tree.intNodes-1);
		param.Ibl=avgIntBrL;
	}
	
	/**
	 * Arrays are allocated only for the first simulation. Every call then zeroes the counters,
	 * kept-tree lists and remaining-move totals, so a repeated run starts its statistics afresh.
	 */
	static void initVariables()
	{
		if (newSim)
		{
			P=param.numbPops;
			E=tree.extNodes;
			typeCnt=new int[10];
			attempt=new int[10];
			contrib=new double[10];
			bestInd=new int[P];
			sinceTop=new int[P];
			sameTop=new boolean[P];
			min=new double[P];
			prevmin=new double[P];
			pops=new pop[P];
			foundT=new long[P];
			foundG=new int[P];
			stopGen=new int[P];
			dist=new double[P];
			bestTree=new minTree[param.numbPops];
			worstTree=new minTree[param.numbPops];
			currTree=new minTree[param.numbPops];
			numbTrees=new int[param.numbPops];
			stop=false;
			conPrune.tops=null;
		}
		for (int i=0; i<P; i++)
		{
			sameTop[i]=false;
			// Integer.MAX_VALUE keeps each population in evaluate and selection until doMutations
			// sets a real stop generation.
			stopGen[i]=Integer.MAX_VALUE;
		}
		for (int i=0; i<time.length; i++)
		{
			time[i]=0;
		}
		for (int i=0; i<typeCnt.length; i++)
		{
			typeCnt[i]=attempt[i]=0;
			contrib[i]=0;
		}
		topCnt=0;
		avgCons=0;
		
		for (int i=0; i<param.numbPops; i++)
		{
			bestTree[i]=null;
			worstTree[i]=null;
			currTree[i]=null;
			tempTree=null;
			numbTrees[i]=0;
			dist[i]=0;
		}
		remainSTS=0;
		remainTXS=0;
		remainNNI=0;
		remainSPR=0;
		allstop=false;
		stop=false;
	}
	
	/**
	 * Builds the populations only once; later calls only add the elapsed time. Each population's
	 * min starts at positive infinity, which evaluate replaces at generation 0.
	 */
	static void initPops()
	{
		startT=new Date().getTime();
		if (newSim)
		{
			newSim=false;
			if (param.startingTree==1)
			{
				NJ.part=null;
				if (!param.AllowNNJ) NJ.partitionData();
			}
			for (int p=0; p<P; p++)
			{
				pops[p]=new pop();
				pops[p].pos=p;
				pop.init(pops[p],p);
				if (p==0)
				{
					// A first score below -9E10 or above -900 sets param.TOOLARGE and rescores
					// that tree through tree.recalcEntireTree.
					if (	pops[0].inds[0].score< -9E10 || pops[0].inds[0].score> -900)
					{
						System.out.println("Checking for ln(0)");
						param.TOOLARGE=true;
						tree.recalcEntireTree(pops[0].inds[0].t);
					}
				}
				for (int j=0; j<P; j++)
				{
					pops[p].conRegions[j]=0;
				}
				min[p]=Double.POSITIVE_INFINITY;
				sinceTop[p]=0;
			}
		}
		stopT=new Date().getTime();
		time[0]+=(stopT-startT);
	}

	/**
	 * Requires param.NSModel above 1, and acts at generation 0 and then every kpOptInt generations
	 * from kpOptStart up to kpOptStop. Each time, the best tree of the best population is
	 * optimized with kappa.optTTr_NR, and every individual is rescored under the new value logged
	 * as param.r. The random optKey drawn at generation 0 is not any tree's key; later, the
	 * optimization is skipped when the best tree's key equals the key last optimized, so one
	 * topology is not reoptimized twice in a row.
	 */
	static void optKappa(int G)
	{
		startT=new Date().getTime();
		if (G==0)
		{
			kappa.optKey=Math.random();
		}
		if (param.NSModel>1 && 
		   (G==0 || 
		   (G>=param.kpOptStart && G<param.kpOptStop && 
		   (G-param.kpOptStart)%param.kpOptInt==0)))
		{
			if (G>0)
			{
				int p=getBestBest();
				if (pops[p].inds[bestInd[p]].t.key!=kappa.optKey)
				{
					pops[p].inds[bestInd[p]].score=kappa.optTTr_NR(pops[p].inds[bestInd[p]].t);
					kappa.optKey = pops[p].inds[bestInd[p]].t.key;
				}
			}
			else
			{
				pops[0].inds[0].score=kappa.optTTr_NR(pops[0].inds[0].t);
				kappa.optKey = pops[0].inds[0].t.key;
			}
			gLog.logT.append("Updated Tratio= "+param.r+"\n");
			for (int p=0; p<P; p++)
			{
				for (int i=0; i<param.N; i++)
				{
					t = pops[p].inds[i].t;
					pops[p].inds[i].score = tree.recalcEntireTree(t);
					// Scores are fresh here, so evaluate does not recompute these trees.
					t.modified=false;
				}
			}
		}
		stopT=new Date().getTime();
		time[1]+=(stopT-startT);
	}

	/**
	 * Optimizes the branch lengths of each population's best individual and takes its new score.
	 */
	static void optBrL(int G)
	{
		for (int p=0; p<P; p++)
		{
			pops[p].inds[bestInd[p]].score=brLopt.optAllBrL(pops[p].inds[bestInd[p]].t);
			gLog.logT.append("Optimized BrL (gen "+G+") pop "+p+": "+pops[p].inds[bestInd[p]].score+"\n");
		}
	}

	/**
	 * From ratchetStart to ratchetStop, ratchetDurWeight generations with random pattern weights
	 * alternate with ratchetDurUnWeight generations with equal weights. Everything is rescored
	 * when the weights change, so scores are compared under one weighting.
	 */
	static void doRatchet(int G)
	{
		if (G<param.ratchetStart || G>param.ratchetStop)
		{
			return;
		}
		// Example: ratchetStart 100, ratchetDurWeight 5 and ratchetDurUnWeight 10 give a
		// 15-generation cycle. G=100 and 115 draw random weights, G=105 and 120 restore equal
		// ones, and other generations return early. At G==ratchetStop the first branch is
		// excluded, so equal weights are restored.
		int phase=(G-param.ratchetStart)%(param.ratchetDurWeight+param.ratchetDurUnWeight);
		if (G<param.ratchetStop && phase==0)
		{
			ratchet.resetRandom();
		}
		else if (G==param.ratchetStop || phase==param.ratchetDurWeight)
		{
			ratchet.resetEqual();
		}
		else
		{
			return;
		}
		rescore();
	}

	/**
	 * Rescores every individual and the best score kept in min under the current weights, and
	 * restarts each population's kept trees from its best individual, as evaluate starts them.
	 */
	static void rescore()
	{
		for (int p=0; p<P; p++)
		{
			for (int i=0; i<param.N; i++)
			{
				pops[p].inds[i].score=tree.recalcEntireTree(pops[p].inds[i].t);
				pops[p].inds[i].t.modified=false;
				// i==0 seeds min and bestInd from the first individual, so the old best score
				// under the previous weights plays no part.
				if (i==0 || pops[p].inds[i].score>min[p])
				{
					min[p]=pops[p].inds[i].score;
					bestInd[p]=i;
				}
			}
			// The kept-tree list restarts with one tree, because its old scores were computed
			// under other weights.
			worstTree[p]=bestTree[p]=minTree.convert2MinTree(pops[p].inds[bestInd[p]].t,min[p]);
			worstTree[p].nextTree=worstTree[p].prevTree=bestTree[p];
			numbTrees[p]=0;
		}
	}

	static void reportToLog(int G)
	{
			startT=new Date().getTime();
			if (G==0)
			{
				reportLogLabels();
			}
			else if ( (param.displayG && G%param.displayIntervalG==0)  || (!param.displayG && (int)runTime%param.displayIntervalT==0 && param.prevDispT!=(int)runTime/param.displayIntervalT))
			{
				if (!param.displayG)
				{
					param.prevDispT=(int)runTime/param.displayIntervalT;
				}
				if (param.displayGenL)
				{
					gLog.logT.append(""+G+"\t");
				}
				if (param.displayTimeL)
				{
					gLog.logT.append(""+runTime+"\t");
				}
				if (param.displayTopsL)
				{
					gLog.logT.append(""+topCnt+"\t");
				}
				gLog.logT.append("\t");
				if (param.displayScoresL)
				{
					for (int p=0; p<P; p++)
					{
						gLog.logT.append(""+pops[p].inds[bestInd[p]].score+"\t");
					}
				}
				gLog.logT.append("\t");
				if (param.displayOpFreqsL && !param.opConst)
				{
					gLog.logT.append(""+param.pBLM+"\t");
					gLog.logT.append(""+param.pSPR+"\t");
					gLog.logT.append(""+param.pNNI+"\t");
					gLog.logT.append(""+param.pTXS+"\t");
					gLog.logT.append(""+param.pSTS+"\t");
					gLog.logT.append(""+param.pRCM+"\t");
				}
				gLog.logT.append("\t");
				if (param.displayConAvgL)
				{
					gLog.logT.append(""+avgCons+"\t");
				}
				if (param.displayConSDL)
				{
					gLog.logT.append(""+SDCons+"\t");
				}
				if (param.displayConInfoL && G>=param.constart)
				{
					for (int p1=0; p1<P; p1++)
					{
						for (int p2=p1+1; p2<P; p2++)
						{
							gLog.logT.append(""+pops[p1].conRegions[p2]+"\t");
						}
					}
				}
				gLog.logT.append("\t");
				// Counter columns follow the header order BLM, SPR, NNI, TXS, STS, RCM, which maps
				// to mutType indices 1, 3, 5, 2, 4, 6.
				gLog.logT.append(""+typeCnt[1]+"\t");
				gLog.logT.append(""+typeCnt[3]+"\t");
				gLog.logT.append(""+typeCnt[5]+"\t");
				gLog.logT.append(""+typeCnt[2]+"\t");
				gLog.logT.append(""+typeCnt[4]+"\t");
				gLog.logT.append(""+typeCnt[6]+"\t");
				gLog.logT.append(""+attempt[1]+"\t");
				gLog.logT.append(""+attempt[3]+"\t");
				gLog.logT.append(""+attempt[5]+"\t");
				gLog.logT.append(""+attempt[2]+"\t");
				gLog.logT.append(""+attempt[4]+"\t");
				gLog.logT.append(""+attempt[6]+"\t");
				gLog.logT.append(""+contrib[1]+"\t");
				gLog.logT.append(""+contrib[3]+"\t");
				gLog.logT.append(""+contrib[5]+"\t");
				gLog.logT.append(""+contrib[2]+"\t");
				gLog.logT.append(""+contrib[4]+"\t");
				gLog.logT.append(""+contrib[6]+"\t");
				gLog.logT.append("\t");
				for (int x=0; x<P; x++)
				{
					gLog.logT.append(""+dist[x]+"\t");
				}
				gLog.logT.append("\t");
				remainSTS=0;
				remainTXS=0;
				remainNNI=0;
				remainSPR=0;
				// remain slots 2 to 5 hold each population's TXS, SPR, STS and NNI move counts,
				// summed here over all populations.
				for (int p=0; p<P; p++)
				{
					remainTXS+=pops[p].remain[2];
					remainSPR+=pops[p].remain[3];
					remainSTS+=pops[p].remain[4];
					remainNNI+=pops[p].remain[5];
				}
				gLog.logT.append(remainSPR+"\t");
				gLog.logT.append(remainNNI+"\t");
				gLog.logT.append(remainTXS+"\t");
				gLog.logT.append(remainSTS+"\t");
				gLog.logT.append("\n");
			}
			stopT=new Date().getTime();
			time[3]+=(stopT-startT);
	}

	/**
	 * Writes the header line once, at generation 0; its columns must stay aligned with the values
	 * reportToLog appends.
	 */
	static void reportLogLabels()
	{
		if (param.displayGenL)
		{
			gLog.logT.append("Generations\t");
		}
		if (param.displayTimeL)
		{
			gLog.logT.append("Time Used\t");
		}
		if (param.displayTopsL)
		{
			gLog.logT.append("Topologies Evaluated\t");
		}
		gLog.logT.append("Best Scores:\t");
		if (param.displayScoresL)
		{
			for (int p=0; p<P; p++)
			{
				gLog.logT.append("Population "+p+"\t");
			}
		}
		if (param.displayOpFreqsL && !param.opConst)
		{
			gLog.logT.append("Dynamic Operators:\t");
			gLog.logT.append("p(BLM)\t");
			gLog.logT.append("p(SPR)\t");
			gLog.logT.append("p(NNI)\t");
			gLog.logT.append("p(TXS)\t");
			gLog.logT.append("p(STS)\t");
			gLog.logT.append("p(RCM)\t");
		}
		else
		{
			gLog.logT.append("\t");
		}
		gLog.logT.append("Consensus:\t");
		if (param.displayConAvgL)
		{
			gLog.logT.append("MEAN Consensus\t");
		}
		if (param.displayConSDL)
		{
			gLog.logT.append("SD Consensus\t");
		}
		if (param.displayConInfoL)
		{
			for (int p1=0; p1<P; p1++)
			{
				for (int p2=p1+1; p2<P; p2++)
				{
					gLog.logT.append(""+p1+"<->"+p2+"\t");
				}
			}
		}
		gLog.logT.append("Operator Efficiencies:\t");
		gLog.logT.append("BLM Successes\t");
		gLog.logT.append("SPR Successes\t");
		gLog.logT.append("NNI Successes\t");
		gLog.logT.append("TXS Successes\t");
		gLog.logT.append("STS Successes\t");
		gLog.logT.append("RCM Successes\t");
		gLog.logT.append("BLM Attempts\t");
		gLog.logT.append("SPR Attempts\t");
		gLog.logT.append("NNI Attempts\t");
		gLog.logT.append("TXS Attempts\t");
		gLog.logT.append("STS Attempts\t");
		gLog.logT.append("RCM Attempts\t");
		gLog.logT.append("BLM Improvement\t");
		gLog.logT.append("SPR Improvement\t");
		gLog.logT.append("NNI Improvement\t");
		gLog.logT.append("TXS Improvement\t");
		gLog.logT.append("STS Improvement\t");
		gLog.logT.append("RCM Improvement\t");
		gLog.logT.append("Sum of BrL:\t");
		for (int x=0; x<P; x++)
		{
			gLog.logT.append("Population "+x+"\t");
		}
		gLog.logT.append("Swaps Remaining:\t");
		gLog.logT.append("SPR\t");
		gLog.logT.append("NNI\t");
		gLog.logT.append("TXS\t");
		gLog.logT.append("STS\t");
		gLog.logT.append("\n");
	}

	/**
	 * dist[p] is the mean of calcDist over the individuals of p still marked modified, which
	 * before evaluate are last generation's mutated ones; with none modified it stays 0.
	 */
	static void updateDist()
	{
		for (int p=0; p<P; p++)
		{
			dist[p]=0;
			count=0;
			for (int i=0; i<param.N; i++)
			{
				if (pops[p].inds[i].t.modified)
				{
					count++;
					dist[p]+=calcDist(pops[p].inds[i].t.root);
				}
			}
			if (count>0)
			{
				dist[p]/=count;
			}
		}
	}

	/**
	 * Counts from the root, which has three children. It descends through any non-external node
	 * whose B is set and counts 1 for each node where it stops, so B unset on every node below the
	 * root gives 3.
	 */
	static int calcDist(node n)
	{
		if (n==n.t.root)
		{
			return calcDist(n.dn1)+calcDist(n.dn2)+calcDist(n.dn3);
		}
		else if (!n.ext && n.B)
		{
			return calcDist(n.dn1)+calcDist(n.dn2);
		}
		else
		{
			return 1;
		}
	}

	/**
	 * Scores every modified individual of each active population, then finds the best one and
	 * feeds new record topologies into the kept-tree list.
	 */
	static void evaluate(int G)
	{
		startT=new Date().getTime();
		for (int p=0; p<P; p++)
		{
			if (G<=stopGen[p])
			{
				for (int i=0; i<param.N; i++)
				{
					if (pops[p].inds[i].t.modified)
					{
						// A failed structure check sets stop, which checkStop reports as the end
						// of the search; the tree is still scored.
						if (!tree.checkTree(pops[p].inds[i].t))
						{
							System.out.println("Error found in tree # "+i+" of population # "+p);
							System.out.println("Search Aborted."+p);
							stop=true;
						}
						tree.setTreePointers(pops[p].inds[i].t);
						pops[p].inds[i].score=lnL.calclnL(pops[p].inds[i].t);
						pops[p].inds[i].t.modified=false;
					}
				}
				// min holds the highest (best) log-likelihood, not the lowest. It starts at
				// +infinity in initPops, so at G==0 prevmin never equals min. Each population
				// keeps its own prevmin for checkForTopChange.
				prevmin[p]=min[p];
				prevbest=bestInd[p];
				// At generation 0 min is reset, so the best initial individual always becomes the
				// record.
				if (G==0)
				{
					min[p]=Double.NEGATIVE_INFINITY;
				}
				for (int i=0; i<param.N; i++)
				{
					// Only a score above the running record counts, so ties keep the earlier best
					// individual.
					if (pops[p].inds[i].score>min[p])
					{
						min[p]=pops[p].inds[i].score;
						bestInd[p]=i;
						// The first record starts the list with a single tree linked to itself in
						// both directions.
						if (worstTree[p]==null)
						{
							worstTree[p]=bestTree[p]=minTree.convert2MinTree(pops[p].inds[i].t,pops[p].inds[i].score);
							worstTree[p].nextTree=worstTree[p].prevTree=bestTree[p];
						}
						//Check for any change to the top
						else if (pops[p].inds[i].score>worstTree[p].score)
						{
							// Only individuals whose last mutation changed the topology, mutType
							// above 1, enter the list; a gain from BLM alone moves min without
							// adding a tree.
							if (pops[p].inds[i].mutType>1)
							{
								currTree[p]=worstTree[p];
								// The walk goes up from worstTree until it meets a tree with an
								// equal or higher score, or wraps back to worstTree, and the new
								// tree is linked just before that stop. With kept scores -50, -40
								// and -30, a new -35 stops at -30 and sits between -40 and -30,
								// while a new -20 wraps to worstTree and sits after -30.
								do
								{
									currTree[p]=currTree[p].nextTree;
								}while (pops[p].inds[i].score>currTree[p].score && currTree[p]!=worstTree[p]);
								tempTree=currTree[p].prevTree;
								currTree[p].prevTree=minTree.convert2MinTree(pops[p].inds[i].t, pops[p].inds[i].score);
								currTree[p].prevTree.nextTree=currTree[p];
								currTree[p].prevTree.prevTree=tempTree;
								tempTree.nextTree=currTree[p].prevTree;
								// When the new tree went in after the old best, it is now
								// bestTree.nextTree with a higher score, so bestTree moves to it.
								if (bestTree[p].score<bestTree[p].nextTree.score)
								{
									bestTree[p]=bestTree[p].nextTree;
								}
								// numbTrees counts the trees beyond the first, so the list holds
								// at most bestToKeep trees. Once the list is full, the worst tree
								// is unlinked and its successor becomes worstTree.
								if (numbTrees[p]<param.bestToKeep-1)
								{
									numbTrees[p]++;
								}
								else
								{
									bestTree[p].nextTree=worstTree[p].nextTree;
									worstTree[p].nextTree.prevTree=bestTree[p];
									worstTree[p]=bestTree[p].nextTree;
								}
								currTree[p].prevTree.info=""+p;
							}
						}
					}
				}
				// With no gain this generation, the best individual's mutType is cleared, so
				// checkForTopChange counts neither a new topology nor an operator success.
				if (prevmin[p]==min[p])
				{
					pops[p].inds[bestInd[p]].mutType=-1;
					bestInd[p]=prevbest;
				}
			}
		}
		stopT=new Date().getTime();
		time[4]+=(stopT-startT);
	}

	/**
	 * The tree file is opened only at generation 0 of the first replicate, so later replicates
	 * keep appending to the same writer. Each call writes one tree per population, named by
	 * replicate, population, generation and absolute score, and then flushes.
	 */
	static void saveBest(int G)
	{
		try
		{
			if (G==0 && gRun.repN==0)
			{
				treeWriter= new FileWriter(gRun.fileRoot+".gtre");
				treeWriter.write("#NEXUS \n\n");
				treeWriter.write("[Trees were generated with metaPIGA1.0 using input file "+param.seqFileName+".]\n\n");
				treeWriter.write("Begin trees;\n");
			}
			// A file that could not be created on the first call leaves no writer to add to.
			if (treeWriter==null) return;
			for (int p=0; p<P; p++)
			{
				treeWriter.write("tree metaPIGA_Rep"+(gRun.repN+1)+"Pop"+(p+1)+"Gen"+G+"_"+Math.abs(pops[p].inds[bestInd[p]].score) +" = [&U] "+tree.getStringTree(minTree.convert2MinTree(pops[p].inds[bestInd[p]].t,pops[p].inds[bestInd[p]].score))+"\n");
			}
			treeWriter.flush();
		}
		catch (IOException ioe)
		{
			System.out.println("IO ERROR");
			gLog.logT.append("Error writing "+gRun.fileRoot+".gtre.\n");
		}
	}	


	/**
	 * sinceTop[p] counts the generations since the best individual of p last came from a
	 * topology-changing move. A gain credits its operator in typeCnt and adds the size of the
	 * improvement, |prevmin - min|, to contrib for setDynamicOpFreqs.
	 */
	static void checkForTopChange(int G)
	{
		startT=new Date().getTime();
		for (int p=0; p<P; p++)
		{
			if (G<=stopGen[p])
			{
				if (pops[p].inds[bestInd[p]].mutType>1)
				{
					sinceTop[p]=0;
					foundT[p]=new Date().getTime();
					foundG[p]=G;
				}
				else
				{
					sinceTop[p]++;
				}
				// The range check keeps mutType -1, which evaluate sets when nothing improved, out
				// of the 10-slot counters.
				if (pops[p].inds[bestInd[p]].mutType>=0 && pops[p].inds[bestInd[p]].mutType<10)
				{
					typeCnt[pops[p].inds[bestInd[p]].mutType]++;
					contrib[pops[p].inds[bestInd[p]].mutType]+=Math.abs(prevmin[p]-min[p]);
				}
			}
		}
		stopT=new Date().getTime();
		time[5]+=(stopT-startT);
	}
	
	/**
	 * The display updates in the first tenth of each second of runTime. allowReport lets it fire
	 * once in that window and is rearmed by the first call outside it.
	 */
	static void reportProgress(int G)
	{
		if ((runTime)%1<.1)
		{
			startT=new Date().getTime();
			if (allowReport)
			{
				allowReport=false;
				for (int p=0; p<P; p++)
				{
					gRun.score[p].setText("      "+ (long)(min[p]*100000)/100000.0);
				}
				if (runTime<60)
				{
					gRun.time.setText(""+(int)(runTime*100)/100.0+"s");
				}
				else if (runTime<60*60)
				{
					// runTime*10/6 gives hundredths of a minute: 150 s gives 250, shown as 2.5m;
					// in the hour branch, 7200 s gives 200, shown as 2.0h.
					gRun.time.setText(""+(int)(runTime*10/(6.0))/100.0+"m");
				}
				else
				{
					gRun.time.setText(""+(int)(runTime*10/(360))/100.0+"h");
				}
				if (G>0)
				{
					gRun.gens.setText(G+"");
				}
				gRun.cona.setText(""+(int)(avgCons*100)/100.0);
				gRun.conv.setText(""+(int)(SDCons*100)/100.0);
				conPrune.updateConReport();
				gRun.tops.setText(topCnt+"");
				remainSTS=0;
				remainTXS=0;
				remainNNI=0;
				remainSPR=0;
				for (int p=0; p<P; p++)
				{
					remainTXS+=pops[p].remain[2];
					remainSPR+=pops[p].remain[3];
					remainSTS+=pops[p].remain[4];
					remainNNI+=pops[p].remain[5];
				}
				gRun.remainSPR.setText(remainSPR+"");
				gRun.remainNNI.setText(remainNNI+"");
				gRun.remainTXS.setText(remainTXS+"");
				gRun.remainSTS.setText(remainSTS+"");
			}
			stopT=new Date().getTime();
			time[6]+=(stopT-startT);
		}
		else if(!allowReport)
		{
			allowReport=true;
		}
	}

	/**
	 * Returns true to end the loop. Case 1 stops once every population is disabled, which
	 * doMutations does when no allowed moves remain. Case 3 disables populations whose sinceTop
	 * reaches numSin, case 4 stops at generation Gstop, and case 5 disables populations whose best
	 * score reaches scoreStop. Any other stopCase ends only through the stop flag or the
	 * generation limit.
	 */
	static boolean checkStop(int G)
	{
		if  (stop)
		{
			return true;
		}
		int popsLeft=0;
		switch (param.stopCase)
		{
			case 1:
				for (int p=0; p<P; p++)
				{
					if (pops[p].enabled)
					{
						popsLeft++;
					}
				}
				if (popsLeft>0)
				{
					return false;
				}
				else
				{
					reportProgress(G);
					return true;
				}
			case 3:
				for (int p=0; p<P; p++)
				{
					if (sinceTop[p]>=param.numSin)
					{
						pops[p].enabled=false;
					}
				}

				for (int p=0; p<P; p++)
				{
					if (pops[p].enabled)
					{
						return false;
					}
				}
				reportProgress(G);
				return true;
			case 4:
				if (G==param.Gstop)
				{
					reportProgress(G);
					stopG=G;
					return true;
				}
				return false;
			case 5:
				for (int p=0; p<P; p++)
				{
					if (pops[p].inds[bestInd[p]].score>=param.scoreStop)
					{
						pops[p].enabled=false;
					}
				}
				for (int p=0; p<P; p++)
				{
					if (pops[p].enabled)
					{
						return false;
					}
				}
				reportProgress(G);
				return true;
			default:
				return false;
		}
	}

	static void doSelection(int G)
	{
		startT=new Date().getTime();
		for (int p=0; p<P; p++)
		{
			if (G<=stopGen[p])
			{
				// A selType other than 1 to 5 leaves the population unchanged.
				switch (param.selType)
				{
					case 1:
						ops.replWorse(p);
						break;
					case 2:
						ops.replAll(p);
						break;
					case 3:
						ops.replSel(p);
						break;
					case 4:
						ops.tourSel(p);
						break;
					case 5:
						ops.rankSel(p);
						break;
				}
			}
		}
		time[7]+=(new Date().getTime()-startT);
	}

	/**
	 * Sets sameTop[p] when the key of a population's best tree is unchanged since the last
	 * generation, so markAllowed can skip rebuilding that population's tables.
	 */
	static void doConsensus(int G)
	{
		startT=new Date().getTime();
		
		if (P>1)
		{
			conPrune.updateAllConInfo();
			for (int p=0; p<P; p++)
			{
				sameTop[p]=conPrune.keys[p]==conPrune.prevKeys[p];
			}
			// Between constart and confinish, conPrune prepares the consensus regions each
			// generation.
			if (param.conPrune && G>=param.constart && G<=param.confinish)
			{
				conPrune.prepareConsensus(G);
			}
			else if (param.conPrune && G==param.confinish+1)
			{
				// Pruning ends: every region is cleared, so markAllowed opens all moves again.
				for (int p=0; p<P; p++)
				{
					conPrune.resetCon[p]=true;
					for (int i=0; i<param.N; i++)
					{
						for (int n=0; n<=tree.rt; n++)
						{
							pops[p].inds[i].t.nodes[n].con=-1;
						}
					}
				}
			}
		}
		else
		{
			// With one population, the key and tree arrays hold one element, filled here from the
			// best individual. The random initial keys make generation 0 almost surely count as a
			// topology change.
			if (G==0)
			{
				conPrune.keys=new double[1];
				conPrune.keys[0]=Math.random();
				conPrune.prevKeys=new double[1];
				conPrune.prevKeys[0]=Math.random();
				conPrune.trees=new tree[1];
			}
			conPrune.prevKeys[0]=conPrune.keys[0];
			conPrune.keys[0]=pops[0].inds[bestInd[0]].t.key;
			sameTop[0]=conPrune.keys[0]==conPrune.prevKeys[0];
			conPrune.trees[0]=pops[0].inds[bestInd[0]].t;
		}
		time[8]+=(new Date().getTime()-startT);
	}

	/**
	 * Rebuilds a population's move tables from its reference tree conPrune.trees[p] only when that
	 * topology changed or its consensus regions were reset; otherwise the previous tables and
	 * remain counts stay. A move is possible only when its allow entry, which depends on the
	 * topology, and its con entry, which needs the same consensus region, are both true.
	 */
	static void markAllowed(int G)
	{
		startT=new Date().getTime();
	
		//fill allowed arrays for every pop
		for (int p=0; p<P; p++)
		{
			tree t=conPrune.trees[p];
			if (!sameTop[p] && G<stopGen[p])
			{
				if (param.pTXS>0)//Used for TXS
				{
					for (int i=0; i<E; i++)
					{
						for (int j=i; j<E; j++)
						{
							// allowTXS is symmetric and is true when the two leaves' a values
							// differ, so its diagonal is always false.
							pops[p].allowTXS[i][j]=pops[p].allowTXS[j][i]=(t.nodes[i].a!=t.nodes[j].a);
						}
					}
				}
				if (param.pSPR>0)//Used for SPR
				{
					for (int i=0; i<tree.rt; i++)
					{
						for (int j=0; j<tree.rt; j++)
						{
							// allowSPR is not symmetric, so every ordered pair i, j is filled.
							pops[p].allowSPR[i][j]=!(
								j==t.nodes[i].a || 
								tree.rt==t.nodes[i].a || 
								t.nodes[i].a==t.nodes[j].a ||
								tree.isDesc(i,j,t)
							);
						}
					}
				}
				if (param.pSTS>0)//Used for STS
				{
					for (int i=0; i<E; i++)
					{
						for (int j=i; j<E; j++)
						{

							pops[p].allowSTS[i][j]=pops[p].allowSTS[j][i]=!(
									t.nodes[i].a==t.nodes[j].a ||
									tree.rt==t.nodes[i].a ||
									tree.rt==t.nodes[j].a ||
									t.nodes[i].up.up==t.nodes[j].up.up ||
									tree.isDesc(t.nodes[i].a,t.nodes[j].a,t) ||
									tree.isDesc(t.nodes[j].a,t.nodes[i].a,t)
								);
						}
					}
				}
				if (param.pNNI>0)//Used for NNI
				{
					for (int i=E; i<tree.rt; i++)
					{
						// NNI slots are indexed from the first internal node, so internal node E
						// uses slot 0; an external child gives no NNI move on that side.
						pops[p].allowNNI1[i-E]=!t.nodes[i].dn1.ext;
						pops[p].allowNNI2[i-E]=!t.nodes[i].dn2.ext;
					}
				}
			}
			if (param.conPrune && conPrune.resetCon[p] && G<stopGen[p])
			{
				if (param.pTXS>0)//Used for TXS
				{
					for (int i=0; i<E; i++)
					{
						for (int j=i; j<E; j++)
						{
							// After pruning ends, every con is -1, so all con entries become true.
							pops[p].conTXS[i][j]=pops[p].conTXS[j][i]=(t.nodes[i].con==t.nodes[j].con);
						}
					}
				}
				if (param.pSPR>0)//Used for SPR
				{
					for (int i=0; i<tree.rt; i++)
					{
						for (int j=0; j<tree.rt; j++)
						{
							pops[p].conSPR[i][j]=t.nodes[i].up.con==t.nodes[j].up.con;
						}
					}
				}
				if (param.pSTS>0)//Used for STS
				{
					for (int i=0; i<E; i++)
					{
						for (int j=i; j<E; j++)
						{
							pops[p].conSTS[i][j]=pops[p].conSTS[j][i]=t.nodes[i].up.con==t.nodes[j].up.con;
						}
					}
				}
				if (param.pNNI>0)//Used for NNI
				{
					for (int i=E; i<tree.rt; i++)
					{
						pops[p].conNNI1[i-E]=t.nodes[i].con==t.nodes[i].dn1.con;
						pops[p].conNNI2[i-E]=t.nodes[i].con==t.nodes[i].dn2.con;
					}
				}
			}
			if ((!sameTop[p] || (param.conPrune && conPrune.resetCon[p])) && G<stopGen[p])
			{
				pops[p].remain[5]=pops[p].remain[4]=pops[p].remain[3]=pops[p].remain[2]=0;
				if (param.pTXS>0)//Used for TXS
				{
					for (int i=0; i<E; i++)
					{
						for (int j=i; j<E; j++)
						{
							if (pops[p].allowTXS[i][j] && pops[p].conTXS[i][j])
							{
								// Each unordered TXS pair adds 2, one for each order in the
								// symmetric table; SPR below adds 1 per ordered pair.
								pops[p].remain[2]+=2;
							}
						}
					}
				}
				if (param.pSPR>0)//Used for SPR
				{
					for (int i=0; i<tree.rt; i++)
					{
						for (int j=0; j<tree.rt; j++)
						{
							if (pops[p].allowSPR[i][j] && pops[p].conSPR[i][j])
							{
								pops[p].remain[3]++;
							}
						}
					}
				}
				if (param.pSTS>0)//Used for STS
				{
					for (int i=0; i<E; i++)
					{
						for (int j=i; j<E; j++)
						{
							if (pops[p].allowSTS[i][j] && pops[p].conSTS[i][j])
							{
								pops[p].remain[4]+=2;
							}
						}
					}
				}
				if (param.pNNI>0)//Used for NNI
				{
					for (int i=E; i<tree.rt; i++)
					{
						if (pops[p].allowNNI1[i-E] && pops[p].conNNI1[i-E])
						{
							pops[p].remain[5]++;
						}
						if (pops[p].allowNNI2[i-E] && pops[p].conNNI2[i-E])
						{
							pops[p].remain[5]++;
						}
					}
				}
			}
		}
		stopT=new Date().getTime();
		time[9]+=(stopT-startT);
	}

	/**
	 * Mutates every individual of each enabled population except its best one, which carries over
	 * unchanged. The operator is drawn from the cumulative thresholds and redrawn while RCM finds
	 * no partner or a chosen topology operator has no remaining moves. ops returns the final
	 * mutType: -1 leaves the tree unmodified, and values above 1 mark a new topology, which gets a
	 * fresh random key.
	 */
	static void doMutations(int G)
	{
		startT=new Date().getTime();
		setCumFreqs();
		for (int p=0; p<P; p++)
		{
			if (pops[p].enabled)
			{
				for (int indIdx=0; indIdx<param.N; indIdx++)
				{
					if (indIdx==bestInd[p]) continue;
					ind i=pops[p].inds[indIdx];
					// A tree linked here was already changed and marked modified as an RCM partner
					// of a lower-numbered population; the link is cleared, and the break ends this
					// population's mutations for the generation.
					if (i.t.RCMTree!=null)
					{
						i.t.RCMTree=null;
						break;
					}
					else if (param.stopCase==1 && 
						pops[p].remain[2]+pops[p].remain[3]+
						pops[p].remain[4]+pops[p].remain[5]<=0)
					{
						pops[p].enabled=false;
						// Setting stopGen to G+1 keeps the population in evaluate and selection
						// for one more generation before they skip it.
						stopGen[p]=G+1;
						break;
					}
					else if (pops[p].enabled &&
						(param.pBLM>0 ||
						(pops[p].remain[2]+pops[p].remain[3]+
						pops[p].remain[4]+pops[p].remain[5]>0)))
					{
						do 
						{
							// Example thresholds: pBLM 0.2, pTXS 0.1, pSPR 0.3, pSTS 0.1, pNNI 0.2
							// and pRCM 0.1 give 0.2, 0.3, 0.6, 0.7, 0.9 and 1.0, so a draw of 0.65
							// picks STS, type 4.
							randNumb=Math.random()*RCM;
							if (randNumb<BLM)
							{
								i.mutType=1;
							}
							else if (randNumb<TXS)
							{
								i.mutType=2;
							}
							else if (randNumb<SPR)
							{
								i.mutType=3;
							}
							else if (randNumb<STS)
							{
								i.mutType=4;
							}
							else if (randNumb<NNI)
							{
								i.mutType=5;
							}
							else if (randNumb<RCM)
							{
								// The last population has no higher-numbered partner population,
								// so RCM is redrawn there.
								if (p<P-1 && findRCMPartner(i.t,p))
								{
									i.mutType=6;
								}
								else
								{
									i.mutType=-1;
								}
							}
						}while (i.mutType==-1 || (i.mutType>1 && i.mutType<6 && pops[p].remain[i.mutType]<1));
						switch (i.mutType)
						{
							case 1:
								i.mutType=ops.BLM(i.t);
								break;
							case 2:
								i.mutType=ops.TXS(pops[p],i.t);
								break;
							case 3:
								i.mutType=ops.SPR(pops[p],i.t);
								break;
							case 4:
								i.mutType=ops.STS(pops[p],i.t);
								break;
							case 5:
								i.mutType=ops.NNI(pops[p],i.t);
								break;
							case 6:
								// randNode is the internal-node offset that the successful
								// findRCMPartner call left in the static field, so no other draw
								// may run in between.
								i.mutType=ops.RCM(i.t,i.t.RCMTree,i.t.nodes[randNode+tree.extNodes],i.t.RCMNode);
								// The partner's topology changed too: rescore it and give it a fresh key.
								if (i.mutType==6)
								{
									i.t.RCMTree.modified=true;
									i.t.RCMTree.key=Math.random();
								}
								i.t.RCMTree=null;
								break;
						}
					}
					else
					{
						i.mutType=-1;
					}
					i.t.modified=true;

					if (i.mutType==-1)
					{
						i.t.modified=false;
						continue;
					}
					if (i.mutType<10)
					{
						attempt[i.mutType]++;
						if (i.mutType>1)
						{
							// Each accepted topology change is recentred, counted in topCnt and
							// given a new key, which doConsensus and findRCMPartner compare to
							// spot the reference topology.
							tree.recenter2(i.t);
							topCnt++;
							i.t.key=Math.random();
						}
					}
				}
			}
		}
		time[10]+=(new Date().getTime()-startT);
	}

	/**
	 * Only a tree still carrying its population's reference key may recombine. Up to maxRCMTries
	 * draws pick a higher-numbered population, p+1 to P-1, a non-best individual and an
	 * internal-node offset. A draw is accepted when conInfo names a positive partner node, the
	 * partner is unlinked and still has its reference key, the chosen node has at least one
	 * internal child, and neither node's up is its tree's root. On success both trees point at
	 * each other, and t.RCMNode is the partner's node.
	 */
	static boolean findRCMPartner(tree t, int p)
	{
		if (t.key != conPrune.keys[p])
		{
			return false;
		}
		for (int i=0; i<param.maxRCMTries; i++)
		{
			randPop=(int)(p+1+Math.random()*(P-p-1));
			randInd=(int)(Math.random()*param.N);
			// Math.random()*intNodes-1 lies in [-1, intNodes-1), and casting truncates toward
			// zero, so the results run from 0 to intNodes-2.
			randNode=(int)(Math.random()*tree.intNodes-1);
			if (
				randInd!=bestInd[randPop] &&
				conPrune.conInfo[p][randPop][randNode]>0 &&
				pops[randPop].inds[randInd].t.RCMTree==null &&
				(!t.nodes[randNode+tree.extNodes].dn1.ext || !t.nodes[randNode+tree.extNodes].dn2.ext) && 
				pops[randPop].inds[randInd].t.key==conPrune.keys[randPop] &&
				t.nodes[randNode+tree.extNodes].up!=t.root &&
				pops[randPop].inds[randInd].t.nodes[conPrune.conInfo[p][randPop][randNode]].up!=pops[randPop].inds[randInd].t.root
			)
			{
				pops[randPop].inds[randInd].t.RCMTree=t;
				t.RCMTree=pops[randPop].inds[randInd].t;
				t.RCMNode=pops[randPop].inds[randInd].t.nodes[conPrune.conInfo[p][randPop][randNode]];
				return true;
			}
		}
		return false;
	}

	/**
	 * The order BLM, TXS, SPR, STS, NNI, RCM must match the branches in doMutations, which test
	 * these running sums in the same order.
	 */
	static void setCumFreqs()
	{
		BLM=param.pBLM;
		TXS=param.pTXS+BLM;
		SPR=param.pSPR+TXS;
		STS=param.pSTS+SPR;
		NNI=param.pNNI+STS;
		RCM=param.pRCM+NNI;
	}

	/**
	 * Every opUpdateFreq generations, each operator allowed to change gets minOpFreq plus a part
	 * of what the fixed operators and the minimums leave, in proportion to its mean gain per
	 * attempt, contrib/attempt. Example: fixed pTXS 0.1, pSTS 0.1 and pRCM 0, with minOpFreq 0.05
	 * and three changing operators, give sumNoChange 0.35. Mean gains of 1, 3 and 1 for BLM, SPR
	 * and NNI then give 0.18, 0.44 and 0.18, which sum with the fixed ones to 1.
	 */
	static void setDynamicOpFreqs(int G)
	{
		startT=new Date().getTime();
		double sumContrib=0;
		double sumNoChange=0;
		double sumBase=0;
		int numbChanging=0;
		
		for (int i=1; i<7; i++)
		{
			if (param.allowChange[i])
			{
				numbChanging++;
				if (attempt[i]>0)
				{
					sumContrib+=contrib[i]/attempt[i];
				}
				sumBase+=param.minOpFreq;
			}
			else
			{
				switch (i)
				{//BLM,TXS,SPR,STS,NNI,RCM
					case 1:
						sumNoChange+=param.pBLM;
						break;
					case 2:
						sumNoChange+=param.pTXS;
						break;
					case 3:
						sumNoChange+=param.pSPR;
						break;
					case 4:
						sumNoChange+=param.pSTS;
						break;
					case 5:
						sumNoChange+=param.pNNI;
						break;
					case 6:
						sumNoChange+=param.pRCM;
						break;
				}
			}
		}
		
		sumNoChange+=sumBase;

		for (int i=1; i<7; i++)
		{
			if (param.allowChange[i])
			{
				if (sumContrib>0 && attempt[i]>0)
				{
					switch (i)
					{//BLM,TXS,SPR,STS,NNI,RCM
	
						case 1:
							param.pBLM=param.minOpFreq+((1-sumNoChange)*(contrib[1]/attempt[1]))/sumContrib;
							break;
						case 2:
							param.pTXS=param.minOpFreq+((1-sumNoChange)*(contrib[2]/attempt[2]))/sumContrib;
							break;
						case 3:
							param.pSPR=param.minOpFreq+((1-sumNoChange)*(contrib[3]/attempt[3]))/sumContrib;
							break;
						case 4:
							param.pSTS=param.minOpFreq+((1-sumNoChange)*(contrib[4]/attempt[4]))/sumContrib;
							break;
						case 5:
							param.pNNI=param.minOpFreq+((1-sumNoChange)*(contrib[5]/attempt[5]))/sumContrib;
							break;
						case 6:
							param.pRCM=param.minOpFreq+((1-sumNoChange)*(contrib[6]/attempt[6]))/sumContrib;
							break;
					}
				}
				else
				{			
					// With no recorded gain at all, or for an operator never attempted, the free
					// part is split equally; RCM stays 0 before constart.
					switch (i)
					{//BLM,TXS,SPR,STS,NNI,RCM
						case 1:
							param.pBLM=param.minOpFreq+(1-sumNoChange)/numbChanging;
							break;
						case 2:
							param.pTXS=param.minOpFreq+(1-sumNoChange)/numbChanging;
							break;
						case 3:
							param.pSPR=param.minOpFreq+(1-sumNoChange)/numbChanging;
							break;
						case 4:
							param.pSTS=param.minOpFreq+(1-sumNoChange)/numbChanging;
							break;
						case 5:
							param.pNNI=param.minOpFreq+(1-sumNoChange)/numbChanging;
							break;
						case 6:
							if (G<param.constart)
							{
								param.pRCM=0;
							}
							else
							{
								param.pRCM=param.minOpFreq+(1-sumNoChange)/numbChanging;
							}
							break;
					}
				}
			}
		}
		// A value above maxOpFreq is cut to the cap, and amtOver, the excess of the last operator
		// cut, is shared equally among the other changing operators. With a cap of 0.4, SPR's 0.44
		// becomes 0.4, and BLM and NNI each gain 0.02.
		boolean overMax=false;
		double amtOver=0;
		if (param.allowChange[1] && param.pBLM>param.maxOpFreq)
		{
			overMax=true;
			amtOver=param.pBLM-param.maxOpFreq;
			param.pBLM=param.maxOpFreq;
		}					
		if (param.allowChange[2] && param.pTXS>param.maxOpFreq)
		{
			overMax=true;
			amtOver=param.pTXS-param.maxOpFreq;
			param.pTXS=param.maxOpFreq;
		}					
		if (param.allowChange[3] && param.pSPR>param.maxOpFreq)
		{
			overMax=true;
			amtOver=param.pSPR-param.maxOpFreq;
			param.pSPR=param.maxOpFreq;
		}					
		if (param.allowChange[4] && param.pSTS>param.maxOpFreq)
		{
			overMax=true;
			amtOver=param.pSTS-param.maxOpFreq;
			param.pSTS=param.maxOpFreq;
		}					
		if (param.allowChange[5] && param.pNNI>param.maxOpFreq)
		{
			overMax=true;
			amtOver=param.pNNI-param.maxOpFreq;
			param.pNNI=param.maxOpFreq;
		}					
		if (param.allowChange[6] && param.pRCM>param.maxOpFreq)
		{
			overMax=true;
			amtOver=param.pRCM-param.maxOpFreq;
			param.pRCM=param.maxOpFreq;
		}									
		if (overMax)
		{
			if (param.allowChange[1] && param.pBLM!=param.maxOpFreq)
			{
				param.pBLM+=amtOver/(numbChanging-1);
			}
			if (param.allowChange[2] && param.pTXS!=param.maxOpFreq)
			{
				param.pTXS+=amtOver/(numbChanging-1);
			}
			if (param.allowChange[3] && param.pSPR!=param.maxOpFreq)
			{
				param.pSPR+=amtOver/(numbChanging-1);
			}
			if (param.allowChange[4] && param.pSTS!=param.maxOpFreq)
			{
				param.pSTS+=amtOver/(numbChanging-1);
			}
			if (param.allowChange[5] && param.pNNI!=param.maxOpFreq)
			{
				param.pNNI+=amtOver/(numbChanging-1);
			}
			if (param.allowChange[6] && param.pRCM!=param.maxOpFreq)
			{
				param.pRCM+=amtOver/(numbChanging-1);
			}
		}

		// The counters restart, so the next update measures only the coming interval.
		for (int i=0; i<typeCnt.length; i++)
		{
			typeCnt[i]=attempt[i]=0;
			contrib[i]=0;
		}
		stopT=new Date().getTime();
		time[2]+=(stopT-startT);
	}

	/**
	 * Ties keep the lower population index.
	 */
	static int getBestBest()
	{
		int currBest=0;
		for (int p=1; p<P; p++)
		{
			if (pops[p].inds[bestInd[p]].score > pops[currBest].inds[bestInd[currBest]].score)
			{
				currBest=p;
			}
		}
		return currBest;
	}
}
