/*
 * Runs branch-length optimization on its own thread for the best individual of each population,
 * with the run panel's controls locked for the duration. Populations are handled in order. When an
 * earlier population's best tree is known to share the topology, its optimized nodes and score are
 * copied instead of recomputed. Each score label turns yellow while its population is worked on
 * and white with the truncated lnL afterwards. Timing and all scores go to the log.
 */
package gga;

import java.awt.Color;
import java.util.Date;

class brLoptThread extends Thread {

    /**
     * Wall-clock times in milliseconds, used only for the elapsed time in the log.
     */
    static long startTime,stopTime;
    static boolean need2opt ;

    public void run() {
        int p,j ;
        ind ind1,ind2 ;
        gLog.logT.append("Optimizing Branch Lengths...\n") ;
        setStartConfig() ;
        // Short pause after the controls are reconfigured; an interruption is ignored.
        try {
            Thread.sleep(100) ;
        } catch (Exception e) {
        }
        startTime = new Date().getTime() ;
        for (p=0;p<param.numbPops;++p) {
            ind1 = sim.pops[p].inds[sim.bestInd[p]] ;
            need2opt = true ;
            // Only populations j < p are checked, and they were finished earlier in this loop, so
            // what gets copied is already optimized.
            for (j=0;j<p;++j) {
                ind2 = sim.pops[j].inds[sim.bestInd[j]] ;
                // reuse an already optimized tree if it is known to have the same topology
                if ((param.conPrune && sim.pops[p].conRegions[j] == tree.intNodes-1) || tree.compareTrees(sim.pops[p],sim.pops[j])) {
                    tree.copyTree(ind2.t.nodes,ind1.t.nodes) ;
                    tree.setTreePointers(ind1.t) ;
                    ind1.score = ind2.score ;
                    need2opt = false ;
                    break ;
                }
            }
            gRun.score[p].setForeground(Color.yellow) ;
            gRun.score[p].updateUI() ;
            if (need2opt) ind1.score = brLopt.optAllBrL(ind1.t) ;
            // Truncates to five decimals: -1234.567891 becomes -1234.56789.
            gRun.score[p].setText("      " + (long)(ind1.score*100000)/100000.0) ;
            gRun.score[p].setForeground(Color.white) ;
            gRun.score[p].updateUI() ;
        }
        stopTime = new Date().getTime() ;
        gLog.logT.append("Branch Length Optimization Complete. (time required: " + ((stopTime-startTime)/1000.0) + " secs.\n") ;
        gLog.logT.append("    lnL Scores:\n") ;
        for (int i=0;i<param.numbPops;++i) {
            gLog.logT.append("      " + i + ":  " + (long)(sim.pops[i].inds[sim.bestInd[i]].score*100000)/100000.0 + "\n") ;
        }
        gLog.logT.append("\n\n") ;
        setStopConfig() ;
    }

    /**
     * Locks every run-panel control except the stop button and shows the running icon on the
     * optimize button.
     */
    static void setStartConfig() {
        gRun.run.disable() ;
        gRun.run.updateUI() ;
        gRun.sto.enable() ;
        gRun.sto.updateUI() ;
        gRun.top.disable() ;
        gRun.top.updateUI() ;
        gRun.opt.disable() ;
        gRun.opt.setIcon(gRun.optblb) ;
        gRun.opt.updateUI() ;
        gRun.rbl.disable() ;
        gRun.rbl.updateUI() ;
        gRun.rst.disable() ;
        gRun.rst.updateUI() ;
        gRun.clo.disable() ;
        gRun.clo.updateUI() ;
        gRun.tre.disable() ;
        gRun.tre.updateUI() ;
    }

    /**
     * Reverses setStartConfig and restores the stop button's icon.
     */
    static void setStopConfig() {
        gRun.run.enable() ;
        gRun.run.updateUI() ;
        gRun.sto.disable() ;
        gRun.sto.setIcon(gRun.stopb) ;
        gRun.sto.updateUI() ;
        gRun.top.enable() ;
        gRun.top.updateUI() ;
        gRun.opt.enable() ;
        gRun.opt.updateUI() ;
        gRun.rbl.enable() ;
        gRun.rbl.updateUI() ;
        gRun.rst.enable() ;
        gRun.rst.updateUI() ;
        gRun.clo.enable() ;
        gRun.clo.updateUI() ;
        gRun.tre.enable() ;
        gRun.tre.updateUI() ;
    }

}
