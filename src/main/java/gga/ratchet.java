package gga;

class ratchet
{
    static double[] weight;
    static boolean unequal;

    /**
     * Each pattern is reweighted with probability ratchetP, and the rest keep their earlier
     * weight. Both resets size the array again whenever its length is not the current Npats.
     */
    static void resetRandom()
    {
        if (weight == null || weight.length != seqs.Npats) { weight = new double[seqs.Npats]; }
        unequal = true;
        for (int i=0; i < seqs.Npats; i++)
        {
            if (Math.random() < param.ratchetP)
            {
                if (param.ratchetJackknife) { weight[i] = param.ratchetMinWeight; }
                else { weight[i] = param.ratchetMinWeight + Math.random() * (1-param.ratchetMinWeight); }
            }
        }
    }

    static void resetEqual()
    {
        if (weight == null || weight.length != seqs.Npats) { weight = new double[seqs.Npats]; }
        unequal = false;
        for (int i=0; i < seqs.Npats; i++) { weight[i] = 1.0; }
    }
}
