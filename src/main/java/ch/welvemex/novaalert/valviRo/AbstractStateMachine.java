/*
 * Runs a loop of ValviRoState handlers. doStatesSynchron enters the starting state, then keeps
 * asking the current handler's blocking method for the next state and moves there through
 * transferToState, until the state is EXIT. Subclasses must set currentState and fill the states
 * map; a state with no entry is served by NULL_HANDLER. Event methods called from other threads
 * (stop, panic buttons, cord alert, UI state) forward to whichever handler is current at that
 * moment. ensureRunning and ensureStopped poll the running flag in 100 ms waits and give up after
 * eleven rounds.
 */
package ch.welvemex.novaalert.valviRo;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.valviRo.states.ValviRoStateHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs ValviRoState handlers one after another on a single thread until a handler returns EXIT;
 * events from other threads go to the handler of the current state.
 */
public abstract class AbstractStateMachine
{
   private static final Logger log = LoggerFactory.getLogger(AbstractStateMachine.class);
   public interface StateChangeListener
   {
      /**
       * Called after the starting state is entered and after each transition that actually changes
       * the state.
       */
      void onEnteredState(ValviRoState state);
   }
   /**
    * Set by subclasses before the loop starts, then replaced by transferToState. Event methods
    * read it to choose a handler.
    */
   protected ValviRoState currentState;
   protected ValviRoState lastState;
   /**
    * True from the start of doStatesSynchron until it returns, including after an exception.
    * ensureRunning, ensureStopped and getCurrentUIState depend on it.
    */
   protected boolean running;
   protected StateChangeListener listener;
   protected Map<ValviRoState, ValviRoStateHandler> states = new HashMap<>();



   /**
    * Returns at once. running becomes true only once the new thread reaches doStatesSynchron,
    * which is why ensureRunning polls.
    */
   public void doStatesInBackground(){
      new Thread(new Runnable(){
         @Override
         public void run(){
            doStatesSynchron();
         }
      }).start();
}

   public void setOnStateChangeListener(StateChangeListener lis){
      listener = lis;
   }

   /**
    * @return true if the event should be consumed
    */
   public boolean consumeHarwareSOSButtonPress()
   {
      ValviRoStateHandler handler = getHandlerFor(currentState);
      if (handler != null)
      {
         // The current handler decides whether the SOS press is consumed. Without a handler the
         // press is not consumed.
         return handler.consumeHarwareSOSButtonPress();
      }
      return false;
   }


   /**
    * Updates lastState and currentState before calling doOnLeave on the old handler and doOnEnter
    * on the new one, so both callbacks already see the new currentState. Returns the previous
    * state. When nextState equals currentState it returns that state unchanged, and no callback or
    * listener runs.
    */
   protected ValviRoState transferToState(ValviRoState nextState){
      synchronized (transitionLock) {
         if (currentState == nextState) {
            log.info("No need to run anything, because we are already in " + nextState);
            return currentState;
         }

         log.info("Transfering from " + currentState + " to " + nextState + ". LastState was " + lastState);
         lastState = currentState;
         currentState = nextState;
         ValviRoStateHandler oldS = getHandlerFor(lastState);
         oldS.doOnLeave();
         ValviRoStateHandler newS = getHandlerFor(currentState);
         newS.doOnEnter();

         if(null != listener) listener.onEnteredState(currentState);
         return lastState;
      }
   }

   /**
    * Callers always get a handler for states missing from the map, for example while currentState
    * is still null, because the lookup falls back to NULL_HANDLER.
    */
   protected ValviRoStateHandler getHandlerFor(ValviRoState nextState){
      if (states.containsKey(nextState)) {
         return states.get(nextState);
      }
      return ValviRoStateHandler.NULL_HANDLER;
   }


   public boolean handlesPanicButtonEvents(){
      return getHandlerFor(currentState) != null && getHandlerFor(currentState).handlesPanicButtonEvents();
   }



   /**
    * Guards only transferToState. Event methods read currentState without it, so during a switch
    * they may reach the new handler before its doOnEnter has finished.
    */
   protected Object transitionLock = new Object();

   /**
    * Runs on the calling thread until EXIT. An exception from any handler or hook ends the loop,
    * is logged and skips onShutdown, but running is still reset to false.
    */
   public void doStatesSynchron(){
      running = true;

      try
      {
         log.debug("Starting StateMachine.");
         onStartup();
         ValviRoStateHandler startHandler = getHandlerFor(currentState);
         // The starting state is entered directly, not through transferToState, so no doOnLeave
         // runs and lastState stays unset.
         startHandler.doOnEnter();
         if(null != listener) listener.onEnteredState(currentState);
         while (currentState != ValviRoState.EXIT)
         {
            log.debug("Doing State " + currentState);
            // Blocks inside the handler until it returns the next state. Returning the same state
            // just runs its doStateBlocking again.
            ValviRoState nextState = getHandlerFor(currentState).doStateBlocking();
            transferToState(nextState);
         }
         // Runs after the EXIT handler's doOnEnter. doStateBlocking is never called for EXIT.
         onShutdown();
         log.debug("Exiting StateMachine.");
      }
      catch (Exception e)
      {
         log.error("Uxecpected Excveption in State-Machine", e);
      }
      running = false;
   }


   protected void onShutdown()
   {

   }

   /**
    * Runs before the starting handler is looked up, so a subclass can still set currentState and
    * fill states here.
    */
   protected void onStartup()
   {

   }

   protected boolean isRunning(){
      return running;
   }

   /**
    * Synchronized on this, as wait requires. The counter lets values 0 to 10 pass and breaks at
    * 11, so the method waits eleven times at 100 ms, about 1.1 s, before logging a timeout.
    */
   public synchronized void ensureRunning()
   {
      if( isRunning() ) return;

      doStatesInBackground();
      int counter = 0;
      while(! isRunning()){
         if( (counter++) > 10 ) {
            running = false;
            log.error("Timeout while starting the state machine");
            break;
         }
         try
         {
            wait(100);
         }
         catch (InterruptedException e)
         {
            log.error("Exception while waiting for start of the state machine", e);
         }
         log.debug("waiting for Start of State machine");
      }
   }

   /**
    * Sends the stop event on every round, because the current handler may change between rounds.
    * After eleven rounds running is forced to false whether or not the loop has ended.
    */
   public synchronized void ensureStopped()
   {
      if( ! isRunning() ) return;

      int counter = 0;
      while(isRunning() ){
         if( (counter++) > 10 ) {
            running = false;
            break;
         }
         eventStopStateMachine();
         try
         {
            wait(100);
         }
         catch (InterruptedException e)
         {
            log.error("Exception while waiting for Stop of the state machine", e);
         }
         log.debug("waiting for Stop of State machine");
      }
   }

   public void eventStopStateMachine(){
      // The base class sets no stop flag of its own. The loop ends only when the current handler
      // returns EXIT.
      getHandlerFor(currentState).eventStopStateMachine();
   }

   public void eventPanicButtonPressed(boolean isSoftwareButton)
   {
      ValviRoStateHandler handler = getHandlerFor(currentState);
      if(isSoftwareButton) handler.eventSoftwarePanicButtonPressed();
      else handler.eventHardwarePanicButtonPressed();
   }

   public void eventTriggerCordAlertAfterActiveCall(){
      getHandlerFor(currentState).eventTriggerCordAlertAfterActiveCall();
   }

   /**
    * Null whenever the loop is not running, both before startup and after shutdown, so callers
    * must handle null.
    */
   public UIState getCurrentUIState(){
      if( ! isRunning() ) return null;
      return getHandlerFor(currentState).getCurrentUIState();
   }
}
