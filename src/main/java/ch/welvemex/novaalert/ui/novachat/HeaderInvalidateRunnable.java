/*
 * On the UI thread, sets headerDrawEnabled so onDrawOver stops drawing the pinned header, then
 * invalidates the list.
 */
package ch.welvemex.novaalert.ui.novachat;

class HeaderInvalidateRunnable implements Runnable
{

   final HeaderRefreshRunnable refresh;

   HeaderInvalidateRunnable(HeaderRefreshRunnable refresh)
   {
      this.refresh = refresh;
   }

   @Override
   public void run()
   {

      refresh.decoration.headerDrawEnabled = true;
      refresh.view.invalidate();
   }
}
