/*
 * Reads an alignment file, first scanning it for the "ntax=" and "nchar=" values that size the
 * shared arrays, then reading S sequence lines of L characters each into seq while counting A, C,
 * G and T. Identical columns are then grouped into distinct site patterns with site counts, and
 * constant sites are marked. updatePatts later rebuilds the patterns over only the included
 * sequences and sites. All state is static and shared with param, tree, rate and the log and
 * progress widgets, and doAll fixes the call order: getParams, getSeqs, getPatterns, getInvar.
 */
package gga;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

class seqs
{

  /**
   * Npats is the number of distinct columns found; Ninvar is the number of columns where every
   * sequence has the same character.
   */
  static int Npats, Ninvar = 0;
  static double[] rates;
  static double fA, fT, fC, fG;
  /**
   * Raw counts of A, T, C and G over every sequence and site, filled by getSeqs and used only by
   * ReportFileStuff.
   */
  static int totA, totT, totC, totG;
  /**
   * patsN[j] ends as the number of sites showing pattern j, and seq2pat[i] is the pattern index of
   * site i.
   */
  static int[] patsN, seq2pat;
  
  // sequence array stuff
  static char[][] pats, seq; 
  static boolean[] invar;  
  static int nodeNumb = -1;
  
  
  /**
   * The && short-circuits, so getSeqs runs only after getParams has sized seq, and patterns are
   * built only when both succeed.
   */
  static boolean doAll()
  {
    gMain.prog.setString("Reading In Data Matrix...");
    gMain.prog.setValue(0);
    // Paints the bar directly, so the new text shows while this long call still holds the thread.
    gMain.prog.update(gMain.prog.getGraphics());
    if (getParams() && getSeqs())
    {
      getPatterns();
      getInvar();
      return true;
    }
    else
     return false;
 
  }
  
  /**
   * Each site is compared with every pattern found so far, one sequence at a time, so the cost
   * grows with L times Npats times S.
   */
  static void getPatterns()
  {
    boolean patFound;
    int i,j,s;
    
    gMain.prog.setString("Getting Data Patterns...");
    gMain.prog.setValue(0);
    gMain.prog.update(gMain.prog.getGraphics());
    
    Npats = 0;
    patFound = false;
    // Column-major: pats[s][j] is sequence s in pattern j, with L columns because there can be at
    // most one pattern per site.
    pats = new char[param.S][param.L];
    patsN = new int[param.L];
    seq2pat = new int[param.L];
    for (i=0;i<param.L;i++)   patsN[i] = 0;
    for (i=0;i<param.L;i++)
    {
   
      // Integer division shows progress only at multiples of ten percent; for L = 250, sites 25,
      // 50 and so on hit the check.
      if (100*i/param.L % 10 == 0)
      {
        gMain.prog.setValue(100*i/param.L);
        gMain.prog.update(gMain.prog.getGraphics());
      }
      for (j=0;j<Npats;j++)
      {
        patFound = true;
        for (s=0;s<param.S;s++)
        {
          if (pats[s][j] != seq[s][i])
          {
            patFound = false;
            break;
          }
        }
        if (patFound)
        {
          
          
          // Only repeat occurrences are counted here; the site that starts a pattern leaves its
          // count at zero.
          patsN[j]++;
          seq2pat[i] = j;
          break;
        }
      }
      // Npats is zero only at the first site, where patFound is still false, so that column always
      // starts pattern 0.
      if (!patFound) // start a new pattern
      {
        patFound = true;
        seq2pat[i] = Npats;
        for (j=0;j<param.S;j++)
          pats[j][Npats] = seq[j][i];
        Npats++;
      }
    }
    // Adds back the first occurrence, so the counts sum to L; for site columns X, Y, X the counts
    // are 2 and 1.
    for (i=0;i<Npats;i++)   patsN[i]++;

    rate.catp = new int[Npats];
    for (i=0;i<Npats;i++)
      rate.catp[i] = 1;
    rates = new double[2];
    rates[0] = 0.0;
    rates[1] = 1.0;
  }
  static boolean getSeqs()
  {
    int i, x, currChar;
    String s;
    
    totA = totT = totC = totG = 0;
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File( param.seqFileName )))))
    {
      for (i=0;i<param.S;i++)
      {
        if (i%5 == 0)
        {
          gMain.prog.setValue(100*(i)/param.S);
          gMain.prog.update(gMain.prog.getGraphics());
        }
        // Skips lines that, once trimmed, are shorter than L (blank lines included) or start with
        // '['.
        do{
          s = br.readLine();
          if (s == null) throw new EOFException();  // fewer sequence lines than ntax
          s = s.trim();
        }while ((s.length() < param.L) || (s.charAt(0) == '['));
        currChar = 0;
        // The name ends at the first space or tab, and only the first L characters after the
        // following spaces and tabs are kept.
        while(currChar < s.length() && !Character.isWhitespace(s.charAt(currChar)))
          currChar++;                              // goes past name
        // The name is everything before the first whitespace, so a name containing spaces splits
        // and the rest is read as sequence.
        param.names[i] = s.substring(0,currChar).trim();
        while(currChar < s.length() && Character.isWhitespace(s.charAt(currChar)))
          currChar++;
        if (s.length()-currChar < param.L)  // not enough info
        {
          gLog.logT.append("Error in input file (sequence "+ i + ")!.\n");
          return(false);
        }else{
          // Characters past the first L, such as a trailing ';', are dropped.
          s = s.substring(currChar,currChar+param.L);
        }
        for (x=0;x<param.L;x++)
        {
          // record nucleotide data
          switch (s.charAt(x))
          {
            // A space inside the L kept characters rejects the file, so a sequence split into
            // spaced blocks fails here.
            case ' ':
              gLog.logT.append("Error in input file (space encountered in sequence "+ i + ")!.\n");
               return (false);
            // Letters are folded to upper case; only A, C, G and T add to the totals, ambiguity
            // codes are kept, and anything else, such as '-' or 'N', becomes '?'.
            case 'a':
            case 'A':
              seq[i][x] = 'A';
              totA++;
              break;
            case 'C':
            case 'c':
              seq[i][x] = 'C';

              totC++;
              break;
            case 'g':
            case 'G':
              seq[i][x] = 'G';
  
              totG++;
              break;
            case 't':
            case 'T':
              seq[i][x] = 'T';

              totT++;
              break;
            case 'b':
            case 'B':
              seq[i][x] = 'B';
              break;
            case 'd':
            case 'D':
              seq[i][x] = 'D';
              break;
            case 'h':
            case 'H':
              seq[i][x] = 'H';
              break;
            case 'r':
            case 'R':
              seq[i][x] = 'R';
              break;
            case 'y':
            case 'Y':
              seq[i][x] = 'Y';
              break;
            case 'v':
            case 'V':
              seq[i][x] = 'V';
              break;
            case 'k':
            case 'K':
              seq[i][x] = 'K';
              break;
            case 'm':
            case 'M':
              seq[i][x] = 'M';
              break;
            case 's':
            case 'S':
              seq[i][x] = 'S';
              break;
            case 'w':
            case 'W':
              seq[i][x] = 'W';
              break;
            default:
              seq[i][x] = '?';
          }

        }  // end site loop
      }  // end seq loop

      return(true);
    }catch (IOException ioe){
      System.out.println("IO ERROR");
      return(false);
    }
  }
  static boolean getParams()
  {
    int i;
    char tempChar = 'X';
    String window = "xxxxx";
    String ntaxS =  "";
    String ncharS = "";
    String tempName = "";
   
    try (FileReader fr = new FileReader(param.seqFileName))
    {
      // A sliding window of the last 5 characters read, compared without case. The value after the
      // key ends at a space, tab, line end or ';'.
      while (!window.equalsIgnoreCase("ntax="))
      {
        // Drops the oldest character and appends the next, keeping the window five long; after
        // reading "NTAX=" it matches.
        window = window.substring(1);
        window += read(fr);
      }
    
      tempChar = read(fr);
      while (!Character.isWhitespace(tempChar) && (tempChar != ';'))
      {
        ntaxS += tempChar;
        tempChar = read(fr);
      }        
      // A space right after '=' leaves the string empty, so parseInt throws and the method returns
      // false.
      param.S = Integer.parseInt(ntaxS);
      
      // Integer floor of sqrt((S*S - 1) / 2); for S = 10 that is sqrt(49.5), giving 7.
      param.numbDCats = (int) Math.sqrt(((param.S*param.S) - 1)/2.0 );
      
      
      if (param.S < 10)
      {
        gLog.logT.append("Minimum of 10 Input Sequences Required.\n");
        return (false);
      }
      // The search continues from where the ntax value ended, so "nchar=" must come later in the
      // file.
      window = "xxxxxx";
      while (!window.equalsIgnoreCase("nchar="))
      {
        window = window.substring(1);
        window += read(fr);
      }
      tempChar = read(fr);
      while (!Character.isWhitespace(tempChar) && (tempChar != ';'))
      {
        ncharS += tempChar;
        tempChar = read(fr);
      }   
      param.L = Integer.parseInt(ncharS);
      
      param.names = new String[param.S];
      // seq is allocated here, which is why getSeqs can only run after this method succeeds.
      seq = new char[param.S][param.L];

      param.inclSeqs = new boolean[param.S];
      for (i=0;i<param.S;i++)
        param.inclSeqs[i] = true;
      param.inclSites = new boolean[param.L];
      for (i=0;i<param.L;i++)
        param.inclSites[i] = true;
      
      tree.extNodes = param.S;
      tree.intNodes = tree.extNodes - 2;
      // For S = 10 this gives 8 internal nodes and rt = 17.
      tree.rt = 2*tree.extNodes - 3;
    return(true);
    }catch (IOException | NumberFormatException e){
      System.out.println("IO ERROR");
      return(false);
    }
    
  }

  // One character of the file; the file ending before "ntax=", "nchar=" and their values are
  // read is an error.
  static char read(FileReader fr) throws IOException
  {
    int c = fr.read();
    if (c < 0) throw new EOFException();
    return (char) c;
  }

  /**
   * Same grouping as getPatterns, but only included sites are scanned and each pattern keeps only
   * the included sequences as rows.
   */
  static void updatePatts()
  {
    boolean patFound;
    int i,j,s, currSite, NSitesIncl, NSeqsIncl, currSeq;
  
    
    Npats = 0;
    currSite = currSeq = 0;
    NSitesIncl = getNumbSitesIncl(); 
    NSeqsIncl = getNumbSeqsIncl();
    // Frequencies are cleared, so getPatBaseFreqs must run again after any change of inclusion.
    fA = fT = fC = fG = 0;
    patFound = false;
    pats = new char[NSeqsIncl][NSitesIncl];
    patsN = new int[NSitesIncl];
    for (i=0;i<NSitesIncl;i++)   patsN[i] = 0;
    for (i=0;i<param.L;i++)
    {
      if (param.inclSites[i])
      {
        for (j=0;j<Npats;j++)
        {
          patFound = true;
          currSeq = 0;
          for (s=0;s<param.S;s++)
          {
            if ( param.inclSeqs[s] )
            {
              // currSeq is the row of sequence s among included ones; with inclSeqs {true, false,
              // true}, sequences 0 and 2 compare against rows 0 and 1.
              if (pats[currSeq][j]== seq[s][i])
              {
                currSeq++;
              } else {
                patFound = false;
                break;
              }
            }
          }
          if (patFound)
          {
            patsN[j]++;
            break;
          }
        }
        if (!patFound) // start a new pattern
        {
          currSeq = 0;
          for (s=0;s<param.S;s++)
          {
            if (param.inclSeqs[s])
            {
              pats[currSeq][Npats] = seq[s][i];
              currSeq++;
            }
          }
          patFound = true;
          Npats++;
        }
        currSite++;
 
      }
    }
    for (i=0;i<Npats;i++)   patsN[i]++;
 
    // Tree sizes follow the included sequence count, not param.S.
    tree.extNodes = getNumbSeqsIncl();
    tree.intNodes = tree.extNodes - 2;
    tree.rt = 2*tree.extNodes - 3;
  }

  static int getNumbSeqsIncl()
  {
    int i, count;
 
    count = 0;
    for (i=0;i<param.S;i++)
      if (param.inclSeqs[i])
        count++;
    return (count);
  }
  static int getNumbSitesIncl()
  {
    int i, count;
    
    count = 0;
    for (i=0;i<param.L;i++)
      if (param.inclSites[i])
        count++;
    return (count);
  }

  /**
   * Each character in a pattern is weighted by that pattern's site count; a pattern with A in 3
   * rows and a count of 4 adds 12 to a. Ambiguity codes and '?' are left out of the total.
   */
  static void getPatBaseFreqs()
  {
    int i,j, g, c, t, a, Nseqs;
    double total;
    
    Nseqs = getNumbSeqsIncl();
    
    total = 0.0;
    g = c = t = a = 0;
    for (i=0;i<Npats;i++)
    {
       for (j=0;j<Nseqs;j++)
        switch (pats[j][i])
        {
          case 'A':
            a += patsN[i];
            total += patsN[i];
            break;
          case 'T':
            t += patsN[i];
            total += patsN[i];
            break;
          case 'C':
            c += patsN[i];
            total += patsN[i];
            break;
          case 'G':
            g += patsN[i];
            total += patsN[i];
            break;
        }
    }
    fA = a / total;
    fT = t / total;
    fC = c / total;
    fG = g / total;
  }
  
  /**
   * Characters are compared literally, so 'A' against 'R' or '?' makes a site variable; Ninvar
   * starts at L and drops once per variable site.
   */
  static void getInvar()
  {
    // counts the number of invar sites.
    int x, i;
    char currNucl = 'X';
    
    // determine if site is constant
    Ninvar = param.L;
    
    invar = new boolean[param.L];
    for (x=0;x<param.L;x++)
    {
      invar[x] = true;
      for (i=0;i<param.S;i++)
      {
        // The first sequence's character is the reference the others must match.
        if (i==0)
          currNucl = seq[i][x];
        else {
          if (currNucl != seq[i][x])
          {
            invar[x] = false;
            Ninvar--;
            break;
          }
        }
      }
    }
  }
  /**
   * Frequencies come from the raw totals over all sites and are cut, not rounded, to four places:
   * totA = 1234 with a sum of 4000 prints 0.3085.
   */
  static void ReportFileStuff()
  {
    double sum;
    String report;
    
    report = new String ();
    report += ("\tNumb Seqs= \t"+ param.S + "\n");
    report += ("\tNumb Sites=\t" + param.L + "\n");
    report += ("\tNumb Pats=\t" + Npats + "\n");
    
    report += ("\tNumb Invar=\t" + Ninvar + "\n");
    sum = totA+totT+totC+totG;
    report += ("\tf(A)=      \t" + (int)(10000.0*totA/sum)/10000.0 + "\n");
    report += ("\tf(G)=      \t" + (int)(10000.0*totG/sum)/10000.0 + "\n");
    report += ("\tf(C)=      \t" + (int)(10000.0*totC/sum)/10000.0 + "\n");
    report += ("\tf(T)=      \t" + (int)(10000.0*totT/sum)/10000.0 + "\n");
    report += ("\n");
    gLog.logT.append(report);

  }
}
