/*
 * Runs on a background thread until the activity is destroyed, waking every 2000 ms. When the
 * pinned header is being drawn (headerDrawEnabled false) and the long touch release that turned it
 * on is at least 2000 ms old, it posts a HeaderInvalidateRunnable to the UI thread, which hides
 * the header again. Exceptions are logged and the loop continues.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

class HeaderRefreshRunnable implements Runnable
{

   final StickyHeaderDecoration decoration;
   final Activity activity;
   final RecyclerView view;

   HeaderRefreshRunnable(StickyHeaderDecoration decoration, Activity activity, RecyclerView view)
   {
      this.decoration = decoration;
      this.activity = activity;
      this.view = view;
   }

   @Override
   public void run()
   {
      while (!activity.isDestroyed())
      {
         try
         {
            Thread.sleep(2000);

            if (decoration.headerDrawEnabled)
            {
               continue;
            }

            final long now = System.currentTimeMillis();

            // Example: last release at 10000 and now 11500 gives 12000 > 11500, so the header
            // stays until a later pass.
            if (StickyHeaderDecoration.getLastUpTime(decoration) + 2000 > now)
            {
               continue;
            }

            activity.runOnUiThread(new HeaderInvalidateRunnable(this));
         }
         catch (Exception e)
         {
            StickyHeaderDecoration.getLogger().error("Error while checking the chat header" + e.getMessage(), e);
         }
      }
   }
}
