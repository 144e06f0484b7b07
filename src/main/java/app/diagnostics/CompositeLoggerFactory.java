/*
 * Combines two logger providers so every message goes to both. For each class the factory asks
 * both providers for a logger and wraps the pair in a CompositeLogger, whose level methods each
 * forward the same arguments to the first logger and then to the second.
 */
package app.diagnostics;

public class CompositeLoggerFactory implements LoggerFactory2.LoggerProvider {
	
	
	private LoggerFactory2.LoggerProvider first;
	private LoggerFactory2.LoggerProvider second;


	public CompositeLoggerFactory(LoggerFactory2.LoggerProvider first, LoggerFactory2.LoggerProvider second) {
		this.first = first;
		this.second = second;
	}

	/* (non-Javadoc)
	 * @see logging.LoggerFactory.LoggerProvider#getLogger(java.lang.Class)
	 */
	public Logger2 getLogger(Class clazz) {
		// A new wrapper is built on each call, so two calls for the same class give distinct
		// objects around what the two providers return.
		return new CompositeLogger(
			this.first.getLogger(clazz),
			this.second.getLogger(clazz)
		);
	}
	
	/**
	 * Fans each call out in a fixed order, first then second; if the first logger throws, the
	 * second is not called for that message.
	 */
	static class CompositeLogger implements Logger2 {
		private Logger2 first;
		private Logger2 second;


		public CompositeLogger(Logger2 first, Logger2 second) {
			this.first = first;
			this.second = second;
		}

		/** 
		 * @see logging.Logger#debug(java.lang.String, java.lang.Throwable)
		 */
		public void debug(String message, Throwable t) {
			// The same first-then-second order holds for all ten methods below, with and without a
			// Throwable.
			this.first.debug(message, t);
			this.second.debug(message, t);
			
		}

		/**
		 * @see logging.Logger#info(java.lang.String, java.lang.Throwable)
		 */
		public void info(String message, Throwable t) {
			this.first.info(message, t);
			this.second.info(message, t);
			
		}

		/**
		 * @see logging.Logger#warn(java.lang.String, java.lang.Throwable)
		 */
		public void warn(String message, Throwable t) {
			this.first.warn(message, t);
			this.second.warn(message, t);
			
		}

		/**
		 * @see logging.Logger#error(java.lang.String, java.lang.Throwable)
		 */
		public void error(String message, Throwable t) {
			this.first.error(message, t);
			this.second.error(message, t);
			
		}

		/**
		 * @see logging.Logger#fatal(java.lang.String, java.lang.Throwable)
		 */
		public void fatal(String message, Throwable t) {
			this.first.fatal(message, t);
			this.second.fatal(message, t);
			
		}

		/**
		 * @see logging.Logger#debug(java.lang.String)
		 */
		public void debug(String message) {
			this.first.debug(message);
			this.second.debug(message);
			
		}

		/**
		 * @see logging.Logger#info(java.lang.String)
		 */
		public void info(String message) {
			this.first.info(message);
			this.second.info(message);
			
		}

		/**
		 * @see logging.Logger#warn(java.lang.String)
		 */
		public void warn(String message) {
			this.first.warn(message);
			this.second.warn(message);
			
		}

		/**
		 * @see logging.Logger#error(java.lang.String)
		 */
		public void error(String message) {
			this.first.error(message);
			this.second.error(message);
			
		}

		/**
		 * @see logging.Logger#fatal(java.lang.String)
		 */
		public void fatal(String message) {
			this.first.fatal(message);
			this.second.fatal(message);
			
		}
		
		
		
	}

}
