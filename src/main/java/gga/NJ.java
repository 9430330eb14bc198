/*
 * Builds neighbor-joining trees from pairwise nucleotide distances and stores scored trees for
 * display. initD must run first: it sizes the shared static arrays, fills fullDist from all
 * included sites through calcD, and builds njTree. getNJtree reuses those arrays for each build.
 * It takes its distances either copied from fullDist (popID below zero) or recomputed by calcd
 * over one population's sites, using the partition from partitionData when part is set. Its join
 * loop cycles calcM, calcNewD and calcR over dist, rowSum and active, and the chosen pair passes
 * between them in besti and bestj. storeTree scores a finished tree and links it into the ring of
 * stored trees.
 */
package gga;

class NJ {

    /**
     * Distances between all S sequences over every included site, filled once by calcD; copyDs
     * copies it into dist when no population is given.
     */
    static double[][] fullDist ;
    /**
     * Working matrix sized for every node of a tree: leaves use rows 0..S-1 and joined internal
     * nodes the rows from S upward, which calcNewD overwrites during each build.
     */
    static double[][] dist ;
    /**
     * Per node, the sum of distances to every other active node, refreshed by calcR after each
     * join.
     */
    static double[] rowSum ;
    /**
     * Marks the nodes still waiting to be joined; each join retires two and activates the new
     * internal node.
     */
    static boolean[] active ;
    /**
     * part[p][s] is true when site s counts for population p's distances; while null, every
     * included site counts.
     */
    static boolean[][] part ;
    /**
     * besti/bestj hold the pair calcM chose and secondi/secondj the pair that was best before it;
     * currN counts active nodes and nextInt is the index the next internal node receives.
     */
    static int besti,bestj,secondi,secondj,currN,nextInt ;
    static tree njTree ;

    /**
     * Must run before getNJtree, calcd or calcR, since they all use the arrays allocated here; the
     * full-data NJ tree ends up in njTree.
     */
    static void initD() {

        fullDist = new double[param.S][param.S] ;
        dist = new double[tree.rt + 1][tree.rt + 1] ;
        rowSum = new double[tree.rt + 1] ;
        active = new boolean[tree.rt + 1] ;
        njTree = new tree() ;
        calcD() ;
        getNJtree(njTree,-1) ;

    }

    /**
     * Builds an NJ tree into t. popID -1 uses the full-data distances; a population index uses
     * that population's sites and also gives the internal nodes likelihood arrays.
     */
    static void getNJtree(tree t,int popID) {

        int i,n ;
        int currPercValue ;
        node[] nodes ;

        gMain.prog.setString("Building Neighbor-Joining Tree...") ;
        gMain.prog.setValue(0) ;
        gMain.prog.update(gMain.prog.getGraphics()) ;
        t.nodes = new node[tree.rt + 1] ;
        nodes = t.nodes ;

        // The arrays are shared between builds, so rowSum and active are cleared for every node
        // before the leaves are reactivated.
        for (i=0;i<tree.rt+1;++i) {
            rowSum[i] = 0 ;
            active[i] = false ;
        }
        for (i=0;i<param.S;++i) active[i] = true ;
        currN = nextInt = param.S ;
        for (i=0;i<tree.rt + 1;++i) {
            nodes[i] = new node() ;
            nodes[i].t = t ;
        }
        // Indices below extNodes are leaves; the rest are internal nodes, the last being the root
        // index tree.rt.
        for (i=0;i<tree.extNodes;++i) nodes[i].ext = true ;
        for (i=tree.extNodes;i<tree.rt+1;++i) nodes[i].ext = false ;
        if (popID<0) copyDs() ;
        else calcd(popID) ;
        calcR() ;

        // Each pass joins two active nodes into node nextInt and lowers currN by one, so after the
        // loop two active nodes remain when extNodes equals S.
        for (i=0;i<tree.extNodes-2;++i) {

            // Progress updates only on integer percentages that are multiples of ten: with 25
            // passes, i = 5 gives 20 and is shown, i = 6 gives 24 and is not.
            currPercValue = (int)((double)(100*i)/(tree.extNodes-2)) ;
            if (currPercValue%10 == 0 ) {
                gMain.prog.setValue(currPercValue) ;
                gMain.prog.update(gMain.prog.getGraphics()) ;
            }
            calcM() ;
            active[besti] = false ;
            active[bestj] = false ;
            active[nextInt] = true ;
            t.nodes[besti].a = nextInt ;
            t.nodes[bestj].a = nextInt ;
            t.nodes[nextInt].d1 = besti ;
            t.nodes[nextInt].d2 = bestj ;
            // besti gets half the pair's distance plus the row-sum difference over 2(currN-2):
            // with distance 10, row sums 30 and 20 and currN 5, it gets 5 + 10/6 ≈ 6.67 and bestj
            // the remaining 3.33. Negative results are clamped to zero below.
            t.nodes[besti].bl = .5 * dist[besti][bestj] + (rowSum[besti] - rowSum[bestj]) / (2 * (currN - 2)) ;
            t.nodes[bestj].bl = dist[besti][bestj] - t.nodes[besti].bl ;
            if (t.nodes[besti].bl<=0) t.nodes[besti].bl = 0 ;
            if (t.nodes[bestj].bl<=0) t.nodes[bestj].bl = 0 ;
            // calcNewD must run before calcR and before nextInt advances, because it writes the
            // new node's row at nextInt and calcR then sums it.
            calcNewD() ;
            calcR() ;
            ++nextInt ;
            --currN ;

        }
        // With two nodes left, calcM returns them. The root tree.rt is expected to be one of them;
        // it takes the other as third child d3 with their whole distance as branch length.
        // Otherwise only an error line is printed.
        calcM() ;
        if (besti==tree.rt) {
            t.nodes[besti].d3 = bestj ;
            t.nodes[bestj].a = besti ;
            t.nodes[bestj].bl = dist[besti][bestj] ;
            if (t.nodes[bestj].bl<=0) t.nodes[bestj].bl = 0 ;
        } else if (bestj==tree.rt) {
            t.nodes[bestj].d3 = besti ;
            t.nodes[besti].a = bestj ;
            t.nodes[besti].bl = dist[besti][bestj] ;
            if (t.nodes[besti].bl<=0) t.nodes[besti].bl = 0 ;
        } else {
            System.out.println("ERROR!!!!!!") ;
        }
        // Only population builds get likelihood arrays here, for internal nodes extNodes..rt-1;
        // the full-data tree gets them in storeTree, and only while it is scored.
        if (popID!=-1) {
            for (n=tree.extNodes;n<tree.rt;++n) {
                t.nodes[n].LA = new double[seqs.Npats] ;
                t.nodes[n].LT = new double[seqs.Npats] ;
                t.nodes[n].LC = new double[seqs.Npats] ;
                t.nodes[n].LG = new double[seqs.Npats] ;
                t.nodes[n].B = true ;
            }
        }
        tree.setTreePointers(t) ;
        gMain.prog.setString("Ready") ;
        gMain.prog.setValue(0) ;
        gMain.prog.update(gMain.prog.getGraphics()) ;

    }

    /**
     * Fills fullDist for each pair i<j and mirrors it, so the diagonal keeps its initial zero. A
     * site counts only when it is included and both sequences hold A, C, G or T there.
     */
    static void calcD() {
        int i,j,s ;
        int numbDiff, numbTotal;
        int tverDiff,tsitDiff;
        int currPercValue ;
        double P,Q,B,C,T,V ;
        gMain.prog.setString("Calculating Distance Matrix...") ;
        gMain.prog.setValue(0) ;
        gMain.prog.update(gMain.prog.getGraphics()) ;
        for (i=0;i<param.S;++i) {
            currPercValue = 100*i/param.S ;
            // The progress bar moves only on every fifth row.
            if (i%5==0) {
                gMain.prog.setValue(currPercValue) ;
                gMain.prog.update(gMain.prog.getGraphics()) ;
            }
            for (j=i+1;j<param.S;++j) {
                tverDiff=0 ;
                tsitDiff=0 ;
                numbTotal=0 ;
                numbDiff=0 ;
                for (s=0;s<param.L;s++) {
                    if (param.inclSites[s] && (seqs.seq[i][s]=='A'||seqs.seq[i][s]=='T'||seqs.seq[i][s]=='C'||seqs.seq[i][s]=='G') && (seqs.seq[j][s]=='A'||seqs.seq[j][s]=='T'||seqs.seq[j][s]=='C'||seqs.seq[j][s]=='G')) {
                        numbTotal++ ;
                        if (seqs.seq[i][s]!=seqs.seq[j][s]) {
                            numbDiff++ ;
                            // A↔G and C↔T mismatches count as transitions; every other mismatch
                            // between two bases counts as a transversion.
                            switch (seqs.seq[i][s]) {
                                case 'A':
                                    if (seqs.seq[j][s]=='G') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                                case 'C':
                                    if (seqs.seq[j][s]=='T') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                                case 'G':
                                    if (seqs.seq[j][s]=='A') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                                case 'T':
                                    if (seqs.seq[j][s]=='C') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                            }
                        }
                    }
                }

                // Model 0 is the Jukes–Cantor correction: 10 differences in 100 sites gives
                // -0.75·ln(1 - 0.1333) ≈ 0.107. Model 1 replaces 3/4 with B, one minus the sum of
                // squared base frequencies. Any other NSModel value leaves the entry unchanged.
                switch (param.NSModel) {
                    case 0 :
                        fullDist[i][j] = (-.75)*Math.log(1 - (double)(numbDiff)/numbTotal*4/3.0) ;
                        break ;
                    case 1 :
                        B = 1 - ((param.pA*param.pA)+(param.pC*param.pC)+(param.pG*param.pG)+(param.pT*param.pT)) ;
                        fullDist[i][j] = (-B)*Math.log(1- (double)(numbDiff)/numbTotal/B) ;
                        break ;
                    case 2 :
                        // Model 2 is Kimura's two-parameter distance: P = 0.05 and Q = 0.02 give
                        // 0.5·ln(1/0.88) + 0.25·ln(1/0.96) ≈ 0.074.
                        P = (double)tsitDiff/numbTotal ;
                        Q = (double)tverDiff/numbTotal ;
                        fullDist[i][j] = .5*Math.log(1/(1-2*P-Q)) + .25*Math.log(1/(1-2*Q)) ;
                        break ;
                    case 3 :
                        // Model 3 weights transitions and transversions separately using the base
                        // frequencies and pY and pU.
                        C = ((param.pC*param.pT)/(param.pY) + (param.pA*param.pG) / (param.pU)) ;
                        T = param.pC*param.pT + param.pA*param.pG ;
                        V = param.pY*param.pU ;
                        P = (double)tsitDiff/numbTotal ;
                        Q = (double)tverDiff/numbTotal ;
                        fullDist[i][j] = (-2*C)*Math.log(1 - P/(2*C) - ((C-T)*Q)/(2*C*V)) + 2*(C-T-V)*Math.log(1 - Q/(2*V)) ;
                        break ;
                }
                fullDist[j][i] = fullDist[i][j] ;
            }
        }
    }

    /**
     * Same site counting and models as calcD, but it writes dist directly, keeps only sites of
     * population popID when part is set, and shows no progress.
     */
    static void calcd(int popID) {
        int i,j,s ;
        int numbDiff, numbTotal;
        int tverDiff,tsitDiff;
        double P,Q,B,C,T,V ;
        for (i=0;i<param.S;++i) {
            for (j=i+1;j<param.S;++j) {
                tverDiff=0 ;
                tsitDiff=0 ;
                numbTotal=0 ;
                numbDiff=0 ;
                for (s=0;s<param.L;s++) {
                    // part is null until partitionData runs and for noisy NJ, so then every
                    // included site counts.
                    if (param.inclSites[s] && (part==null || part[popID][s]) && (seqs.seq[i][s]=='A'||seqs.seq[i][s]=='T'||seqs.seq[i][s]=='C'||seqs.seq[i][s]=='G') && (seqs.seq[j][s]=='A'||seqs.seq[j][s]=='T'||seqs.seq[j][s]=='C'||seqs.seq[j][s]=='G')) {
                        numbTotal++ ;
                        if (seqs.seq[i][s]!=seqs.seq[j][s]) {
                            numbDiff++ ;
                            switch (seqs.seq[i][s]) {
                                case 'A':
                                    if (seqs.seq[j][s]=='G') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                                case 'C':
                                    if (seqs.seq[j][s]=='T') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                                case 'G':
                                    if (seqs.seq[j][s]=='A') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                                case 'T':
                                    if (seqs.seq[j][s]=='C') tsitDiff++ ;
                                    else tverDiff++ ;
                                    break ;
                            }
                        }
                    }
                }

                switch (param.NSModel) {
                    case 0 :
                        dist[i][j] = (-.75)*Math.log(1 - (double)(numbDiff)/numbTotal*4/3.0) ;
                        break ;
                    case 1 :
                        B = 1 - ((param.pA*param.pA)+(param.pC*param.pC)+(param.pG*param.pG)+(param.pT*param.pT)) ;
                        dist[i][j] = (-B)*Math.log(1- (double)(numbDiff)/numbTotal/B) ;
                        break ;
                    case 2 :
                        P = (double)tsitDiff/numbTotal ;
                        Q = (double)tverDiff/numbTotal ;
                        dist[i][j] = .5*Math.log(1/(1-2*P-Q)) + .25*Math.log(1/(1-2*Q)) ;
                        break ;
                    case 3 :
                        C = ((param.pC*param.pT)/(param.pY) + (param.pA*param.pG) / (param.pU)) ;
                        T = param.pC*param.pT + param.pA*param.pG ;
                        V = param.pY*param.pU ;
                        P = (double)tsitDiff/numbTotal ;
                        Q = (double)tverDiff/numbTotal ;
                        dist[i][j] = (-2*C)*Math.log(1 - P/(2*C) - ((C-T)*Q)/(2*C*V)) + 2*(C-T-V)*Math.log(1 - Q/(2*V)) ;
                        break ;
                }
                // Noisy NJ scales each distance by a uniform factor in 1 ± NJnoise.
                if (param.AllowNNJ) dist[i][j] *= 1 + param.NJnoise*(2*ops.generator.nextDouble() - 1) ;
                dist[j][i] = dist[i][j] ;
            }
        }
    }

    /**
     * Copies only the leaf block; the internal-node rows of dist are written by calcNewD during
     * the build.
     */
    static void copyDs() {
        int i,j ;
        for (i=0;i<param.S;++i) {
            for (j=0;j<param.S;++j) dist[i][j] = fullDist[i][j] ;
        }
    }

    /**
     * Sums use active partners only. Inactive rows keep their old sums, which calcM never reads
     * because it skips inactive nodes.
     */
    static void calcR() {
        int i,j ;
        for (i=0;i<tree.rt+1;++i) {
            if (active[i]) {
                rowSum[i] = 0 ;
                for (j=0;j<tree.rt+1;++j) {
                    if (active[j] && i!=j) rowSum[i] = rowSum[i] + dist[i][j] ;
                }
            }
        }
    }

    /**
     * Scans pairs i<j of active nodes for the smallest NJ criterion; because of the strict
     * comparison, the first pair reaching the minimum wins ties.
     */
    static void calcM() {
        int i,j ;
        double Mij,currMin ;
        currMin = Double.MAX_VALUE ;
        secondj = secondi = bestj = besti = -1 ;
        for (i=0;i<tree.rt+1;++i) {
            for (j=i+1;j<tree.rt+1;++j) {
                if (active[i] && active[j]) {
                    Mij = dist[i][j] - (rowSum[i] + rowSum[j]) / (currN - 2) ;
                    // At currN 2 the divisor is zero, so the currN test accepts each pair found
                    // whatever Mij is, and the last active pair scanned is chosen.
                    if (currN==2 || Mij < currMin) {
                        secondi = besti ;
                        secondj = bestj ;
                        currMin = Mij ;
                        besti = i ;
                        bestj = j ;
                    }
                }
            }
        }
    }

    /**
     * Distance from each node to the new one: 8 and 6 to the pair with 4 between them gives 0.5·(8
     * + 6 - 4) = 5. Rows of inactive nodes are filled too, but only active ones are read later.
     */
    static void calcNewD() {
        int i ;
        for (i=0;i<tree.rt+1;++i) {
            if (i!=nextInt) {
                dist[i][nextInt] = .5 * (dist[besti][i] + dist[bestj][i] - dist[besti][bestj]) ;
                dist[nextInt][i] = dist[i][nextInt] ;
            }
        }
    }

    /**
     * Relies on initD having built njTree.
     */
    static void storeNJtree() {
        storeTree(njTree,"NJ tree") ;
    }

    /**
     * Scores t on the full data, adds it to the ring of stored trees, then ranks and displays it
     * with info as its label.
     */
    static void storeTree(tree t,String info) {
        minTree mt ;
        double score ;
        int totalTreesStored ;
        int n ;
        gMain.prog.setString("Allocating Memory...") ;
        gMain.prog.update(gMain.prog.getGraphics()) ;
        // Likelihood arrays exist on the internal nodes only for the length of the scoring call
        // and are dropped right after it.
        for (n=tree.extNodes;n<tree.rt;++n) {
            t.nodes[n].LA = new double[seqs.Npats] ;
            t.nodes[n].LT = new double[seqs.Npats] ;
            t.nodes[n].LC = new double[seqs.Npats] ;
            t.nodes[n].LG = new double[seqs.Npats] ;
            t.nodes[n].B = true ;
        }
        gMain.prog.setString("Scoring " + info + "...") ;
        gMain.prog.update(gMain.prog.getGraphics()) ;
        score = tree.recalcEntireTree(t) ;
        for (n=tree.extNodes;n<tree.rt;++n) {
            t.nodes[n].LA = null ;
            t.nodes[n].LT = null ;
            t.nodes[n].LC = null ;
            t.nodes[n].LG = null ;
            System.gc() ;
        }
        // Stored trees form a circular doubly linked list. A lone tree links to itself; otherwise the
        // stored trees are ranked as one set and a new tree goes right after currmt with the next free rank.
        if (gTree.currmt==null) {
            gTree.currmt = minTree.convert2MinTree(t,score) ;
            gTree.currmt.info = info ;
            gTree.currmt.rank = 1 ;
            gTree.currmt.nextTree = gTree.currmt ;
            gTree.currmt.prevTree = gTree.currmt ;
        } else {
            mt = minTree.convert2MinTree(t,score) ;
            mt.info = info ;
            // Ranking before reading getMaxRank lets the new tree take the next rank after all
            // stored ones.
            gTree.rankMinTrees() ;
            mt.rank = gTree.getMaxRank() + 1 ;
            // currmt.nextTree's back link is set first, while it still points at the old
            // neighbour, so no link is lost.
            gTree.currmt.nextTree.prevTree = mt ;
            mt.nextTree = gTree.currmt.nextTree ;
            mt.prevTree = gTree.currmt ;
            gTree.currmt.nextTree = mt ;
        }
        // The highest rank is used as the number of stored trees; sorting starts at three trees
        // and ranking at two, so a lone tree keeps rank 1.
        totalTreesStored = gTree.getMaxRank() ;
        if (totalTreesStored>2) minTree.sortMinTrees() ;
        if (totalTreesStored>1) gTree.rankMinTrees() ;
        gTree.treeP.repaint() ;
        // The labels show gTree.currmt, which the new tree is linked after.
        gTree.infoL.setText("" + gTree.currmt.rank) ;
        gTree.infoC.setText("" + gTree.currmt.score) ;
        gTree.infoR.setText("" + gTree.currmt.info) ;
        gLog.logT.append(info + " score = " + score + "\n") ;
        gLog.logT.append("Total of " + totalTreesStored + " tree(s) currently stored.\n") ;
        gMain.prog.setString("Ready") ;
        gMain.prog.update(gMain.prog.getGraphics()) ;
    }

    /**
     * Builds part for calcd. Method 0 gives every site to exactly one population chosen at random;
     * method 1 lets each population take each site independently with probability JNJprop, so a
     * site may fall in several populations or none. Any other method leaves every entry false.
     */
    static void partitionData() {
        int i,j ;
        part = new boolean[param.numbPops][param.L] ;
        for (i=0;i<param.numbPops;++i) {
            for (j=0;j<param.L;++j) {
                part[i][j] = false ;
            }
        }
        switch (param.JNJMethod) {
            case 0:
                for (i=0;i<param.L;++i) {
                    part[(int)(Math.random()*param.numbPops)][i] = true ;
                }
                break ;
            case 1:
                for (i=0;i<param.numbPops;++i) {
                    for (j=0;j<param.L;++j) {
                        if (Math.random()<param.JNJprop) part[i][j] = true ;
                    }
                }
                break ;
        }
    }

}
