package math.expr;

import tokens.ParsedToken;

/**
 * Argument element; every constructor passes element type code 101 to Element2 and ends with state
 * 1.
 */
public class Argument extends Element2 {

	/**
	 * Argument name
	 */
	private String name;
	
	/**
	 * Argument value
	 */
	double value;
	
	/**
	 * 1 = pure value
	 * 2 = formula <br>
	 */
	int type2;

	/**
	 * Argument state
	 */
	private int state;

	/**
	 * Argument description
	 */
	private String description;
	
	/**
	 * Expression
	 */
	Expression expression;
	
	/**
	 * Argument built from the first parameter of a function definition
	 */
	protected Argument linked;
	
	/**
	 * Creates new argument by providing definition string
	 * <ul>
	 * <li> pure x = 10 definition</li>
	 * <li> formula x = 10-2 definition</li>
	 * <li> function definition f(x, y, z) = 10-2*x+(y+z^2)</li>
	 * </ul>
	 * @param argumentDefinitionString Argument definition string
	 * @param parameters Parameters
	 */
	public Argument(final String argumentDefinitionString, final Element2... parameters) {
		super(101);

		// A bare identifier starts with a letter or underscore, then letters, digits or
		// underscores. Its value stays NaN until set.
		if (ParserUtils.matches(argumentDefinitionString, "([a-zA-Z_])+([a-zA-Z0-9_])*")) {
			//Variable name only - 'x'
			this.name = argumentDefinitionString;

			this.value = Double.NaN;

			this.type2 = 1;

			this.expression = new Expression(parameters);

		} else if (ParserUtils.matches(argumentDefinitionString, "(\\s)*([a-zA-Z_])+([a-zA-Z0-9_])*(\\s)*=(\\s)*(.)+(\\s)*")) {
			//Pure or formula definition 'x = EXPRESSION_STRING'
			DefinitionParser p = new DefinitionParser(argumentDefinitionString);     

			// The first token of the text before '=' is taken as the argument name.
			this.name = ((ParsedToken) p.tokens.get(0)).text;

			Expression e = new Expression(p.body);			

			double result = e.calculate();

			if ( (e.isSyntaxValid()) && (!Double.isNaN(result)) ) {
				this.expression = new Expression();
				this.value = result;
				this.type2 = 1;
			} else {
				// The expression is kept and getValue recalculates it on every call (type 2).
				this.expression = e;
				this.setParameters(parameters);
				this.type2 = 2; 
			}
		} else if (ParserUtils.matches(argumentDefinitionString,
				"(\\s)*([a-zA-Z_])+([a-zA-Z0-9_])*(\\s)*(\\s)*\\(((\\s)*([a-zA-Z_])+([a-zA-Z0-9_])*(\\s)*,(\\s)*)*(\\s)*([a-zA-Z_])+([a-zA-Z0-9_])*(\\s)*\\)(\\s)*=(\\s)*(.)+(\\s)*")) {
			//Function definition - 'f(x, y, z) = EXPRESSION_STRING'
			DefinitionParser p = new DefinitionParser(argumentDefinitionString);    
			this.name = ((ParsedToken) p.tokens.get(0)).text;
			this.expression = new Expression(p.body, parameters);
			this.expression.setHeader(p.name);
			this.value = Double.NaN;
			this.type2 = 2;
			// Token 2 follows the function name and the opening parenthesis, so it names the first
			// parameter.
			this.linked = new Argument(((ParsedToken) p.tokens.get(2)).text);
		} else {
			this.value = Double.NaN;
			this.type2 = 1;
			this.expression = new Expression();
			// Name stays null on this path; the syntax status carries the error message.
			expression.setSyntaxStatus(false, "[" + argumentDefinitionString + "] Invalid argument definition (patterns: 'x', 'x=5', 'x=5+3/2', 'x=2*y').");
		}		
		this.state = 1;
		// Every constructor path marks the expression modified before returning.
		refresh();
		this.description = "";
	}
	
	/**
	 * Creates new argument with specified name and value
	 * @param name Name of the Argument
	 * @param value Value of the Argument
	 */
	public Argument(final String name, double value) {
		super(101);
		this.expression = new Expression();
		// Uses the same identifier pattern as the single-name constructor. On a mismatch, name and
		// type2 are left unset (null and 0) and value is NaN.
		if (!ParserUtils.matches(name, "([a-zA-Z_])+([a-zA-Z0-9_])*")) {
			this.value = Double.NaN;
			expression.setSyntaxStatus(false, "["+name+"] Invalid argument name, pattern not match: ([a-zA-Z_])+([a-zA-Z0-9_])*");
		} else {
			this.name = new String(name);
			this.value = value;
			this.type2 = 1;
		}
		this.state = 1;
		refresh();
		this.description = "";
	}

	public void setParameters(Element2... parameters) {
		expression.addElements(parameters);
	}

	/**
	 * Links the given expression to this argument's expression
	 * @param e Expression to link
	 */
	void setExpression(Expression e) {
		expression.linkExpression(e);
	}
	
	/**
	 * Creates a copy of this argument
	 * @return Copied argument
	 */
	@Override
	public Argument clone() {
		// Expression and linked are assigned by reference, so the clone shares them with the
		// original. The expression built by this constructor is dropped.
		Argument clonedArgument = new Argument(this.name);
		clonedArgument.expression = this.expression;
		clonedArgument.type2 = this.type2;
		clonedArgument.state = this.state;
		clonedArgument.value = this.value;
		clonedArgument.description = this.description;
		clonedArgument.linked = this.linked;
		return clonedArgument;
	}	
	
	/**
	 * Argument state
	 * @return Argument state
	 */
	public int getState() {
		return this.state;
	}
		
	/**
	 * Argument name
	 * @return Name of the Argument
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Argument type
	 * @return Type of the Argument - 1 (pure value) or 2 (formula)
	 */
	public int getType2() {
		return this.type2;
	}
	
	/**
	 * Argument value
	 * @return Value of the Argument
	 */
	public double getValue() {			
		if (this.state == 2) {
			return (Double) null;
		} else {
			// Type 1 returns the stored value; any other type recalculates the expression each
			// time.
			if (this.type2 == 1) {
				return this.value;
			} else {
				return this.expression.calculate();
			}
		}
	}
	
	/**
	 * Argument description
	 * @return Description of the Argument
	 */
	public String getDescription() {
		return this.description;
	}
	
	public boolean isDefined() {
		return this.expression.isDefined();
	}
	
	public void setValue(double value) {
		// Setting a value turns a formula into a pure value and clears its expression string.
		if (this.type2 == 2) {
			this.type2 = 1;
			this.expression.setExpressionString("");
		}
		this.state = 1;
		this.value = value;
	}
	
	public void refresh() {
		this.expression.markModified();
	}

	public void reset() {
		this.expression.reset();
	}


}
