package gga;

public class rate
{
    static int[][] categ;
    static int[] count, cat, catp, rateCount;
    static double[][] prop;
    static double[] curves;
    static double[][][] Dsim;
    static double min, max, curMin, curMinR;
    static double[] catInterval, VInterval;
    static double[][] expected;
    static double[] rates, Dbounds;
    static double newCut;
    static double[] minRate, maxRate;
    static double avgEstRate;
    static int tot, curCat, catCount[], curMinI, curMinJ, curMinS;
    static int catSize, Ninvar;

    /**
     * Each step reads arrays filled by the step before, so this order must hold. For example,
     * assignCats needs min and max, getProp needs categ, and calcCurves needs catInterval.
     */
    static void doAll()
    {
        gMain.prog.requestFocus();
        // Target number of pairs per distance category, by integer division. S=10 with 4
        // categories gives 90/8 = 11.
        catSize = (param.S*(param.S-1)) / (2*param.numbDCats);
        getMinMax();
        assignCats();
        getProp();
        calcCurves();
        assignRates();
        assignRateCats();
        calcDsim();
        assignFinalRates();
        shiftRates();
        assignPatternRates();
    }

    static void getMinMax()
    {
        gMain.prog.setString("Getting MinMax...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        tot  = 0;
        for (int i=0; i<param.S; i++)
        {
            // The progress bar is only redrawn at multiples of 10 percent.
            if ((100*i/param.S) % 10 == 0)
            {
                gMain.prog.setValue(100*i/param.S);
                gMain.prog.update(gMain.prog.getGraphics());
            }
            for (int j = i + 1; j<param.S; j++)
            {
                tot++;
                if (NJ.fullDist[i][j] > max){ max = NJ.fullDist[i][j]; }
                if (NJ.fullDist[i][j] < min)
                {
                    min = NJ.fullDist[i][j];
                    curMinI = i;
                    curMinJ = j;
                }
            }
        }
    }

    static void assignCats()
    {
        // Assign each group of paired seqs to a "Distance Category", d                        //ASSIGN DISTANCE CATEGORIES
        gMain.prog.setString("Assigning Distance Cats...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        categ = new int[param.S][param.S];      //will hold dist cat of each group of paired seqs
        catCount = new int[param.numbDCats];
        Dbounds = new double[param.numbDCats+1];      // Dbounds[i] will hold distance bounds for category i+1
        catInterval = new double[param.numbDCats];       // will hold mean distance of each dist cat
        for (int i=0; i<param.numbDCats; i++)
        {
            Dbounds[i] = min+(max-min)*(((double) i)/param.numbDCats);
            catInterval[i] = 0.0;
        }
        Dbounds[param.numbDCats] = max;       // ends up with most negative Dbounds value being 0+min, and most positive being max
        boolean foreward = true, done = false;
        int smooths = 0;
        // Alternates forward and backward sweeps, at most 50, until every category is within
        // maxSmoothDif of catSize. The sweeps only estimate counts, so each pass first recounts
        // from the moved bounds.
        do
        {
            smooths++;
            // Assign each group of seqs to a dist cat (according to the Db sent under param) /
            if (smooths % 5 == 0)
            {
                gMain.prog.setValue(100*smooths/50);
                gMain.prog.update(gMain.prog.getGraphics());
            }
            for (int x=0; x < param.numbDCats; x++){ catCount[x] = 0; }
            for (int i=0; i<param.S; i++)
            {
                for (int j = i + 1; j<param.S; j++)
                {
                    for (int x=0; x < param.numbDCats; x++)
                    {
                        if (NJ.fullDist[i][j] < Dbounds[x+1] || x == param.numbDCats-1)
                        {
                            catCount[x]++;
                            break;
                        }
                    }
                }
            }

            done = true;  // This assumes we are okay - we will try to bust it below
            for (int x=0; x < param.numbDCats; x++)
            {
                // Relative deviation: 14 pairs against a catSize of 11 gives 0.27.
                if (param.maxSmoothDif < Math.abs((double) (catCount[x]-catSize)/catSize))
                {
                    done =false;
                    break;
                }
            }

            if (done){ break; }

            if (foreward)
            {
                rate.smoothForeward();
                foreward = false;
            }
            else
            {
                rate.smoothBackward();
                foreward = true;
            }
        } while (!done && smooths < 50);

        // Final assignment with the settled bounds; the last category also takes the pairs at max.
        // catInterval becomes the mean distance of each category, or NaN if the category is empty.
        for (int x=0; x < param.numbDCats; x++){ catCount[x] = 0; }
        for (int i = 0; i<param.S; i++)
        {
            for (int j = i + 1; j<param.S; j++)
            {
                for (int x=0; x <param.numbDCats; x++)
                {
                    if (NJ.fullDist[i][j]<Dbounds[x+1] || x == param.numbDCats-1)
                    {
                        categ[i][j] = x;
                        catCount[x]++;
                        catInterval[x]+=NJ.fullDist[i][j];
                        break;
                    }
                }
            }
        }
        for (int x=0; x<param.numbDCats; x++){ catInterval[x]/=catCount[x]; }
    }

    /**
     * Works left to right, moving the upper bound of category i so it holds catSize pairs,
     * assuming pairs are spread evenly within a category. An underfull category that can take all
     * of the next one absorbs it, and the next range collapses to nothing.
     */
    static void smoothForeward()
    {
        for (int i=0; i<param.numbDCats-1; i++)
        {
            int j=i+1;
            if (catCount[i]<catSize)
            {
                if (catCount[i]+catCount[j]<=catSize)  // whole next group is within bounds already, put it in this one instead
                {
                    catCount[i]+=catCount[j];
                    catCount[j]=0;
                    Dbounds[j]=Dbounds[j+1];
                }
                else
                {
                    // Example: bounds 0.2 and 0.3 for j, catSize 10 and counts 6 and 8 give newCut
                    // 0.2+0.1*4/8 = 0.25 and counts 10 and 4.
                    newCut=Dbounds[j]+(Dbounds[j+1]-Dbounds[j])*(catSize-catCount[i])/catCount[j];
                    catCount[j]-=(catSize-catCount[i]);
                    catCount[i]+=(catSize-catCount[i]);
                    Dbounds[j]=newCut;
                }
            }
            else if (catCount[i] > catSize)
            {
                // Example: category i spanning 0.1 to 0.2 with 15 pairs and catSize 10 gives
                // newCut 0.2-0.1*5/15 = 0.167.
                newCut = Dbounds[j]-((Dbounds[j]-Dbounds[i])*(catCount[i]-catSize))/catCount[i];
                catCount[j]+=(catCount[i]-catSize);
                catCount[i]-=(catCount[i]-catSize);
                Dbounds[j]=newCut;
            }
        }
    }

    /**
     * Mirror of smoothForeward, running from the top category down and moving Dbounds[i], the
     * lower bound of category i.
     */
    static void smoothBackward()
    {
        for (int i=param.numbDCats-1; i>0; i--)
        {
            int j=i-1;
            if (catCount[i] < catSize)
            {
                if (catCount[i] + catCount[j] <= catSize)  // whole next group is within bounds already, put it in this one instead
                {
                    catCount[i]+=catCount[j];
                    catCount[j]=0;
                    Dbounds[i]=Dbounds[j];
                }
                else
                {
                    newCut = Dbounds[i]-(Dbounds[i]-Dbounds[j])*(catSize-catCount[i])/catCount[j];
                    catCount[j]-=(catSize-catCount[i]);
                    catCount[i]+=(catSize-catCount[i]);
                    Dbounds[i]=newCut;
                }
            }
            else if (catCount[i] > catSize)
            {
                newCut=Dbounds[i]+((Dbounds[i+1]-Dbounds[i])*(catCount[i]-catSize)/(catCount[i]));
                catCount[j]+=(catCount[i]-catSize);
                catCount[i]-=(catCount[i]-catSize);
                Dbounds[i]=newCut;
            }
        }
    }

    static void getProp()
    {
        //OBTAIN PROPORTIONS
        // Cycle through each site in each sequence and compare to get mean number of different sites b/t every pair of seqs
        /*If both seqs have a nucleotide at site x, check to see if seqs differ there.
        * Keep count of in which dist cat the group belongs. //
		 count[pair category] keeps indexed number of seqs per pair category
		 prop[pair category][site] holds the number of differences b/t the two*/
        gMain.prog.setString("Calculating Proportions...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        // prop[d][s] becomes the fraction of pairs in distance category d that differ at site s,
        // counting only pairs where both bases are A, C, G or T. count is reset for each site.
        prop = new double[param.numbDCats][param.L];      // will hold mean proportions for each seq in dist cat
        count = new int[param.numbDCats];       // will hold count of seqs in each  cat
        for (int s=0; s<param.L; s++)
        {
            if ((100*s/param.L) % 10 == 0)
            {
                gMain.prog.setValue(100*s/param.L);
                gMain.prog.update(gMain.prog.getGraphics());
            }
            for (int x=0; x <param.numbDCats; x++){ count[x] = 0; }
            for (int i = 0; i<param.S; i++)
            {
                for (int j = i+1; j<param.S; j++)
                {
                    if ((seqs.seq[i][s] == 'A' || seqs.seq[i][s] == 'T' || seqs.seq[i][s] == 'C' || seqs.seq[i][s] == 'G') &&
                            (seqs.seq[j][s] == 'A' || seqs.seq[j][s] == 'T' || seqs.seq[j][s] == 'C' || seqs.seq[j][s] == 'G'))
                    {
                        count[categ[i][j]]++;
                        if (seqs.seq[i][s] != seqs.seq[j][s]){ prop[categ[i][j]][s]+=1.0; }
                    }
                }
            }
            for (int x=0; x<param.numbDCats; x++){ prop[x][s] /= count[x]; }
        }
    }

    static void calcCurves()
    {
        gMain.prog.setString("Calculating Expected...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        VInterval = new double[param.numbVCats];   // Will hold the variation rate
        expected = new double[param.numbDCats][param.numbVCats];
        for (int v=0; v<param.numbVCats; v++)
        {
            if ((100*v/param.numbVCats) % 10 == 0)
            {
                gMain.prog.setValue(100*v/param.numbVCats);
                gMain.prog.update(gMain.prog.getGraphics());
            }
            // Log-spaced from 10^minV up to but not including 10^maxV. For example, minV -2, maxV
            // 2 and 4 categories give 0.01, 0.1, 1 and 10.
            VInterval[v] = Math.pow(10,param.minV + (param.maxV-param.minV)*(((double) v) /param.numbVCats));
            for (int d=0; d <param.numbDCats; d++)
            {
                // Expected Jukes-Cantor fraction of differing sites at rate VInterval[v] and the
                // category's mean distance.
                expected[d][v] = 0.75*(1-Math.exp(-(4.0/3.0)*(VInterval[v])*(catInterval[d])));
            }
        }
    }

    // ASSIGNMENT STUFF
    static void assignRates()
    {
        /********************
		 * ASSIGN EST.RATES *
		 ********************/
        gMain.prog.setString("Assigning Est. Rates...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        rates= new double[param.L];        // will hold rates for each site
        Ninvar = 0;
        for (int s=0; s<param.L; s++)                 // for every site
        {
            if ((100*s/param.L) % 10 == 0)
            {
                gMain.prog.setValue(100*s/param.L);
                gMain.prog.update(gMain.prog.getGraphics());
            }
            // Climbs from just above the middle while the fit improves, then walks down while it
            // improves. The downward loop stops one step past the best, so the best index is
            // curV+1.
            int curV = param.numbVCats/2;
            double fit = Double.POSITIVE_INFINITY, prevFit;    // will hold the sum of the differences between the actual and expected
            do
            {
                curV++;
                prevFit=fit;
                fit=0;
                for (int d=0; d < param.numbDCats; d++) fit+=Math.abs(prop[d][s] - expected[d][curV]);

            } while (curV < param.numbVCats-1 && fit < prevFit);
            do
            {
                curV--;
                prevFit=fit;
                fit=0;
                // curV reaches -1 only if the fit still improved at the lowest rate. Such a site
                // gets rate 0 and is counted in Ninvar.
                if (curV == -1) break;
                for (int d=0; d<param.numbDCats; d++) fit+=Math.abs(prop[d][s] - expected[d][curV]);
            } while (curV >= 0 && fit < prevFit);

            if (!seqs.invar[s] && curV != -1)
            {
                // Finite-difference slope of the expected curve near distance 0, which is close to
                // VInterval[curV+1] itself. A value of 1 gives about 0.9998.
                rates[s] = (0.75*(1-Math.exp(-(4.0/3.0)*(VInterval[curV+1])*(0.0002)))-0.75*(1-Math.exp(-(4.0/3.0)*(VInterval[curV+1])*(0.0001))))/0.0001;
            }
            else
            {
                rates[s] = 0;
                Ninvar++;
            }
        }
    }

    static void assignRateCats()
    {
		/***********************
		 * ASSIGN RATE GROUPS  *
		 ***********************/
        gMain.prog.setString("Assigning Rate Cats...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        cat = new int[param.L];
        for (int i=0; i<param.L; i++){ cat[i] = -1 ; }
        // The two extra slots leave room for shiftRates, which moves every category up by one.
        rateCount = new int[param.numbRateCats+2];
        for (int i=0; i<param.numbRateCats+2; i++){ rateCount[i] = 0; }
        minRate=new double[param.numbRateCats];
        maxRate=new double[param.numbRateCats];
        for (int i=0; i<param.numbRateCats; i++){ minRate[i]=Double.POSITIVE_INFINITY; maxRate[i]=Double.NEGATIVE_INFINITY; }

        double prevRate = Double.POSITIVE_INFINITY;
        int prevCat = Integer.MAX_VALUE;
        // Each pass takes the lowest unassigned positive rate, so categories fill in ascending
        // rate order. Groups hold (L-Ninvar)/numbRateCats sites and the remainder joins the last
        // group: 10 sites in 3 categories give 3, 3 and 4.
        for (int i=0; i<param.L-Ninvar; i++)            // assign variable sites to a particular rate cat.
        {
            if ((100*i/(param.L-Ninvar)) % 10 == 0)
            {
                gMain.prog.setValue(100*i/(param.L-Ninvar));
                gMain.prog.update(gMain.prog.getGraphics());
            }
            prevCat = curCat;
            curCat = i/((param.L-Ninvar)/param.numbRateCats);
            if (curCat >= param.numbRateCats) curCat = param.numbRateCats-1;
            curMinR = Double.POSITIVE_INFINITY;                  // assume max

            for (int s=0; s<param.L; s++)             // look through all sites for one with min rate
            {
                if (rates[s]>0 && cat[s]==-1 && rates[s]<curMinR)
                {
                    curMinR = rates[s];
                    curMinS = s;
                }
            }

            // When a category boundary would split equal rates, the site stays in the previous
            // category.
            if (prevCat != curCat)
            {
                if (prevRate==curMinR){ curCat--; }
            }
            prevCat = curCat; prevRate=curMinR;
            cat[curMinS]=curCat;      //indexed to 0 as lowest rate cat! '-1' is invariant site, '0'-''param.numbRateCats-1' is rate group
            rateCount[curCat]++;
            if (rates[curMinS]>maxRate[curCat]){ maxRate[curCat]=rates[curMinS];}
            if (rates[curMinS]<minRate[curCat]){ minRate[curCat]=rates[curMinS]; }
        }
    }

    static void calcDsim()
    {
		/* OBTAIN Dsim        *
		 * Cycle through each site in each sequence and compare to get mean number of different sites b/t every pair of seqs
		 * For each rate cat
		 *    If both seqs have a nucleotide at site x, check to see if seqs differ there.
		 *    Keep count of in which dist cat the group belongs. //
		 tot[rate cat] keeps indexed number of seqs per pair category
		 Dsim[rate cat][i][j] holds the number of differences b/t the two		*/
        gMain.prog.setString("Calculating Dissimilarity...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        // Dsim[t][i][j] is the fraction of differing sites among unambiguous sites in rate
        // category t. Sites with cat -1 are left out, and only i<j is filled.
        Dsim = new double[param.numbRateCats][param.S][param.S];
        int[] tot = new int[param.numbRateCats];
        for (int i=0; i<param.S; i++)
            for (int j=0; j<param.S; j++)
                for (int t=0; t<param.numbRateCats; t++)
                    Dsim[t][i][j]=0.0;

        for (int i=0; i<param.S; i++)
        {
            if ((100*i/param.S) % 10 == 0)
            {
                gMain.prog.setValue(100*i/param.S);
                gMain.prog.update(gMain.prog.getGraphics());
            }
            for (int j=i+1; j<param.S; j++)
            {
                for (int t=0; t<param.numbRateCats; t++)
                {
                    tot[t]=0;
                }
                for (int s=0; s<param.L; s++)
                {
                    if ((seqs.seq[i][s] == 'A' || seqs.seq[i][s] == 'T' || seqs.seq[i][s] == 'C' || seqs.seq[i][s] == 'G')
                            && (seqs.seq[j][s] == 'A' || seqs.seq[j][s] == 'T' || seqs.seq[j][s] == 'C' || seqs.seq[j][s] == 'G')
                            && cat[s]>=0)
                    {
                        tot[cat[s]]++;
                        if (seqs.seq[i][s]!=seqs.seq[j][s])
                        {
                            Dsim[cat[s]][i][j]+=1.0;
                        }
                    }
                }
                for (int t=0; t<param.numbRateCats; t++)
                {
                    Dsim[t][i][j]/=tot[t];
                }
            }
        }
    }

    static void assignFinalRates()
    {
		/* ASSIGN FINAL RATES */
        gMain.prog.setString("Assigning Final Rates...");
        gMain.prog.setValue(0);
        gMain.prog.update(gMain.prog.getGraphics());
        seqs.rates = new double[param.numbRateCats+2];
        int invar=0;
        for (int s=0; s<param.numbRateCats; s++) // for every rate cat
        {
            gMain.prog.setValue(100*s/param.numbRateCats);
            gMain.prog.update(gMain.prog.getGraphics());

            // Same two-way search as in assignRates, but it fits the category's Dsim over all
            // pairs, each at its own distance. The chosen index is curV+1, which is 0 when the
            // search ran past the bottom.
            int curV=param.numbVCats/2;
            double fit=Double.POSITIVE_INFINITY, prevFit;
            do
            {
                curV++;
                prevFit=fit;
                fit=0;
                for (int i = 0; i<param.S; i++)
                {
                    for (int j = i + 1; j<param.S; j++)
                    {
                        fit+=Math.abs(Dsim[s][i][j]-(0.75*(1-Math.exp(-(4.0 / 3.0) * (VInterval[curV]) * (NJ.fullDist[i][j])))));
                    }
                }

            } while (curV < param.numbVCats-1 && fit < prevFit);
            do
            {
                curV--;
                prevFit=fit;
                fit=0;
                if (curV==-1)
                {
                    invar++;
                    break;
                }
                for (int i=0; i<param.S; i++)
                {
                    for (int j=i+1; j<param.S; j++)
                    {
                        fit+=Math.abs(Dsim[s][i][j]-(0.75*(1-Math.exp(-(4.0/3.0)*(VInterval[curV])*(NJ.fullDist[i][j])))));
                    }
                }
            } while (curV >= 0 && fit < prevFit);
            seqs.rates[s] = (0.75*(1-Math.exp(-(4.0/3.0)*(VInterval[curV+1])*(0.0002))) -0.75*(1-Math.exp(-(4.0/3.0)*(VInterval[curV+1])*(0.0001))) ) /0.0001;

        }
    }

    /**
     * Must run after assignFinalRates. Afterwards seqs.rates[0] is 0 for invariant sites, indices
     * 1 to numbRateCats hold the fitted rates, and the last slot is 1.0. cat is raised by one to
     * match.
     */
    static void shiftRates()
    {
        seqs.rates[param.numbRateCats+1]=1.0;
        for (int s=param.numbRateCats; s>0; s--)
        {
            seqs.rates[s]=seqs.rates[s-1];
        }
        seqs.rates[0]=0;
        for (int i = 0; i<param.L; i++)
        {
            cat[i]++;
        }
        for (int i=0; i<param.L; i++)
        {
            // Variable sites left in category 0 because their estimated rate was 0 move into
            // category 1.
            if (cat[i]<1 && !seqs.invar[i]) cat[i]=1;
        }
        for (int i=0; i < param.numbRateCats+2; i++){ rateCount[i] = 0; }
        for (int i=0; i<param.L; i++)
        {
            rateCount[cat[i]]++;
        }
    }

    /**
     * Each pattern takes the category of the last site that maps to it. Patterns with no site keep
     * 1.
     */
    static void assignPatternRates()
    {
        catp = new int[seqs.Npats];
        for (int i=0; i<seqs.Npats; i++){ catp[i] = 1; }
        for (int i=0; i<param.L; i++)
        {
            catp[seqs.seq2pat[i]] = cat[i];
        }
    }
}
