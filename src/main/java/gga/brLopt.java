/*
 * Optimizes every branch length of a tree by walking the root through it and running a
 * finite-difference Newton search on the branch next to the root. optAllBrL fixes a visiting order
 * with getOptOrder. For each entry, moveTargetTod1 brings that node into root.dn1 and optBrL_NR
 * tunes its branch. swap then moves the root across an internal node, so the next node in the
 * order is again adjacent to the root. Static fields carry the search state between iterations and
 * between calls.
 */
package gga;

class brLopt {

    static int optOrderIndex ;
    static double score1,score2,score3,prevScore,currBrL,prevBrL,nextBrL,der,der2,prevDer ;
    static node[] optOrder ;
    static node tempd2,tempd3,tempd1,tempd1a,tempd1b ;

    static double optAllBrL(tree t) {
        int i,reps ;
        tree.setTreePointers(t) ;
        param.updateParams() ;
        // Matches getOptOrder's output: one entry per leaf and two per internal node below the
        // root.
        int numb2Opt = tree.extNodes + 2*tree.intNodes - 2 ;
        optOrder = new node[numb2Opt] ;
        optOrderIndex = 0 ;
        getOptOrder(t.root.dn1) ;
        getOptOrder(t.root.dn2) ;
        getOptOrder(t.root.dn3) ;
        for (reps=0;reps<param.brLOptReps;++reps) {
            // The stop flag is checked before each branch; once set, the remaining branches are
            // skipped but the tree is still rescored.
            for (i=0;i<numb2Opt && !param.stopBrLOpt;++i) {
                moveTargetTod1(optOrder[i],t.root) ;
                optBrL_NR(optOrder[i]) ;
                // The second visit of an internal node swaps the root back out, so after each
                // subtree the root returns to where it entered.
                if (!optOrder[i].ext) swap(optOrder[i],t.root) ;
            }
        }
        tree.setTreeArray(t) ;
        return tree.recalcEntireTree(t) ;
    }

    /**
     * Records n on entry and, if internal, again after its subtree; the first visit moves the root
     * into the subtree and the second moves it back out.
     */
    static void getOptOrder(node n){
        optOrder[optOrderIndex] = n ;
        ++optOrderIndex ;
        if (n.ext) return ;
        getOptOrder(n.dn1) ;
        getOptOrder(n.dn2) ;
        optOrder[optOrderIndex] = n ;
        ++optOrderIndex ;
    }

    /**
     * Samples lnL at bl - w/2, bl and bl + w/2, takes the central slope der and the curvature
     * der2, then steps to bl - der/der2. It repeats until score1 changes by no more than
     * brLOptMinScoDiff; for example, der 2 with der2 -10 raises the length by 0.2.
     */
    static void optBrL_NR(node n) {
        double brOptDW = param.brLOptDerWidth ;
        prevScore = der = der2 = prevDer = 0 ;
        nextBrL = currBrL = prevBrL = -999 ;
        tree.setTreeArray(n.t) ;
        do {
            prevBrL = currBrL ;
            currBrL = nextBrL ;
            prevScore = score1 ;
            n.bl -= brOptDW/2 ;
            tree.updatePrecalc(n) ;
            n.B = true ;
            score1 = lnL.calclnL(n.t) ;
            n.bl += brOptDW/2 ;
            tree.updatePrecalc(n) ;
            n.B = true ;
            score2 = lnL.calclnL(n.t) ;
            n.bl += brOptDW/2 ;
            tree.updatePrecalc(n) ;
            n.B = true ;
            score3 = lnL.calclnL(n.t) ;
            prevDer = der ;
            der = (score3 - score1)/brOptDW ;
            // The two slopes are taken at bl - w/4 and bl + w/4, so they lie w/2 apart.
            der2 = (2*(score3 - score2)/brOptDW - 2*(score2 - score1)/brOptDW)/(brOptDW/2) ;
            n.bl -= brOptDW/2 ;
            // With zero curvature the Newton step is undefined, so the length restored on the
            // previous line is kept and the search ends.
            if (der2==0) {
                tree.updatePrecalc(n) ;
                n.B = true ;
                return ;
            }
            nextBrL = n.bl - der/der2 ;
            // The floor of w/2 keeps the next lower sample at or above zero; a step past 1
            // restarts from param.Ibl.
            if (nextBrL<=brOptDW/2) {
                nextBrL = brOptDW/2 ;
            }
            if (nextBrL>1) {
                nextBrL = param.Ibl ;
            }
            // A sign change in the slope means the optimum was passed, so the step is pulled
            // halfway back toward the current length.
            if (prevDer/der<0) {
                nextBrL = (nextBrL + currBrL)/2 ;
            }
            // Alternating between the floor and Ibl would repeat forever, so a random length in
            // [0, Ibl) is tried instead.
            if (nextBrL==brOptDW/2 && currBrL==param.Ibl) {
                nextBrL = Math.random()*param.Ibl ;
            }
            n.bl = nextBrL ;
        } while (Math.abs(prevScore-score1) > param.brLOptMinScoDiff) ;
        tree.updatePrecalc(n) ;
        n.B = true ;
        // Reset so the next call's first convergence test compares against 0 rather than this
        // branch's last score.
        score1 = 0 ;
    }

    /**
     * Brings n into dn1 by exchanging slots; if n is already dn1 nothing changes, and if it is not
     * adjacent to the root only a message is printed.
     */
    static void moveTargetTod1(node n, node root) {
        if (root.dn2 == n) {
            root.dn2 = root.dn1 ;
            root.dn1 = n ;
        } else if (root.dn3 == n) {
            root.dn3 = root.dn1 ;
            root.dn1 = n ;
        } else if (root.dn1!=n) {
            System.out.println("Target Not Adjacent to Root!") ;
        }
    }

    /**
     * The root takes dn1's two children as dn2 and dn3, and dn1 takes the root's old dn2 and dn3,
     * so the nodes below dn1 become adjacent to the root. dn1 is flagged through B.
     */
    static void swap(node n, node root) {
        tempd1 = root.dn1;
        tempd1a = tempd1.dn1;
        tempd1b = tempd1.dn2;
        tempd2 = root.dn2;
        tempd3 = root.dn3;
        root.dn2 = tempd1a;
        root.dn3 = tempd1b;
        tempd1a.up = root;
        tempd1b.up = root;
        tempd1.dn1 = tempd2;
        tempd1.dn2 = tempd3;
        tempd2.up = tempd1;
        tempd3.up = tempd1;
        tempd1.B = true ;
    }

    /**
     * Index-based form of moveTargetTod1, working on the d1..d3 fields.
     */
    static void moveTargetTod1OLD(int n, node rt) {
        if (rt.d2 == n) {
            rt.d2 = rt.d1 ;
            rt.d1 = n ;
        } else if (rt.d3 == n) {
            rt.d3 = rt.d1 ;
            rt.d1 = n ;
        } else if (rt.d1!=n) {
            System.out.println("Target Not Adjacent to Root(OLD)!") ;
        }
    }

    /**
     * Index-based form of swap, with the root fixed at tree.rt and the a fields as parent links.
     */
    static void swapOLD(int n, tree t) {
        int tempd1 = t.nodes[tree.rt].d1;
        int tempd1a = t.nodes[tempd1].d1;
        int tempd1b = t.nodes[tempd1].d2;
        int tempd2 = t.nodes[tree.rt].d2;
        int tempd3 = t.nodes[tree.rt].d3;
        t.nodes[tree.rt].d2 = tempd1a;
        t.nodes[tree.rt].d3 = tempd1b;
        t.nodes[tempd1a].a = tree.rt;
        t.nodes[tempd1b].a = tree.rt;
        t.nodes[tempd1].d1 = tempd2;
        t.nodes[tempd1].d2 = tempd3;
        t.nodes[tempd2].a = tempd1;
        t.nodes[tempd3].a = tempd1;
        t.nodes[tempd1].B = true ;
    }

}
