package math.expr;

import java.util.List;

class LoopArguments {

	/**
	 * First route list content argument
	 */
	RouteListContent startArg;
	/**
	 * Second route list content argument
	 */
	RouteListContent endArg;
	/**
	 * Third route list content argument
	 */
	RouteListContent stepArg;
	/**
	 * Fourth route list content argument
	 */
	RouteListContent bodyArg;
	/**
	 * Fifth route list content argument
	 */
	RouteListContent extraArg;
	/**
	 * Flag: fifth argument occurrence
	 */
	boolean hasExtra;
	/**
	 * First argument expression
	 */
	Expression startExpression;
	/**
	 * Second argument expression
	 */
	Expression endExpression;
	/**
	 * Third argument expression
	 */
	Expression stepExpression;
	/**
	 * Fourth argument expression
	 */
	Expression bodyExpression;
	/**
	 * First argument value
	 */
	double startValue;
	/**
	 * Second argument value
	 */
	double endValue;
	/**
	 * Third argument value
	 */
	double stepValue;

	/**
	 * Needs at least four entries, read in order as start, end, step and body. A fifth becomes
	 * extraArg. Fewer than four throws IndexOutOfBoundsException, and entries past the fifth are
	 * ignored. Expressions and values are not filled here.
	 */
	LoopArguments(List arguments) {
		startArg = (RouteListContent) arguments.get(0);
		endArg = (RouteListContent) arguments.get(1);
		stepArg = (RouteListContent) arguments.get(2);
		bodyArg = (RouteListContent) arguments.get(3);
		extraArg = null;
		hasExtra = false;
		if (arguments.size() == 5) {
			extraArg = (RouteListContent) arguments.get(4);
			hasExtra = true;
		}
	}
}
