package gga;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

//
//      Reads a lisp format string and returns a tree struc.
//		Does not assume the user is passing it the same tree as is
//		currently stored. It does look up the node numbers assigned
//		to the taxa names, however.
//


class lisp {

	static String lisp;        // Full string of the current lisp string.
	static String lString;     // String of current root's left branch.
	static String rString;     // String of current root's right branch.
	static int rBound;         // The right parentheses immediately before the root's label.
	static int lBound;         // The position just after the matching left parenthesis.
	static int rColon;         // The colon after the right node's node number.
	static int lColon;         // The colon after the left node's node number.
	static int aColon;         // The colon after the parent node's node number.

	static int C;			// Position in lisp. string of the comma dividing l/r branches.
	//Variables for holding current tree and
	// three distal nodes and proximal node
	static int L;
	static int R;
	static int A;
	static int N;

	static double Lt;
	static double Rt;

	static int Ntaxa=0;
	static String [] names;


	// Main entry to lisp class

	static boolean doAll() {
		// Steps run in order, and && stops at the first one that fails. Taxon labels must become
		// integer indices before parseLisp reads them as numbers.
		gLoadTree.t = new tree();
		Ntaxa=param.S;
		return  (readLisp() &&
				getTaxaNames() &&
				readyTree(gLoadTree.t) &&
				parseLisp(gLoadTree.t) &&
				initTree(gLoadTree.t));
	}

	//      Reads in the lisp string and finds the actual lisp info.

	static boolean readLisp() {
		int currChar=0;
		lisp="";
		String s="";

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(param.lispFileName))))) {

			//read in the lines of the tree section and parse out the lisp.
			do {
				// Lines shorter than 20 characters or not starting with "tree" are skipped.
				// Reaching end of file first is an error.
				s = br.readLine();
				if (s==null) {
					gLog.logT.append("Error in tree file!.\n");

					System.out.println("IO ERROR");

					return false;
				}
				s=s.trim();
			}
			while (s.length()<20||(!s.substring(0,4).equalsIgnoreCase("tree")));
		}

		catch (IOException ioe) {
			gLog.logT.append("Error in tree file!.\n");

			System.out.println("IO ERROR");

			return false;
		}
		do {
			currChar++;
			if (currChar>=s.length()) {
				gLog.logT.append("Error in tree file!.\n");

				System.out.println("IO ERROR");

				return false;
			}
		}
		while (s.charAt(currChar)!='(');
		// The kept string begins at the first '(' of the tree line.
		lisp=s.substring(currChar);
		return true;
	}

	//      Gets the node names included in the lisp string (generally user assigned node numbers)
	// and replaces them with node numbers that relate to the taxa names in the NEXUS block.

	static boolean getTaxaNames() {
		names = new String[Ntaxa];
		int currName=0;
		int index;
		// Scanning starts at 1 because position 0 is the opening '('. The string must end in ';'.
		for (int i=1;lisp.charAt(i)!=';';i++) {
			// A ':' not preceded by ')' ends a taxon label. A ':' after ')' ends an internal
			// group's length.
			if (lisp.charAt(i)==':'&&lisp.charAt(i-1)!=')') {
				int rightBound=i;
				while ((lisp.charAt(i)!=',')&&(lisp.charAt(i)!='('))
					i--;
				int leftBound=i+1;
				// At most param.S labels fit in names.
				names[currName]=lisp.substring(leftBound,rightBound);
				index=getSeqIndex(names[currName]);
				if (index<0) {
					gLog.logT.append("Taxa name "+names[currName]+" found in tree file not present in current sequence file.\n");

					System.out.println("IO ERROR");

					return false;
				}

				// The label is replaced by its sequence index. For example, "(human:0.1," with
				// human at index 3 becomes "(3:0.1,".
				lisp=lisp.substring(0,leftBound)+
						index+
						lisp.substring(rightBound);
				currName++;
				i=leftBound+String.valueOf(index).length();
			}
		}


		return true;
	}

	//      Return the index of a taxa name from the NEXUS sequence block.

	static int getSeqIndex(String name) {
		for (int i=0;i<param.S;i++)
			if (param.names[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	//      Create the tree object out of the lisp string.

	static boolean readyTree(tree t) {

		t.nodes=new node [t.rt+1];
		t.root=t.nodes[t.rt];
		// Tips take slots 0 to Ntaxa-1, so a tip's slot equals its sequence index.
		for (int i=0;i<Ntaxa;i++) {
			t.nodes[i]=new node();
			t.nodes[i].t=t;
			t.nodes[i].ext=true;
		}

		return true;
	}

	//      Main lisp recursive algorithm. Joins the innermost pair of nodes
	// under a new internal node and recurses until the basal trichotomy is reached.

	static boolean parseLisp(tree t) {

		// The first empty slot becomes the internal node created in this pass.
		for (int i=0;i<(t.rt+3);i++) {
			if (t.nodes[i]==null) {
				A=i;
				t.nodes[A]=new node();
				t.nodes[A].t=t;
				break;
			}
		}

		//find the location of the right side of the today's root. This
		// provides us with the two outermost taxa or node numbers.

		for (int i=0;i<lisp.length();i++)
			if (lisp.charAt(i)==')') {
				rBound=i;
				aColon=rBound+1;
				break;
			}

		//move near-to-far, until we find the left side of root.

		for (int i=rBound;i>=0;i--)
			if (lisp.charAt(i)=='(') {
				lBound=i+1;
				break;
			}

		// First colon: end of the left node's number.

		for (int i=lBound;i<rBound;i++)
			if (lisp.charAt(i)==':') {
				lColon=i;
				break;
			}

		// Next colon: end of the right node's number.

		for (int i=lBound;i<rBound;i++)
			if (lisp.charAt(i)==':'&&(i!=lColon)) {
				rColon=i;
				break;
			}

		//get the comma midway through the current root.

		C=-1;
		for (int i=lBound;i<rBound;i++) {
			if (lisp.charAt(i)=='(') break;

			if (lisp.charAt(i)==',') {
				if (C<0) {
					C=i;
				}
				else {
					boolean polytomy=false;
					int oldrBound=rBound;
					// A group followed directly by ';' is the basal trichotomy and finishes the
					// tree.
					if (lisp.charAt(rBound+1)==';')	polytomy=true;
					rBound=i;

					// A number that fails to parse leaves the field holding its value from the
					// previous pass.
					try {R=Integer.parseInt(lisp.substring(C+1,rColon));
					}catch (Exception e) {}
					try {L=Integer.parseInt(lisp.substring(lBound,lColon));
					}catch (Exception e) {}
					try {Lt=Double.parseDouble(lisp.substring(lColon+1,C));
					}catch (Exception e) {}
					try {Rt=Double.parseDouble(lisp.substring(rColon+1,rBound));
					}catch (Exception e) {}

					if (polytomy) {

						int M=-1;
						int mColon=-1;
						double Mt=-1;
						// The third member's length runs from the last ':' to the group's ')'.
						for (int x=lisp.length()-1;x>0;x--) {
							if (lisp.charAt(x)==':') {
								mColon=x;
								break;
							}
						}
						try {M=Integer.parseInt(lisp.substring(rBound+1,mColon));
						}catch (Exception e) {}
						try {Mt=Double.parseDouble(lisp.substring(mColon+1,oldrBound));
						}catch (Exception e) {}

						t.nodes[L].a=A;
						t.nodes[R].a=A;
						t.nodes[M].a=A;
						t.nodes[A].d1=L;
						t.nodes[A].d2=R;
						t.nodes[A].d3=M;
						t.nodes[L].bl=Lt;
						t.nodes[R].bl=Rt;
						t.nodes[M].bl=Mt;

						t.updatePrecalc(t.nodes[L]);
						t.updatePrecalc(t.nodes[R]);
						t.updatePrecalc(t.nodes[M]);

						// Only the trichotomy ends the recursion. Every other pass joins one pair
						// and recurses.
						return true;
					}

					t.nodes[L].a=A;
					t.nodes[R].a=A;
					t.nodes[A].d1=L;
					t.nodes[A].d2=R;
					t.nodes[L].bl=Lt;
					t.nodes[R].bl=Rt;



					t.updatePrecalc(t.nodes[L]);
					t.updatePrecalc(t.nodes[R]);
					// The first two members of a three-member group become A with length 0.0. The
					// third member stays in the group.
					lisp=lisp.substring(0,lBound)+
							A+
							":0.0"+
							lisp.substring(rBound);
					return parseLisp(t);

				}

			}
		}
		try {R=Integer.parseInt(lisp.substring(C+1,rColon));
		}catch (Exception e) {}
		try {L=Integer.parseInt(lisp.substring(lBound,lColon));
		}catch (Exception e) {}
		try {Lt=Double.parseDouble(lisp.substring(lColon+1,C));
		}catch (Exception e) {}
		try {Rt=Double.parseDouble(lisp.substring(rColon+1,rBound));
		}catch (Exception e) {}


		//Connect three the location of the two bounding taxa or nodes
		//and the single new internal node.

		t.nodes[L].a=A;
		t.nodes[R].a=A;
		t.nodes[A].d1=L;
		t.nodes[A].d2=R;
		t.nodes[L].bl=Lt;
		t.nodes[R].bl=Rt;



		t.updatePrecalc(t.nodes[L]);
		t.updatePrecalc(t.nodes[R]);


		//Strip out added node and add its number similar to a tip.

		lisp=lisp.substring(0,lBound-1)+
				A+
				lisp.substring(rBound+1);
		return parseLisp(t);


	}



	static boolean initTree(tree t) {
		// Only internal nodes below rt get per-pattern likelihood arrays.
		for (int n=t.extNodes;n<t.rt;n++) {
			t.nodes[n].LA=new double[seqs.Npats];
			t.nodes[n].LT=new double[seqs.Npats];
			t.nodes[n].LC=new double[seqs.Npats];
			t.nodes[n].LG=new double[seqs.Npats];
			t.nodes[n].B=true;

		}
		t.recenter2(t);
		return true;
	}

}
