package gga;

/*
 *
 * Mini-nodes,
 * a part of the MINimal tree classes.
 * These give a highly simplified user tree object
 * built from the tree structure used in calculating scores.
 *
 */

class minNode {
	/**
	 * Holds the source node's index in tree.nodes.
	 */
	int n;
	minNode a;
	minNode d1;
	minNode d2;
	minNode d3;
	double bl;
	boolean con;
	int x;
	int y;
	String name;


}
