/*
 * Computes the log-likelihood of a nucleotide tree under the substitution model chosen in param.
 * It sums, over distinct site patterns, each pattern's count times the log of its site likelihood.
 * calclnL, or calclnLCheck when param.TOOLARGE is set, scores pattern 0 first through calcSite.
 * That call reaches calcBranchA on each root child, which rebuilds the cached LA, LT, LC and LG
 * arrays of every node whose B flag is set, so later patterns can read those arrays directly.
 * Leaves contribute P1 transition probabilities summed over the bases their observed IUPAC code
 * allows, and all methods share the static root, base frequencies and scratch products held in
 * this class.
 */
package gga;

class lnL {
   /**
    * Running total built by calclnL and calclnLCheck; check0 holds the last raw site likelihood
    * before the underflow test.
    */
   static double lnL = 0, 
                 check0;
   static final char A = 'A',
                     T = 'T', 
                     C = 'C', 
                     G = 'G';
   /**
    * pA to pG are copies of the base frequencies taken from param at the start of each
    * calculation; LA to LG are scratch products of two children's conditional likelihoods, used
    * while a node's arrays are rebuilt.
    */
   static double pA, 
                 pT,
                 pC,
                 pG,
                 LA, 
                 LT, 
                 LC, 
                 LG;
   /**
    * Root of the tree being scored, set at the start of each calculation; the site methods read
    * its three children dn1, dn2 and dn3.
    */
   static node rt;
   static char base;
// lnL
   static final double calclnL(tree t) {
      // Returns the sum over patterns of patsN[i] times the log site likelihood; for example, a
      // pattern seen 3 times with site likelihood 0.01 adds 3 * ln(0.01), about -13.8.
      int i;
      // Large trees take the checked variant, which replaces a site likelihood that underflowed to
      // zero so that the log stays finite.
      if (param.TOOLARGE) {
         return calclnLCheck(t);
      }
      else {
         // The frequencies and root are cached in static fields because calcSite and quickSite
         // read them for every pattern.
         pA = param.pA; 
         pT = param.pT; 
         pC = param.pC; 
         pG = param.pG;
         rt = t.root;
         lnL = 0.;
         if (param.ratchet != true) {
            // Pattern 0 must go first through calcSite, because its calcBranchA calls refresh
            // every flagged node's arrays for all patterns; the quickSite loop then reads those
            // arrays, and with the order swapped it would read stale values.
            lnL += seqs.patsN[0] * Math.log(calcSite(0,rate.catp[0]));
            // The cached path needs all three root children to be internal, because a leaf child's
            // value comes from its observed base through calcBranch rather than from the cached
            // arrays.
            if (rt.dn1.ext == false && rt.dn2.ext == false && rt.dn3.ext == false) {
               for (i=1; i < seqs.Npats; ++i) {
                  lnL += seqs.patsN[i] * Math.log(quickSite(i));
               }
            }
            else {
               for (i=1; i < seqs.Npats; ++i) {
                  lnL += seqs.patsN[i] * Math.log(calcSite(i,rate.catp[i]));
               }
            }
         }
         else {
            // In ratchet mode every pattern, including 0, goes through calcSite and its log term
            // is scaled by ratchet.weight[i], so a weight of 0 drops the pattern and a weight of 2
            // counts it twice.
            for (i=0; i < seqs.Npats; ++i) {
               lnL += seqs.patsN[i] * 
                              Math.log(calcSite(i,rate.catp[i])) * 
                              ratchet.weight[i];
            }
         }
         return lnL;
      }
   }
   /**
    * Sums over the four root states, each weighted by its base frequency, the product of the three
    * root branches' conditional likelihoods. The A term is evaluated first in Java's left-to-right
    * order, so calcBranchA refreshes any flagged child before calcBranchT, C and G run; for
    * internal nodes those three only read the cached arrays.
    */
   static final double calcSite(int currS, int r) {
      return pA * calcBranchA(rt.dn1,currS,r) * 
                  calcBranchA(rt.dn2,currS,r) * 
                  calcBranchA(rt.dn3,currS,r) + 
             pT * calcBranchT(rt.dn1,currS,r) * 
                  calcBranchT(rt.dn2,currS,r) * 
                  calcBranchT(rt.dn3,currS,r) + 
             pC * calcBranchC(rt.dn1,currS,r) * 
                  calcBranchC(rt.dn2,currS,r) * 
                  calcBranchC(rt.dn3,currS,r) + 
             pG * calcBranchG(rt.dn1,currS,r) * 
                  calcBranchG(rt.dn2,currS,r) * 
                  calcBranchG(rt.dn3,currS,r); 
   }
   /**
    * Gives the same sum as calcSite but reads the root children's cached arrays directly. It is
    * valid only when all three children are internal and their arrays are already refreshed, which
    * calclnL ensures by scoring pattern 0 first.
    */
   static final double quickSite(int currS) {
      return pA * rt.dn1.LA[currS] * 
                  rt.dn2.LA[currS] * 
                  rt.dn3.LA[currS] + 
             pT * rt.dn1.LT[currS] * 
                  rt.dn2.LT[currS] * 
                  rt.dn3.LT[currS] + 
             pC * rt.dn1.LC[currS] * 
                  rt.dn2.LC[currS] * 
                  rt.dn3.LC[currS] + 
             pG * rt.dn1.LG[currS] * 
                  rt.dn2.LG[currS] *
                  rt.dn3.LG[currS];
   }
   /**
    * Probability, along node n's branch starting from state A, of landing in any base that the
    * leaf's IUPAC code at pattern currS allows; for example, 'R' (A or G) gives P1(A,A) + P1(A,G).
    * Missing data such as '?' returns 1, so the leaf adds no information. This repeats the leaf
    * case of calcBranchA without the ext test and serves the rebuild loops when a child is known
    * to be a leaf.
    */
   static final double getExtA(node n, int currS, int r) {
      switch(n.base[currS]) {
         case '?':
            return 1.;
         case 'A':
            return P1(A,A,n,r);
         case 'C':
            return P1(A,C,n,r);
         case 'G':
            return P1(A,G,n,r);
         case 'T':
            return P1(A,T,n,r);
         case 'R':
            return P1(A,A,n,r) + P1(A,G,n,r);
         case 'Y':
            return P1(A,C,n,r) + P1(A,T,n,r);
         case 'K':
            return P1(A,G,n,r) + P1(A,T,n,r);
         case 'M':
            return P1(A,A,n,r) + P1(A,C,n,r);
         case 'S':
            return P1(A,C,n,r) + P1(A,G,n,r);
         case 'W':
            return P1(A,A,n,r) + P1(A,T,n,r);
         case 'B':
            return P1(A,C,n,r) + P1(A,G,n,r) + P1(A,T,n,r);
         case 'D':
            return P1(A,A,n,r) + P1(A,G,n,r) + P1(A,T,n,r);
         case 'H':
            return P1(A,A,n,r) + P1(A,C,n,r) + P1(A,T,n,r);
         case 'V':
            return P1(A,A,n,r) + P1(A,C,n,r) + P1(A,G,n,r);
         default:
            // 'N', 'X', 'n', or 'x'
            return 1.;
     }
   }
   /**
    * Counterpart of getExtA for a T state at the top of the branch; for example, 'Y' (C or T)
    * gives P1(T,C) + P1(T,T).
    */
   static final double getExtT(node n, int currS, int r) {
      switch(n.base[currS]) {
         case '?':
            return 1.;
         case 'A':
            return P1(T,A,n,r);
         case 'R':
            return P1(T,A,n,r) + P1(T,G,n,r);
         case 'Y':
            return P1(T,C,n,r) + P1(T,T,n,r);
         case 'K':
            return P1(T,G,n,r) + P1(T,T,n,r);
         case 'M':
            return P1(T,A,n,r) + P1(T,C,n,r);
         case 'S':
            return P1(T,C,n,r) + P1(T,G,n,r);
         case 'W':
            return P1(T,A,n,r) + P1(T,T,n,r);
         case 'B':
            return P1(T,C,n,r) + P1(T,G,n,r) + P1(T,T,n,r);
         case 'D':
            return P1(T,A,n,r) + P1(T,G,n,r) + P1(T,T,n,r);
         case 'H':
            return P1(T,A,n,r) + P1(T,C,n,r) + P1(T,T,n,r);
         case 'V':
            return P1(T,A,n,r) + P1(T,C,n,r) + P1(T,G,n,r);
         case 'C':
            return P1(T,C,n,r);
         case 'T':
            return P1(T,T,n,r);
         case 'G':
            return P1(T,G,n,r);
         default:
            // 'N', 'X', 'n', or 'x'
            return 1.;
      }
   }
   /**
    * Counterpart of getExtA for state C; for example, 'S' (C or G) gives P1(C,C) + P1(C,G).
    */
   static final double getExtC(node n, int currS, int r) {
      switch(n.base[currS]) {
         case '?':
            return 1.;
         case 'A':
            return P1(C,A,n,r);
         case 'C':
            return P1(C,C,n,r);
         case 'T':
            return P1(C,T,n,r);
         case 'G':
            return P1(C,G,n,r);
         case 'Y':
            return P1(C,C,n,r) + P1(C,T,n,r);
         case 'R':
            return P1(C,A,n,r) + P1(C,G,n,r);
         case 'S':
            return P1(C,C,n,r) + P1(C,G,n,r);
         case 'K':
            return P1(C,G,n,r) + P1(C,T,n,r);
         case 'M':
            return P1(C,A,n,r) + P1(C,C,n,r);
         case 'W':
            return P1(C,A,n,r) + P1(C,T,n,r);
         case 'B':
            return P1(C,C,n,r) + P1(C,G,n,r) + P1(C,T,n,r);
         case 'D':
            return P1(C,A,n,r) + P1(C,G,n,r) + P1(C,T,n,r);
         case 'H':
            return P1(C,A,n,r) + P1(C,C,n,r) + P1(C,T,n,r);
         case 'V':
            return P1(C,A,n,r) + P1(C,C,n,r) + P1(C,G,n,r);
         default:
            // 'N', 'X', 'n', or 'x'
            return 1.;
      }
   }
   /**
    * Counterpart of getExtA for state G; for example, 'K' (G or T) gives P1(G,G) + P1(G,T).
    */
   static final double getExtG(node n, int currS, int r) {
      switch(n.base[currS]) {
         case '?':
            return 1.;
         case 'A':
            return P1(G,A,n,r);
         case 'C':
            return P1(G,C,n,r);
         case 'T':
            return P1(G,T,n,r);
         case 'R':
            return P1(G,A,n,r) + P1(G,G,n,r);
         case 'Y':
            return P1(G,C,n,r) + P1(G,T,n,r);
         case 'K':
            return P1(G,G,n,r) + P1(G,T,n,r);
         case 'M':
            return P1(G,A,n,r) + P1(G,C,n,r);
         case 'S':
            return P1(G,C,n,r) + P1(G,G,n,r);
         case 'W':
            return P1(G,A,n,r) + P1(G,T,n,r);
         case 'B':
            return P1(G,C,n,r) + P1(G,G,n,r) + P1(G,T,n,r);
         case 'D':
            return P1(G,A,n,r) + P1(G,G,n,r) + P1(G,T,n,r);
         case 'H':
            return P1(G,A,n,r) + P1(G,C,n,r) + P1(G,T,n,r);
         case 'V':
            return P1(G,A,n,r) + P1(G,C,n,r) + P1(G,G,n,r);
         case 'G':
            return P1(G,G,n,r);
         default:
            // 'N', 'X', 'n', or 'x'
            return 1.;
      }
   }
   /**
    * Returns the conditional likelihood of the subtree below n, given state A at the top of n's
    * branch, for pattern currS and rate category r. A leaf is scored from its observed base. An
    * internal node with B set first rebuilds its LA, LT, LC and LG arrays for every pattern, and
    * the result is then read from n.LA.
    */
   static final double calcBranchA(node n, int currS, int r) {
      //external node: use the observed base
      if (n.ext) {
         switch(n.base[currS]) {
            case '?':
               return 1.;
            case 'A':
               return P1(A,A,n,r);
            case 'C':
               return P1(A,C,n,r);
            case 'G':
               return P1(A,G,n,r);
            case 'T':
               return P1(A,T,n,r);
            case 'R':
               return P1(A,A,n,r) + P1(A,G,n,r);
            case 'Y':
               return P1(A,C,n,r) + P1(A,T,n,r);
            case 'K':
               return P1(A,G,n,r) + P1(A,T,n,r);
            case 'M':
               return P1(A,A,n,r) + P1(A,C,n,r);
            case 'S':
               return P1(A,C,n,r) + P1(A,G,n,r);
            case 'W':
               return P1(A,A,n,r) + P1(A,T,n,r);
            case 'B':
               return P1(A,C,n,r) + P1(A,G,n,r) + P1(A,T,n,r);
            case 'D':
               return P1(A,A,n,r) + P1(A,G,n,r) + P1(A,T,n,r);
            case 'H':
               return P1(A,A,n,r) + P1(A,C,n,r) + P1(A,T,n,r);
            case 'V':
               return P1(A,A,n,r) + P1(A,C,n,r) + P1(A,G,n,r);
            default:
               // 'N', 'X', 'n', or 'x'
               return 1.;
           }
      }
      //recalculate the conditional likelihoods of this node for all patterns if flagged
      if (n.B) {
         // Pattern 0 recurses into the children through calcBranchA, which rebuilds any flagged
         // descendant for all patterns, so the loops below can read the children's arrays for
         // patterns 1 and up. The shared statics LA to LG are assigned only after the recursive
         // call returns, so a deeper rebuild cannot overwrite the values used here.
         LA = calcBranchA(n.dn1,0,rate.catp[0]) * calcBranchA(n.dn2,0,rate.catp[0]);
         // calcBranchT, C and G never recurse, so after the calcBranchA products above they just
         // read the fresh child arrays or the leaf codes.
         LT = calcBranchT(n.dn1,0,rate.catp[0]) * calcBranchT(n.dn2,0,rate.catp[0]);
         LC = calcBranchC(n.dn1,0,rate.catp[0]) * calcBranchC(n.dn2,0,rate.catp[0]);
         LG = calcBranchG(n.dn1,0,rate.catp[0]) * calcBranchG(n.dn2,0,rate.catp[0]);
         // Each entry sums, over the child-side states, the transition probability from A times
         // the product of both children's likelihoods for that state; LT, LC and LG follow the
         // same form with the other starting states.
         n.LA[0] = P1(A,A,n,rate.catp[0]) * LA + P1(A,T,n,rate.catp[0]) * LT + 
                   P1(A,C,n,rate.catp[0]) * LC + P1(A,G,n,rate.catp[0]) * LG;
         n.LT[0] = P1(T,A,n,rate.catp[0]) * LA + P1(T,T,n,rate.catp[0]) * LT + 
                   P1(T,C,n,rate.catp[0]) * LC + P1(T,G,n,rate.catp[0]) * LG;
         n.LC[0] = P1(C,A,n,rate.catp[0]) * LA + P1(C,T,n,rate.catp[0]) * LT + 
                   P1(C,C,n,rate.catp[0]) * LC + P1(C,G,n,rate.catp[0]) * LG;
         n.LG[0] = P1(G,A,n,rate.catp[0]) * LA + P1(G,T,n,rate.catp[0]) * LT + 
                   P1(G,C,n,rate.catp[0]) * LC + P1(G,G,n,rate.catp[0]) * LG;
         // The four cases choose, per child, between its cached arrays for an internal child and
         // getExt for a leaf, which keeps the ext test out of the per-pattern loop.
         if (!n.dn1.ext && !n.dn2.ext) {
            for (int i=1; i < seqs.Npats; ++i) {
               LA = n.dn1.LA[i] * n.dn2.LA[i];
               LT = n.dn1.LT[i] * n.dn2.LT[i];
               LC = n.dn1.LC[i] * n.dn2.LC[i];
               LG = n.dn1.LG[i] * n.dn2.LG[i];
               n.LA[i] = P1(A,A,n,rate.catp[i]) * LA + P1(A,T,n,rate.catp[i]) * LT +
                         P1(A,C,n,rate.catp[i]) * LC + P1(A,G,n,rate.catp[i]) * LG;
               n.LT[i] = P1(T,A,n,rate.catp[i]) * LA + P1(T,T,n,rate.catp[i]) * LT +
                         P1(T,C,n,rate.catp[i]) * LC + P1(T,G,n,rate.catp[i]) * LG;
               n.LC[i] = P1(C,A,n,rate.catp[i]) * LA + P1(C,T,n,rate.catp[i]) * LT +
                         P1(C,C,n,rate.catp[i]) * LC + P1(C,G,n,rate.catp[i]) * LG;
               n.LG[i] = P1(G,A,n,rate.catp[i]) * LA + P1(G,T,n,rate.catp[i]) * LT +
                         P1(G,C,n,rate.catp[i]) * LC + P1(G,G,n,rate.catp[i]) * LG;
            }
         }
         else if (n.dn1.ext && !n.dn2.ext) {
            for (int i=1; i < seqs.Npats; ++i) {
               LA = getExtA(n.dn1,i,rate.catp[i]) * n.dn2.LA[i];
               LT = getExtT(n.dn1,i,rate.catp[i]) * n.dn2.LT[i];
               LC = getExtC(n.dn1,i,rate.catp[i]) * n.dn2.LC[i];
               LG = getExtG(n.dn1,i,rate.catp[i]) * n.dn2.LG[i];
               n.LA[i] = P1(A,A,n,rate.catp[i]) * LA + P1(A,T,n,rate.catp[i]) * LT +
                         P1(A,C,n,rate.catp[i]) * LC + P1(A,G,n,rate.catp[i]) * LG;
               n.LT[i] = P1(T,A,n,rate.catp[i]) * LA + P1(T,T,n,rate.catp[i]) * LT +
                         P1(T,C,n,rate.catp[i]) * LC + P1(T,G,n,rate.catp[i]) * LG;
               n.LC[i] = P1(C,A,n,rate.catp[i]) * LA + P1(C,T,n,rate.catp[i]) * LT +
                         P1(C,C,n,rate.catp[i]) * LC + P1(C,G,n,rate.catp[i]) * LG;
               n.LG[i] = P1(G,A,n,rate.catp[i]) * LA + P1(G,T,n,rate.catp[i]) * LT +
                         P1(G,C,n,rate.catp[i]) * LC + P1(G,G,n,rate.catp[i]) * LG;
            }
         }
         else if (!n.dn1.ext && n.dn2.ext) {
            for (int i=1; i < seqs.Npats; ++i) {
               LA = n.dn1.LA[i] * getExtA(n.dn2,i,rate.catp[i]);
               LT = n.dn1.LT[i] * getExtT(n.dn2,i,rate.catp[i]);
               LC = n.dn1.LC[i] * getExtC(n.dn2,i,rate.catp[i]);
               LG = n.dn1.LG[i] * getExtG(n.dn2,i,rate.catp[i]);
               n.LA[i] = P1(A,A,n,rate.catp[i]) * LA + P1(A,T,n,rate.catp[i]) * LT +
                         P1(A,C,n,rate.catp[i]) * LC + P1(A,G,n,rate.catp[i]) * LG;
               n.LT[i] = P1(T,A,n,rate.catp[i]) * LA + P1(T,T,n,rate.catp[i]) * LT +
                         P1(T,C,n,rate.catp[i]) * LC + P1(T,G,n,rate.catp[i]) * LG;
               n.LC[i] = P1(C,A,n,rate.catp[i]) * LA + P1(C,T,n,rate.catp[i]) * LT +
                         P1(C,C,n,rate.catp[i]) * LC + P1(C,G,n,rate.catp[i]) * LG;
               n.LG[i] = P1(G,A,n,rate.catp[i]) * LA + P1(G,T,n,rate.catp[i]) * LT +
                         P1(G,C,n,rate.catp[i]) * LC + P1(G,G,n,rate.catp[i]) * LG;
            }
         }
         else {
            for (int i=1; i < seqs.Npats; ++i) {
               LA = getExtA(n.dn1,i,rate.catp[i]) * getExtA(n.dn2,i,rate.catp[i]);
               LT = getExtT(n.dn1,i,rate.catp[i]) * getExtT(n.dn2,i,rate.catp[i]);
               LC = getExtC(n.dn1,i,rate.catp[i]) * getExtC(n.dn2,i,rate.catp[i]);
               LG = getExtG(n.dn1,i,rate.catp[i]) * getExtG(n.dn2,i,rate.catp[i]);
               n.LA[i] = P1(A,A,n,rate.catp[i]) * LA + P1(A,T,n,rate.catp[i]) * LT +
                         P1(A,C,n,rate.catp[i]) * LC + P1(A,G,n,rate.catp[i]) * LG;
               n.LT[i] = P1(T,A,n,rate.catp[i]) * LA + P1(T,T,n,rate.catp[i]) * LT +
                         P1(T,C,n,rate.catp[i]) * LC + P1(T,G,n,rate.catp[i]) * LG;
               n.LC[i] = P1(C,A,n,rate.catp[i]) * LA + P1(C,T,n,rate.catp[i]) * LT +
                         P1(C,C,n,rate.catp[i]) * LC + P1(C,G,n,rate.catp[i]) * LG;
               n.LG[i] = P1(G,A,n,rate.catp[i]) * LA + P1(G,T,n,rate.catp[i]) * LT +
                         P1(G,C,n,rate.catp[i]) * LC + P1(G,G,n,rate.catp[i]) * LG;
            }
         }
         //mark this branch as done
         n.key = Math.random();
         // A new random key is drawn whenever the arrays are rebuilt, and clearing B stops later
         // calls from rebuilding until the node is flagged again.
         n.B = false;
      }
      // For an internal node the result is the cached entry for currS; the rebuild above takes
      // each pattern's rate category from rate.catp rather than from r.
      return n.LA[currS];
   }
   /**
    * Works like calcBranchA for state T but never rebuilds, so for an internal node the value is
    * current only if calcBranchA has already run on n since the node was last flagged.
    */
   static final double calcBranchT(node n, int currS, int r) {
      //external node: use the observed base
      if (n.ext) {
         switch(n.base[currS]) {
            case '?':
               return 1.;
            case 'A':
               return P1(T,A,n,r);
            case 'R':
               return P1(T,A,n,r) + P1(T,G,n,r);
            case 'Y':
               return P1(T,C,n,r) + P1(T,T,n,r);
            case 'K':
               return P1(T,G,n,r) + P1(T,T,n,r);
            case 'M':
               return P1(T,A,n,r) + P1(T,C,n,r);
            case 'S':
               return P1(T,C,n,r) + P1(T,G,n,r);
            case 'W':
               return P1(T,A,n,r) + P1(T,T,n,r);
            case 'B':
               return P1(T,C,n,r) + P1(T,G,n,r) + P1(T,T,n,r);
            case 'D':
               return P1(T,A,n,r) + P1(T,G,n,r) + P1(T,T,n,r);
            case 'H':
               return P1(T,A,n,r) + P1(T,C,n,r) + P1(T,T,n,r);
            case 'V':
               return P1(T,A,n,r) + P1(T,C,n,r) + P1(T,G,n,r);
            case 'C':
               return P1(T,C,n,r);
            case 'T':
               return P1(T,T,n,r);
            case 'G':
               return P1(T,G,n,r);
            default:
               // 'N', 'X', 'n', or 'x'
               return 1.;
          }
      }
      return n.LT[currS];
   }
   /**
    * Works like calcBranchT for state C and likewise relies on calcBranchA having refreshed
    * internal nodes.
    */
   static final double calcBranchC(node n, int currS, int r) {
      //external node: use the observed base
      if (n.ext) {
         switch(n.base[currS]) {
            case '?':
               return 1.;
            case 'A':
               return P1(C,A,n,r);
            case 'C':
               return P1(C,C,n,r);
            case 'T':
               return P1(C,T,n,r);
            case 'G':
               return P1(C,G,n,r);
            case 'Y':
               return P1(C,C,n,r) + P1(C,T,n,r);
            case 'R':
               return P1(C,A,n,r) + P1(C,G,n,r);
            case 'S':
               return P1(C,C,n,r) + P1(C,G,n,r);
            case 'K':
               return P1(C,G,n,r) + P1(C,T,n,r);
            case 'M':
               return P1(C,A,n,r) + P1(C,C,n,r);
            case 'W':
               return P1(C,A,n,r) + P1(C,T,n,r);
            case 'B':
               return P1(C,C,n,r) + P1(C,G,n,r) + P1(C,T,n,r);
            case 'D':
               return P1(C,A,n,r) + P1(C,G,n,r) + P1(C,T,n,r);
            case 'H':
               return P1(C,A,n,r) + P1(C,C,n,r) + P1(C,T,n,r);
            case 'V':
               return P1(C,A,n,r) + P1(C,C,n,r) + P1(C,G,n,r);
            default:
               // 'N', 'X', 'n', or 'x'
               return 1.;
          }
      }
      return n.LC[currS];
   }
   /**
    * Works like calcBranchT for state G and likewise relies on calcBranchA having refreshed
    * internal nodes.
    */
   static final double calcBranchG(node n, int currS, int r) {
      //external node: use the observed base
      if (n.ext) {
         switch(n.base[currS]) {
            case '?':
               return 1.;
            case 'A':
               return P1(G,A,n,r);
            case 'C':
               return P1(G,C,n,r);
            case 'T':
               return P1(G,T,n,r);
            case 'R':
               return P1(G,A,n,r) + P1(G,G,n,r);
            case 'Y':
               return P1(G,C,n,r) + P1(G,T,n,r);
            case 'K':
               return P1(G,G,n,r) + P1(G,T,n,r);
            case 'M':
               return P1(G,A,n,r) + P1(G,C,n,r);
            case 'S':
               return P1(G,C,n,r) + P1(G,G,n,r);
            case 'W':
               return P1(G,A,n,r) + P1(G,T,n,r);
            case 'B':
               return P1(G,C,n,r) + P1(G,G,n,r) + P1(G,T,n,r);
            case 'D':
               return P1(G,A,n,r) + P1(G,G,n,r) + P1(G,T,n,r);
            case 'H':
               return P1(G,A,n,r) + P1(G,C,n,r) + P1(G,T,n,r);
            case 'V':
               return P1(G,A,n,r) + P1(G,C,n,r) + P1(G,G,n,r);
            case 'G':
               return P1(G,G,n,r);
            default:
               // 'N', 'X', 'n', or 'x'
               return 1.;
          }
      }
      return n.LG[currS];
   }
   /**
    * Returns the transition probability from one base to another along n's branch in rate category
    * r, looked up from arrays precomputed on the node for the model number in param.NSModel.
    */
   static final double P1(char from, char to, node n, int r) {
      // Apply the appropriate substitution model.
      switch(param.NSModel) {
         // JC uses one value for staying the same and one for any change.
         case 0: // JC
            if (from == to) {
               return n.JCa[r];
            }
            else {
               return n.JCb[r];
            }
         case 1: // F81; an unknown target base falls through to K2P
            // F81 depends only on the target base: the a array when the base stays, the b array
            // when another base changes into it; for example, C to A reads F81Ab.
            switch(to) {
               case 'A':
                  if (from == 'A') {
                     return n.F81Aa[r];
                  }
                  else {
                     return n.F81Ab[r];
                  }
               case 'C':
                  if (from == 'C') {
                     return n.F81Ca[r];
                  }
                  else {
                     return n.F81Cb[r];
                  }
               case 'G':
                  if (from == 'G') {
                     return n.F81Ga[r];
                  }
                  else {
                     return n.F81Gb[r];
                  }
               case 'T':
                  if (from == 'T') {
                     return n.F81Ta[r];
                  }
                  else {
                     return n.F81Tb[r];
                  }
         }       
         case 2: // K2P
            // K2P separates transitions (A with G, C with T), which read K2Pb, from transversions
            // such as A to C, which read K2Pc.
            if (from == to) {
               return n.K2Pa[r];
            }
            else if ((from == 'A' && to == 'G') || (from == 'G' && to == 'A') || (from == 'C' && to == 'T') || (from == 'T' && to == 'C')) {
               return n.K2Pb[r];
            }
            else {
               return n.K2Pc[r];
            }
         case 3: // HKY85
            // HKY85 is keyed on the target base: a for no change, b for its transition partner (G
            // into A, T into C, and so on) and c for a transversion; for example, C into A reads
            // HKY85Ac.
            switch(to) {
               case 'A':
                  if (from == 'A') {
                     return n.HKY85Aa[r];
                  }
                  else if (from == 'G') {
                     return n.HKY85Ab[r];
                  }
                  else {
                     return n.HKY85Ac[r];
                  }
               case 'C':
                  if (from == 'C') {
                     return n.HKY85Ca[r];
                  }
                  else if (from == 'T') {
                     return n.HKY85Cb[r];
                  }
                  else {
                     return n.HKY85Cc[r];
                  }
               case 'G':
                  if (from == 'G') {
                     return n.HKY85Ga[r];
                  }
                  else if (from == 'A') {
                     return n.HKY85Gb[r];
                  }
                  else {
                     return n.HKY85Gc[r];
                  }
               case 'T':
                  if (from == 'T') {
                     return n.HKY85Ta[r];
                  }
                  else if (from == 'C') {
                     return n.HKY85Tb[r];
                  }
                  else {
                     return n.HKY85Tc[r];
                  }
         }
        // Any model number outside 0 to 3 returns -1.
        default:
           return -1.;
      }       
   }
   
   // variants of the lnL calculation for large trees that replace
   // non-positive site likelihoods (underflow) by Double.MIN_VALUE
   static final double calclnLCheck(tree t) {
      int i;
      pA = param.pA; 
      pT = param.pT; 
      pC = param.pC; 
      pG = param.pG;
      rt = t.root;
      lnL = 0.;
      if (param.ratchet != true) {
         // Keeps the same order as calclnL: pattern 0 goes through calcSiteCheck so that flagged
         // nodes are rebuilt before quickSiteCheck reads the cached arrays.
         lnL += seqs.patsN[0] * Math.log(calcSiteCheck(0));
         if (rt.dn1.ext == false && rt.dn2.ext == false && rt.dn3.ext == false) {
            for (i=1; i < seqs.Npats; ++i) {
               lnL += seqs.patsN[i] * Math.log(quickSiteCheck(i));
            }
         }
         else {
            for (i=1; i < seqs.Npats; ++i) {
               lnL += seqs.patsN[i] * Math.log(calcSiteCheck(i));
            }
         }
      }
      else {
         for (i=0; i < seqs.Npats; ++i) {
            lnL += seqs.patsN[i] * Math.log(calcSiteCheck(i)) * ratchet.weight[i];
         }
      }
      return lnL;
   }
   /**
    * Checked version of calcSite that takes pattern currS's rate category from rate.catp. A sum of
    * zero or less, as when tiny products underflow, becomes Double.MIN_VALUE, so Math.log gives
    * about -744.4 instead of negative infinity.
    */
   static final double calcSiteCheck(int currS) {
      check0 = pA * calcBranchA(rt.dn1,currS,rate.catp[currS]) * 
                    calcBranchA(rt.dn2,currS,rate.catp[currS]) * 
                    calcBranchA(rt.dn3,currS,rate.catp[currS]) + 
               pT * calcBranchT(rt.dn1,currS,rate.catp[currS]) * 
                    calcBranchT(rt.dn2,currS,rate.catp[currS]) * 
                    calcBranchT(rt.dn3,currS,rate.catp[currS]) + 
               pC * calcBranchC(rt.dn1,currS,rate.catp[currS]) * 
                    calcBranchC(rt.dn2,currS,rate.catp[currS]) * 
                    calcBranchC(rt.dn3,currS,rate.catp[currS]) + 
               pG * calcBranchG(rt.dn1,currS,rate.catp[currS]) * 
                    calcBranchG(rt.dn2,currS,rate.catp[currS]) * 
                    calcBranchG(rt.dn3,currS,rate.catp[currS]);
      // For example, if every product rounds to 0.0, the floor keeps the pattern's contribution at
      // patsN times about -744.4 rather than letting the whole total become negative infinity.
      if (check0 > 0) {
         return check0;
      }
      else
         return Double.MIN_VALUE;                       
   }
   /**
    * Checked version of quickSite with the same floor; it has the same precondition that all root
    * children are internal with refreshed arrays.
    */
   static final double quickSiteCheck(int currS) {
      check0 = pA * rt.dn1.LA[currS] * rt.dn2.LA[currS] * rt.dn3.LA[currS] +
               pT * rt.dn1.LT[currS] * rt.dn2.LT[currS] * rt.dn3.LT[currS] +
               pC * rt.dn1.LC[currS] * rt.dn2.LC[currS] * rt.dn3.LC[currS] + 
               pG * rt.dn1.LG[currS] * rt.dn2.LG[currS] * rt.dn3.LG[currS];
      if (check0 > 0) { 
         return check0;
      }
      else
         return Double.MIN_VALUE;                       
   }
}
