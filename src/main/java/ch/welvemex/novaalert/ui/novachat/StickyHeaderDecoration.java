package ch.welvemex.novaalert.ui.novachat;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

/**
 * Logik um beliebigen View am oberen Bildschirmrand anzuheften.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
   private final static Logger2 LOG = LoggerFactory2.getLogger(StickyHeaderDecoration.class);

   /**
    * Adapter mit Funktionen um Header View am oberen Bildschirm anzuheften bereit stellt
    */
   public interface StickyHeaderAdapter
   {

      /**
       * Ist die View auf der zu besuchenden Position ein Header
       *
       * @param adapterPosition Zu prüfende View Position
       *
       * @return {@code true} wenn es sich um einen Header handelt
       */
      boolean isPinnedHeader(int adapterPosition);

      /**
       * Liefert die Position des Headers, zu welchem die aktuelle Position gehört
       * 
       * @param adapterPosition View Position
       * @return Position des Headers
       */
      int getHeaderPositionFor(int adapterPosition);

      /**
       * Handelt es sich bei der aktuellen Position um einen View der nicht angeheftet ist (normale View)
       *
       * @param headerPosition View Position
       *
       * @return {@code true} wenn es sich nicht um eine angeheftete View handelt
       */
      boolean isHeaderMissing(int headerPosition);

      /**
       * Liefert das Layout, aus welchem der Header erstellt wird
       *
       * @param headerPosition Position des Headers zu welchem der View angeheftet werden soll
       *
       * @return Layout Ressource des Headers
       */
      int getHeaderLayoutId(int headerPosition);

      /**
       * Binding des angeheften Headers
       *
       * @param header         View des Headers
       * @param headerPosition Position des View Headers
       */
      void bindHeader(View header, int headerPosition);
   }

   /**
    * When headerDrawEnabled is true, drawing returns early without a header. A long touch clears
    * the flag and the refresh loop sets it again.
    */
   private StickyHeaderAdapter headerAdapter;
   volatile boolean headerDrawEnabled = true;
   /**
    * Measured height from the last header draw; touches within it are intercepted while the header
    * is drawn.
    */
   private int headerHeight;
   private long lastDownTime;
   private volatile long lastUpTime;

   /**
    * Erstellung
    *
    * @param listView      Supportierter {@link RecyclerView}
    * @param headerAdapter Adapter welcher das Hosten von View Headers verwalten kann
    */
   public StickyHeaderDecoration(final RecyclerView listView, StickyHeaderAdapter headerAdapter, final Activity activity)
   {
      this.headerAdapter = headerAdapter;

      // A touch held at least the tap timeout, such as a drag, clears the flag and records the
      // release time. Returning false lets the list handle the event as usual.
      listView.setOnTouchListener(new View.OnTouchListener()
      {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent)
         {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
               lastDownTime = System.currentTimeMillis();
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
               long currentTime = System.currentTimeMillis();

               long diff = currentTime - lastDownTime;

               if (diff >= ViewConfiguration.getTapTimeout())
               {
                  headerDrawEnabled = false;
                  lastUpTime = currentTime;
               }
            }

            return false;
         }
      });

      listView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
      {
         @Override
         public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
         {
            // While the header is drawn, touches no lower than headerHeight are intercepted, and since
            // onTouchEvent is empty they go nowhere. Until the first header is measured, headerHeight is 0.
            return !headerDrawEnabled && e.getY() <= headerHeight;
         }

         @Override
         public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
         {

         }

         @Override
         public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
         {

         }
      });

      // The refresh loop runs until the activity is destroyed.
      AsyncRunner.runAsync("check header", new HeaderRefreshRunnable(this, activity, listView));
   }

   /**
    * Accessors for the refresh runnable in this package.
    */
   static long getLastUpTime(StickyHeaderDecoration decoration)
   {
      return decoration.lastUpTime;
   }

   static Logger2 getLogger()
   {
      return LOG;
   }

   /**
    * Draws the header of the group that the topmost visible item belongs to, but only while
    * headerDrawEnabled is false.
    */
   @Override
   public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
   {
      super.onDrawOver(c, parent, state);

      if (headerDrawEnabled)
      {
         return;
      }

      // Erhalte die erste View im aktuellen Viewport
      final View topChild = parent.getChildAt(0);
      if (topChild == null)
      {
         return;
      }

      // Erhalte Position der View auf welcher gerade angezeigt wird
      final int topChildPosition = parent.getChildAdapterPosition(topChild);
      // Children not bound to an adapter position get no header.
      if (topChildPosition == RecyclerView.NO_POSITION)
      {
         return;
      }

      final int headerPosition = headerAdapter.getHeaderPositionFor(topChildPosition);
      if (headerAdapter.isHeaderMissing(headerPosition))
      {
         return;
      }

      // Erstelle View Header
      final View currentHeader = createHeaderView(topChildPosition, parent, headerPosition);

      // Erstelle Measurement und Zuweisung
      measureAndLayoutHeader(parent, currentHeader);

      // Wo sollte der nächste Header angezeigt werden?
      int nextItemUnderBottom = currentHeader.getBottom();

      // Looks for the child that straddles the bottom edge of the header.
      final View nextChild = findChildUnder(parent, nextItemUnderBottom);
      if (nextChild == null)
      {
         return;
      }

      if (headerAdapter.isPinnedHeader(parent.getChildAdapterPosition(nextChild)))
      {
         // next view is a sticky header
         drawPushedHeader(c, currentHeader, nextChild);
      }
      else
      {
         drawChild(c, currentHeader);
      }

   }

   /**
    * Inflates and binds a new header on every draw pass; nothing is cached.
    */
   private View createHeaderView(int topChildPosition, RecyclerView parent, int headerPosition)
   {
      int layoutResId = headerAdapter.getHeaderLayoutId(headerPosition);

      View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
      headerAdapter.bindHeader(header, headerPosition);

      return header;
   }

   /**
    * Shifts the header up by the overlap with the next header. With a height of 48 and a next
    * child top of 30, the shift is -18.
    */
   private void drawPushedHeader(Canvas c, View currentHeader, View nextChild)
   {
      // If order to make next header's top be part of current header
      // When next header need to be pushed up, we translate a canvas
      c.save();
      c.translate(0, nextChild.getTop() - currentHeader.getHeight());
      currentHeader.draw(c);
      c.restore();
   }

   private void drawChild(Canvas c, View currentHeader)
   {
      // Translate canvas after marking position
      c.save();
      // Zero shift: the header sits at the top of the list.
      c.translate(0, 0);
      currentHeader.draw(c);
      c.restore();
   }

   /**
    * Returns the first child whose top is at or above itemBottom and whose bottom is below it.
    * Returns null when none matches.
    */
   private View findChildUnder(RecyclerView parent, int itemBottom)
   {
      View nextChild = null;
      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++)
      {
         final View child = parent.getChildAt(i);

         // Wenn sich die View unterhalb evtl. überschneidet dann verwenden
         if (child.getBottom() > itemBottom && child.getTop() <= itemBottom)
         {
            nextChild = child;
            break;
         }
      }
      return nextChild;
   }

   /**
    * The width is exactly the parent's width and the height is unspecified, so the header takes
    * its natural height. Layout at 0,0 pins it to the top left.
    */
   private void measureAndLayoutHeader(ViewGroup parent, View header)
   {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

      int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
      int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

      header.measure(childWidth, childHeight);
      headerHeight = header.getMeasuredHeight();
      header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
   }
}
