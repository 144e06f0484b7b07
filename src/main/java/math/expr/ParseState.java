/*
 * Plain mutable record: start, end, depth, count and a closed flag.
 */
package math.expr;

class ParseState {

	int start;
	int end;
	int depth;
	boolean closed;
	int count;
	
}
