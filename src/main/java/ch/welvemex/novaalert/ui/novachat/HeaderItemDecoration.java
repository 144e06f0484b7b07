/*
 * Draws a sticky header on top of a RecyclerView for the group that the first visible row belongs
 * to. A StickyHeaderInterface supplies the header layout, its data binding and the grouping. The
 * header is hidden by default: a touch held at least the tap timeout shows it, and a background
 * loop hides it again once two seconds pass without such a touch. While the header is shown, an
 * item touch listener takes touches over the header area. hideHeader and lastScrollTime are shared
 * between the UI thread and that loop, which is why they are volatile.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration
{
    private static final Logger log = LoggerFactory.getLogger(HeaderItemDecoration.class);
    private StickyHeaderInterface mListener;
    /**
     * Header height measured on the last draw; the touch interceptor uses it as the header's
     * bottom edge.
     */
    private int mStickyHeaderHeight;
    /**
     * Starts true, so no header is drawn until a long enough touch. The touch listener sets it
     * false, and the hide loop sets it back to true on the UI thread.
     */
    volatile boolean hideHeader = true;
    private long startClickTime;
    /**
     * Time of the last touch release that showed the header; the hide loop reads it.
     */
    private volatile long lastScrollTime;

    public HeaderItemDecoration(RecyclerView recyclerView, StickyHeaderInterface headerInterface, Activity activity)
    {
        mListener = headerInterface;
        // Measures each gesture from down to up; any gesture lasting at least the tap timeout,
        // such as a drag, counts as a scroll and shows the header. Returning false leaves the
        // event to the RecyclerView's normal scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    startClickTime = System.currentTimeMillis();
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    long now = System.currentTimeMillis();
                    long clickDuration = now - startClickTime;
                    if(clickDuration >= ViewConfiguration.getTapTimeout())
                    {
                        hideHeader = false;
                        lastScrollTime = now;
                    }
                }
                return false;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
            {
                // While the header is shown, touches within the last measured header height are
                // claimed by the list, so they do not reach the row beneath.
                return !hideHeader && motionEvent.getY() <= mStickyHeaderHeight;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
            {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b)
            {

            }
        });

        // Runs until the activity is destroyed, waking every 2000 ms. Hiding happens on the UI
        // thread, and invalidate forces a redraw in which onDrawOver returns early. Example: with
        // a release at 10000 ms and wake-ups at 11500 and 13500 ms, the first check keeps the
        // header (12000 > 11500) and the second hides it, so the header goes away 2 to 4 seconds
        // after the last release.
        Threading.executeAsync("check header", new Runnable()
        {
            @Override
            public void run()
            {
                while (activity.isDestroyed() == false)
                {
                    try
                    {
                        Thread.sleep(2000);
                        if(hideHeader == false)
                        {
                            long timeOfCheck = System.currentTimeMillis();
                            if(lastScrollTime + 2000 <= timeOfCheck)
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        hideHeader = true;
                                        recyclerView.invalidate();
                                    }
                                });
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        log.error("Error while checking the chat header" + e.getMessage(), e);
                    }
                }
            }
        });
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDrawOver(c, parent, state);

        if (hideHeader)
        {
            return;
        }

        // The first laid-out child is treated as the row at the top of the list.
        View topChild = parent.getChildAt(0);
        if (topChild == null)
        {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION)
        {
            return;
        }

        int headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        // Groups marked as being from today get no sticky header.
        if (mListener.isMessageFromToday(headerPosition))
        {
            return;
        }

        // A new header view is inflated and bound on every draw pass, then measured so that it has
        // a size before drawing.
        View currentHeader = getHeaderViewForItem(topChildPosition, parent, headerPosition);

        fixLayoutSize(parent, currentHeader);

        // Finds the row under the header's bottom edge; if that row is itself a header, the sticky
        // header is pushed up instead of being drawn at the top.
        View childInContact = getChildInContact(parent, currentHeader.getBottom());

        if (childInContact == null)
        {
            return;
        }

        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact)))
        {
            moveHeader(c, currentHeader, childInContact);
            return;
        }

        drawHeader(c, currentHeader);

    }

    private View getHeaderViewForItem(int itemPosition, RecyclerView parent, int headerPosition)
    {
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    /**
     * Draws at the list's top left; translating by zero leaves the canvas where it is.
     */
    private void drawHeader(Canvas c, View header)
    {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader)
    {
        c.save();
        // Offsets the header so its bottom meets the next header's top. Example: a next-header top
        // of 30 and a height of 48 give -18, so 18 pixels slide off the top.
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    /**
     * Returns the first child whose vertical span contains contactPoint, with the top inclusive
     * and the bottom exclusive, or null if there is none. Example: with contactPoint 48, a child
     * spanning 40 to 100 matches and one spanning 0 to 48 does not.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint)
    {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint)
            {
                if (child.getTop() <= contactPoint)
                {
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * The header is never attached to the list, so it is measured and laid out by hand. Its width
     * is exactly the list's width minus horizontal padding, within its layout params; its height
     * is whatever it asks for. The result is laid out at the origin.
     */
    private void fixLayoutSize(ViewGroup parent, View view)
    {

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        mStickyHeaderHeight = view.getMeasuredHeight();
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight);
    }

    /**
     * Callbacks the host provides: map an item to its header position, tell whether a position is
     * a header or belongs to today, and supply and bind the header layout.
     */
    public interface StickyHeaderInterface
    {
        boolean isMessageFromToday(int headerPosition);

        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
