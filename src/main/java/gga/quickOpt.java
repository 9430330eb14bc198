/*
 * Estimates neighbour-joining branch lengths for the given tree from the aligned sequences, then
 * prints their mean. estimateNJBrL drives the steps: calcNewD builds the pairwise distances, then
 * calcM, calcBrL, updateD and calcR repeat to join one pair per round. The steps share the static
 * fields d, r, brL, remain, besti and bestj, so calcNewD must run first. Each round depends on r
 * from the round before.
 */
package gga;

public class quickOpt
{
    static double[][] d;
    static double[] r, brL;
    static int remain, besti, bestj;
    static double avgBrL;

    static void estimateNJBrL(tree t)
    {
        calcNewD();
        calcR();
        // Runs extNodes-3 times, so remain falls from extNodes to 3. The final join after the loop
        // then divides by remain-2 = 1.
        for (int i=0; i < tree.extNodes-3; i++)
        {
            calcM(t.nodes);
            calcBrL(besti, bestj);
            updateD(besti, bestj, t.nodes);
            calcR();
            remain--;
        }
        calcM(t.nodes);
        calcBrL(besti, bestj);
        calcAvgBrL();
    }

    static void calcNewD()
    {
        // Rows and columns go to tree.rt inclusive, so node index rt fits. brL starts at -99 so
        // that entries never given a length fall out of the average, which counts only positive
        // values.
        d = new double[tree.rt+1][tree.rt+1];
        r = new double[tree.rt+1];
        brL = new double[tree.rt];
        for (int i=0; i < tree.rt; i++){ brL[i] = -99.0; }
        remain = tree.extNodes;
        int tverDiff, tsitDiff, numbTotal, numbDiff;
        for (int i=0; i < tree.rt+1; i++) {
            for (int j=0; j < tree.rt+1; j++) {
                d[i][j] = 0.0;
            }
        }
        for (int i=0; i < param.S; i++) {
            for (int j=i+1; j < param.S; j++) {
                tverDiff = 0;
                tsitDiff = 0;
                numbTotal = 0;
                numbDiff = 0;
                for (int s=0; s < param.L; s++) {
                    // Only sites where both sequences hold A, C, G or T are counted. A↔G and C↔T
                    // differences count as transitions, and every other difference counts as a
                    // transversion.
                    if ((seqs.seq[i][s] == 'A' || seqs.seq[i][s] == 'T' || seqs.seq[i][s] == 'C' || seqs.seq[i][s] == 'G') &&
                            (seqs.seq[j][s] == 'A' || seqs.seq[j][s] == 'T' || seqs.seq[j][s] == 'C' || seqs.seq[j][s] == 'G')) {
                        numbTotal++;
                        if (seqs.seq[i][s] != seqs.seq[j][s]) {
                            numbDiff++;
                            switch (seqs.seq[i][s]) {
                                case 'A':
                                    if (seqs.seq[j][s] == 'G') { tsitDiff++; }
                                    else { tverDiff++; }
                                    break;
                                case 'C':
                                    if (seqs.seq[j][s] == 'T') { tsitDiff++; }
                                    else { tverDiff++; }
                                    break;
                                case 'G':
                                    if (seqs.seq[j][s] == 'A') { tsitDiff++; }
                                    else { tverDiff++; }
                                    break;
                                case 'T':
                                    if (seqs.seq[j][s] == 'C') { tsitDiff++; }
                                    else { tverDiff++; }
                                    break;
                            }
                        }
                    }
                }
                double A, B, C1, P, Q;
                switch (param.NSModel) {
                    case 0: // Jukes Cantor
                        // Example: 10 differences over 100 compared sites give p = 0.1 and d =
                        // -0.75·ln(1 - 0.1333) ≈ 0.107.
                        d[i][j] = -0.75 * Math.log(1 - ((double) numbDiff / numbTotal * 4 / 3));
                        break;
                    case 1: // Generalized Jukes Cantor
                        B = 1.0 - (param.pA * param.pA + param.pC * param.pC + param.pG * param.pG + param.pT * param.pT);
                        d[i][j] = -B * Math.log(1 - (double) numbDiff / numbTotal / B);
                        break;
                    case 2: // Kimura 2-parameter
                        P = (double) tsitDiff / numbTotal;
                        Q = (double) tverDiff / numbTotal;
                        d[i][j] = 0.5 * Math.log(1 / (1 - (2 * P) - Q)) + 0.25 * Math.log(1 / (1 - (2 * Q)));
                        break;
                    case 3: // Third Order
                        A = (param.pC * param.pT) / (param.pY) + (param.pA * param.pG) / (param.pU);
                        B = param.pC * param.pT + param.pA * param.pG;
                        C1 = param.pY * param.pU;
                        P = (double) tsitDiff / numbTotal;
                        Q = (double) tverDiff / numbTotal;
                        d[i][j] = -2 * A * Math.log(1 - P / (2 * A) - ((A - B) * Q) / (2 * A * C1)) + 2 * (A - B - C1) * Math.log(1 - Q / (2 * C1));
                        break;
                }
                // Mirrors the entry so d stays symmetric. Rows for internal nodes stay zero until
                // updateD fills them.
                d[j][i] = d[i][j];
            }
        }
    }

    /**
     * Besides serving the join criterion, r marks live nodes. A node's row sum is positive only
     * while it still has distances, so rows zeroed by updateD drop out.
     */
    static void calcR()
    {
        for (int i=0; i < tree.rt+1; i++)
        {
            r[i] = 0;
            for (int j=0; j < tree.rt+1; j++)
            {
                r[i] += d[i][j];
            }
        }
    }

    static void calcBrL(int i, int j)
    {
        // Example with d = 0.3, r[i] = 1.0, r[j] = 0.6 and remain = 5: brL[i] = 0.15 + 0.4/6 ≈
        // 0.217 and brL[j] ≈ 0.083. A negative result is clamped to 0.
        brL[i] = d[i][j]/2 + (r[i] - r[j])/(2 * (remain - 2));
        brL[j] = d[i][j]/2 + (r[j] - r[i])/(2 * (remain - 2));
        if (brL[i] < 0){ brL[i] = 0; }
        if (brL[j] < 0){ brL[j] = 0; }
    }

    static void updateD(int i, int j, node[] n)
    {
        // The shared parent n[i].a takes over the joined pair. Its distances are written before
        // the rows of i and j are zeroed, because they are read from those rows.
        int next = n[i].a;
        for (int x=0; x < tree.rt+1; x++)
        {
            if (r[x] > 0 && x != i && x != j)
            {
                d[next][x] = (d[i][x] + d[j][x] - d[i][j])/2;
                d[x][next] = d[next][x];
            }
        }
        for (int x=0; x < tree.rt+1; x++)
        {
            d[i][x] = d[x][i] = 0;
            d[j][x] = d[x][j] = 0;
        }
    }

    /**
     * Only live pairs with the same parent (a) are candidates, and index rt is never scanned. The
     * pair with the lowest d - (r_i + r_j)/(remain-2) wins. If no pair qualifies, besti and bestj
     * stay -1.
     */
    static void calcM(node[] n)
    {
        double currMin = Double.MAX_VALUE;
        double Mij = -99.0;
        bestj = besti = -1;
        for (int i=0; i < tree.rt; i++)
        {
            for (int j=i+1; j < tree.rt; j++)
            {
                if (r[i] > 0 && r[j] > 0 && n[i].a == n[j].a)
                {
                    Mij = d[i][j] - (r[i] + r[j]) / (remain - 2);
                    if (Mij < currMin)
                    {
                        currMin = Mij;
                        besti = i;
                        bestj = j;
                    }
                }
            }
        }
    }

    static void calcAvgBrL()
    {
        double count = 0;
        avgBrL = 0;
        // Index rt-1 is skipped, and so are lengths that are zero or unset. If nothing is counted,
        // 0/0 leaves avgBrL as NaN.
        for (int i=0; i < tree.rt-1; i++)
        {
            if (brL[i] > 0)
            {
                avgBrL += brL[i];
                count++;
            }
        }
        avgBrL /= count;
        System.out.println(avgBrL);
    }
}
