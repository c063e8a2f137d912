/*
 * A ViewPager whose swiping is controlled by a single flag. While the flag is false, both touch
 * methods return false without reaching the ViewPager, so the current page stays put until
 * setPagingEnabled(true) is called.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the logbook tabs. Swiping between pages can be turned off while a page is being
 * edited.
 */
public class LogbookViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public LogbookViewPager(Context context) {
        super(context);
    }

    public LogbookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so when paging is off the parent never sees the event and child
        // views keep the gesture.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
