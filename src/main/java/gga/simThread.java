package gga;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * Class <code>simThread</code> is a subclass
 * of java.lang.Thread, and implements the
 * run() method, which kicks off a search
 * with the user-specified parameter settings.
 *
 * It reports various statistics of the search
 * to the GUI interface when the search is
 * completed.
 *
 */

class simThread extends Thread{

	static double  searchTime=0;
	static long startTime=0;
	static long stopTime=0;
	static tree t;
	


	/**
	* overridden run method - takes the parameter
	* settings provided by the user and runs the
	* search, then reports stats/timings and 
	* results of the search to the GUI interface.
	*/

	public void run(){

		// Hidden during the search; setAllVisible shows it again.
		gLog.logP.setVisible(false);

		setStartConfig(); // sets the configuration of the GUI interface at start of search

		// The log text from before the search goes to the .set file, then the log is cleared so
		// each repetition's log starts empty.
		gSaveLog.logString=gLog.logT.getText();
		gSaveLog.saveLog(new File(gRun.fileRoot+".set"));
		gLog.logT.setText("");


		// this loop goes through all Nreps repetitions on an unattended basis

		for(gRun.repN=0;gRun.repN<param.Nreps;++gRun.repN){

			// Shown 1-based.
			gRun.rep.setText(""+(gRun.repN+1));

			gMain.prog.setString("Searching...");

			// Percent of repetitions finished: the third of four gives 50.
			gMain.prog.setValue((int)(100.0*gRun.repN/param.Nreps));
			gMain.prog.update(gMain.prog.getGraphics());

			sim.newSim=true; // works as a flag to tell the sim.run method to begin a new search

			System.gc(); // tries to clean up the memory, hopefully preventing any heap errors (e.g. out-of-memory errors)

			// allows the changes to the GUI interface to 'take effect' before proceeding

			try {

			  Thread.sleep(100);

			}
			catch (Exception e) {
			}

			gLog.logT.append("============\n");
			gLog.logT.append("BEGIN SEARCH "+(new Date()).toString()+"\n");
			gLog.logT.append("============\n\n");

			// kicks off the new search

			startTime=(new Date()).getTime();

			// Runs the search on this thread; the loop continues only when it returns.
			sim.run();

			stopTime=(new Date()).getTime(); // time in milliseconds

			// this value indicates that the search is complete
			sim.reportProgress(-1); 

			gLog.logT.append("==========\n");
			gLog.logT.append("END SEARCH "+(new Date()).toString()+"\n");
			gLog.logT.append("==========\n\n");


			searchTime=(stopTime-startTime)/1000.0; // in seconds

			sim.reportProgress(sim.stopG); // TOOLBAR

			// tells how many generations were executed
			gRun.gens.setText(""+sim.stopG);

			// displays the duration of the search in seconds, minutes, or hours
			if(searchTime < 60){
			  gRun.time.setText( ""+ ((int)(searchTime*100) / 100.0) +"s");
			}
			else if(searchTime < 60*60){
			  // Minutes with two decimals, truncated: 150 s gives 250, shown as 2.5m.
			  gRun.time.setText( ""+ ((int)(searchTime * 10/6.0) /100.0) +"m");
			}
			else{
			  // Hours with two decimals, truncated: 7200 s gives 200, shown as 2.0h.
			  gRun.time.setText( ""+ ((int)(searchTime * 10/360.0) /100.0) +"h");
			}

			// reports a breakdown of search time spent in various components of the method

			gLog.logT.append("    Total Search time:\t"+searchTime+"\t(seconds)\n");
			// Each share is a percent with one decimal, assuming sim.time entries are milliseconds
			// and searchTime is seconds: 1500 ms over 10 s gives (int)150, shown as 15.0.
			gLog.logT.append("\t"+ (( (int) (sim.time[0]/searchTime))/ 10.0   ) +"\t% Initialization\n");
			gLog.logT.append("\t"+ ( ( (int) (sim.time[3]/searchTime)) / 10.0   ) +"\t% Log Report\n");
			gLog.logT.append("\t"+ ( ( (int) (sim.time[4]/searchTime)) / 10.0   ) +"\t% lnL Calculation\n");
			gLog.logT.append("\t"+ ( ( (int) (sim.time[6]/searchTime)) / 10.0   ) +"\t% Runtime Report\n");
			gLog.logT.append("\t"+ ( ( (int) (sim.time[7]/searchTime)) / 10.0   )+"\t% Selection (copy)\n");
			gLog.logT.append("\t"+ ( ( (int) (sim.time[8]/searchTime)) / 10.0   ) +"\t% Consensus Setup\n");
			gLog.logT.append("\t"+ ( ( (int) (sim.time[9]/searchTime)) / 10.0   ) +"\t% Mark Allowed\n");
			gLog.logT.append("\t"+ ( ( (int) (sim.time[10]/searchTime)) / 10.0   ) +"\t% Mutation\n");
			// Misc. is 100 minus the truncated percent of the listed parts: 6234 ms over 10 s
			// gives 623, so 62.3, then 37.7; the outer *10 and /10 keeps one decimal.
			gLog.logT.append("\t"+   (  (int)(10*(100.0-( (int) ( (sim.time[0]+sim.time[3]+sim.time[4]+sim.time[6]+sim.time[7]+sim.time[8]+sim.time[9]+sim.time[10])/searchTime)) / 10.0))    / 10.0)    +"\t% Misc."+"\n");

			// sets the toolbar back to ready
			
			gRun.reportSTOP(sim.stopG);

			// signals the end of the search
			 
			gLog.logT.append("\n\n");

			// if specified, runs a phase of branch length optimization on the best individual
			
			if(param.brlOptFin){
			   brLoptThread brloptthread=new brLoptThread(); 
			   System.gc(); // attempts to clean up memory, preventing heap errors
			   // Runs on this thread, so the model optimisation, the saved log and trees and the
			   // next repetition wait for it; its end re-enables the controls, so they are
			   // disabled again while the search goes on.
			   brloptthread.run();
			   setStartConfig();

			}

			// if specified, runs a round of mle tratio optimization on the best individual for each of the populations

			if(param.kpOptFin && param.NSModel>1){

				gLog.logT.append("Optimizing Model Parameters...\n");
				gLog.logT.append("   Updated Tratios= \n");

				// startTime and searchTime are reused for this phase, replacing the search timings
				// held in these statics.
				startTime=(new Date()).getTime();

				for(int i=0;i<param.numbPops;++i){

					kappa.optTTr_NR(sim.pops[i].inds[sim.bestInd[i]].t); // Newton-Raphson
					tree.setTreePointers(sim.pops[i].inds[sim.bestInd[i]].t);
					sim.pops[i].inds[sim.bestInd[i]].score=lnL.calclnL(sim.pops[i].inds[sim.bestInd[i]].t);

					// Truncates the score toward zero to five decimals.
					gRun.score[i].setText("      "+((long)(sim.pops[i].inds[sim.bestInd[i]].score*100000) / 100000.0));

					gLog.logT.append("    "+i+": "+param.r+"\n");
				}
				stopTime=(new Date()).getTime();
				searchTime=(stopTime-startTime)/1000.0;

				// reports some information about the changes in likelihood/tratios 

				gLog.logT.append("Tratio Optimization Complete. (time required: "+searchTime+" secs.\n");
				gLog.logT.append("    lnL Scores:\n");

				for(int i=0;i<param.numbPops;++i){
				   gLog.logT.append("      "+i+":  "+sim.pops[i].inds[sim.bestInd[i]].score+"\n");
				}
				gLog.logT.append("\n\n");
			}

			// saves the search log

			gSaveLog.logString=gLog.logT.getText();
			// One log per repetition, named with the 0-based repN, e.g. root2.log.
			gSaveLog.saveLog(new File(gRun.fileRoot+gRun.repN+".log"));
			gRun.storeTrees(gRun.repN);
			gLog.logT.setText("");
		}

		// The tree writer stays open across all repetitions and is closed once here; it is null
		// when its file could not be created.
		if(param.keepBestGen && sim.treeWriter!=null){
		   // closes buffered file writer that was writing out the best trees

		   try{
		      sim.treeWriter.write("End;\n");
		      sim.treeWriter.close();
		   }
		   catch(IOException ioe){
		      System.out.println("IO ERROR");
		   }
		}

		// if necessary, writes PAUP*/NEXUS file with all results (including consensus
		// command specified)

		if(param.writePAUPFile){
		   writePAUPFile();
		}


		gMain.prog.setString("Ready");
		gMain.prog.setValue(0);
		gMain.prog.update(gMain.prog.getGraphics());

		setAllVisible();
	}

	/**
	* sets all of the components of the
	* GUI interface to visible
	*/

	static void setAllVisible(){
		gLog.logP.setVisible(true);

		gRun.run.enable();
                gRun.run.updateUI();
                gRun.sto.disable();
		gRun.sto.setIcon(gRun.stopb);
                gRun.sto.updateUI();
                gRun.top.enable();
                gRun.top.updateUI();
		gRun.opt.enable();
		gRun.opt.updateUI();
		gRun.rbl.enable();
		gRun.rbl.updateUI();
		gRun.rst.enable();
		gRun.rst.updateUI();
		gRun.clo.enable();
		gRun.clo.updateUI();
		gRun.tre.enable();
		gRun.tre.updateUI();
		gRun.updateUI();
	}

	/**
	* sets GUI interface to initial
	* configuration at start of search
	*/
 
	static void setStartConfig(){
		// sets up GUI for search

		gRun.run.disable();
		gRun.run.updateUI();
		gRun.sto.enable();
		gRun.sto.updateUI();
		gRun.top.disable();
		gRun.top.updateUI();
		gRun.opt.disable();
		gRun.opt.setIcon(gRun.optblb);
		gRun.opt.updateUI();
		gRun.rbl.disable();
		gRun.rbl.updateUI();
		gRun.rst.disable();
		gRun.rst.updateUI();
		gRun.clo.disable();
		gRun.clo.updateUI();
		gRun.tre.disable();
		gRun.tre.updateUI();
	}

	/** 
	* writes out a NEXUS/PAUP* file that will process
	* the results (saved as .tre files); with the 
	* consensus command in default gaga mode
	* (majority-rule consensus); more flexible
	* results can be obtained by processing
	* the results in PAUP* separately
	*/

	static void writePAUPFile(){

	   String tempS="";


	   try(BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(gRun.fileRoot+".nex"))));
	       BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(new File(param.seqFileName))))){

	      bw.write("#NEXUS\n");

	      // The sequence file must contain a line starting with "begin data;" in any case; that
	      // line is written out lowercased. Without it, or without a later "end;" line, the file
	      // is reported as not written.
	      for(tempS=readLine(br).toLowerCase();!tempS.startsWith("begin data;");tempS=readLine(br).toLowerCase());

	      // Lines after the first keep their case; copying stops at the first line starting with
	      // "end;".
	      for(;!tempS.toLowerCase().startsWith("end;");tempS=readLine(br)){
		 bw.write(tempS+"\n");
	      }

	      // Writes the "end;" line the loop stopped on, closing the data block.
	      bw.write(tempS+"\n");

	      bw.write("begin paup;\n");

	      for(int i=0; i<param.Nreps;++i){
		 // One gettrees per repetition, the file root's name numbered 0 to Nreps-1 like repN.
		 bw.write("gettrees file="+new File(gRun.fileRoot).getName()+i+".tre mode=7;\n");
	      }

	      bw.write("contree /majrule=yes;\n");


	      bw.write("end;");
	   }

	   catch(IOException ioe){
	      System.out.println("IO ERROR");
	      gLog.logT.append("Error writing "+gRun.fileRoot+".nex.\n");
	   }


	}

	/**
	* the next line of br; its end counts as an error
	*/

	static String readLine(BufferedReader br) throws IOException{
	   String s=br.readLine();
	   if(s==null) throw new EOFException();
	   return s;
	}
}
