package one.widebox.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A list row with a swipe menu. The first child is the row's content and takes the full width; the
 * other children are the menu, laid out beside the content (on its right when leftSwipe is true,
 * the default, else on its left) and shown by dragging the row sideways. A drag that passes 30%
 * of the menu width opens the menu, a shorter one snaps back; from an open row, a drag back of
 * more than 30% closes it. The open row is the view cache; a tap on its content, a tap on its menu
 * (after the menu item got it), a touch on another row, or smoothClose() closes it. Taps that do
 * not drag reach the children as in a plain ViewGroup. With swipe disabled the row is a plain
 * container.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * The share of the menu width a drag must pass. For a 200 px menu, a closed row opens after
     * more than 60 px, and an open row closes after a drag back of 60 px or more.
     */
    private static final float THRESHOLD = 0.3f;
    /**
     * Length of the open and close slide, in milliseconds.
     */
    private static final int DURATION = 200;

    /** The row whose menu is open or opening, or null. */
    private static SwipeMenuLayout viewCache;

    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * When true (the default), a touch made while another row is open only closes that row.
     */
    private boolean ios = true;
    private boolean leftSwipe = true;
    /**
     * The summed width and margins of the visible menu children, set by onMeasure. The scroll is
     * clamped to this width.
     */
    private int menuWidth;

    private float downX;
    private float downY;
    /**
     * The scroll at ACTION_DOWN. A drag on an open row starts from the open position, not from 0.
     */
    private int downScrollX;
    private boolean wasOpen;
    private boolean dragging;
    /** iOS mode: this touch closed another row, so the rest of it is swallowed. */
    private boolean blocked;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * With ios true, a touch on this row while another row is open only closes that row.
     */
    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    /**
     * True (the default) puts the menu on the right, opened by a drag to the left.
     */
    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        if (this.leftSwipe != leftSwipe) {
            this.leftSwipe = leftSwipe;
            // The row is closed first, because the old scroll sign would point away from the menu
            // on its new side.
            closeNow();
            requestLayout();
        }
        return this;
    }

    /**
     * Turning swipe off closes the row at once.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            closeNow();
        }
    }

    /**
     * Returns the row whose menu is open, or null.
     */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    /**
     * Slides the menu shut.
     */
    public void smoothClose() {
        // The cache is cleared only when it is this row, so closing does not forget another row
        // that has since opened.
        if (viewCache == this) {
            viewCache = null;
        }
        animateTo(0);
    }

    private void smoothOpen() {
        // Set before the slide, so a touch during opening already finds this row and closes it.
        viewCache = this;
        animateTo(leftSwipe ? menuWidth : -menuWidth);
    }

    private void closeNow() {
        if (viewCache == this) {
            viewCache = null;
        }
        // A running slide is cancelled first; otherwise it would keep scrolling after the jump.
        stopAnimation();
        scrollTo(0, 0);
    }

    private void animateTo(int x) {
        stopAnimation();
        if (getScrollX() == x) {
            return;
        }
        // A positive scroll shows a right-hand menu, a negative one a left-hand menu.
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int height = 0;
        // Recomputed on every measure, so a menu item that is gone or resized changes how far the
        // row opens.
        menuWidth = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int marginsX = lp.leftMargin + lp.rightMargin;
            int marginsY = lp.topMargin + lp.bottomMargin;
            if (i == 0) {
                // The content is measured against the row's width, while the menu items below are
                // measured unbounded at their natural width.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                contentWidth = child.getMeasuredWidth() + marginsX;
            } else {
                // A menu item as tall as its parent takes the content's height.
                int fill = Math.max(0, height - marginsY);
                // height holds the content's height here. When the content is gone it is 0, and
                // the normal spec is used.
                int heightSpec = lp.height == LayoutParams.MATCH_PARENT && height > 0
                        ? MeasureSpec.makeMeasureSpec(fill, MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(heightMeasureSpec,
                                getPaddingTop() + getPaddingBottom() + marginsY, lp.height);
                child.measure(getChildMeasureSpec(unspecified, marginsX, lp.width), heightSpec);
                menuWidth += child.getMeasuredWidth() + marginsX;
            }
            // The tallest child sets the row height. For example, a 48 px content beside a 56 px
            // item gives 56.
            height = Math.max(height, child.getMeasuredHeight() + marginsY);
        }
        // The menu width is left out, so the menu lies outside the row's bounds until it is
        // scrolled in.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = getPaddingLeft();
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int x;
            // A right-hand menu follows the content to the right. A left-hand menu stacks leftward
            // from the padding edge at negative x; for example, with no padding or margins, an 80
            // px item spans -80 to 0.
            if (i == 0 || leftSwipe) {
                x = right + lp.leftMargin;
                right = x + w + lp.rightMargin;
            } else {
                x = left - lp.rightMargin - w;
                left = x - lp.leftMargin;
            }
            int y = getPaddingTop() + lp.topMargin;
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                blocked = false;
                // Any touch closes another open row, so at most one row stays open.
                if (viewCache != null && viewCache != this) {
                    viewCache.smoothClose();
                    blocked = ios;
                }
                // A finger on a sliding row stops it where it is, and the drag continues from
                // there.
                stopAnimation();
                downScrollX = getScrollX();
                // Any scroll, even part of the way, counts as open.
                wasOpen = downScrollX != 0;
                // A touch on the content of an open row is kept from the content; it closes the row.
                return blocked || wasOpen && isOverContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                // Once a sideways drag starts, the row takes the touch away from its children.
                return !blocked && drag(ev);
            case MotionEvent.ACTION_UP:
                // A menu item got this tap; the row closes behind it.
                if (wasOpen && !dragging) {
                    smoothClose();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        // In iOS mode, the touch that closed another row is used up here and does nothing more.
        if (blocked) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Lets a clickable row show its pressed state and get a normal click.
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                drag(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (wasOpen) {
                    smoothClose();
                } else {
                    super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                } else {
                    super.onTouchEvent(ev);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of this touch coming, even when the row itself is not
        // clickable.
        return true;
    }

    /**
     * Starts a drag once the finger has moved sideways past the touch slop, and follows it.
     * Returns whether the row is being dragged.
     */
    private boolean drag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging) {
            // A drag needs more than touchSlop sideways and more sideways than vertical movement,
            // so vertical drags still scroll the list. With a slop of 8, a move of dx 10 and dy 12
            // is not a drag.
            if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
                return false;
            }
            dragging = true;
            // Keeps the list from taking the touch over as a scroll in the middle of the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Ends the press of the row itself, if it is clickable.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // A finger moving left (negative dx) raises the scroll and reveals a right-hand menu.
        int x = downScrollX - (int) dx;
        // Clamped to 0..menuWidth, or to -menuWidth..0 when the menu is on the left.
        scrollTo(leftSwipe ? Math.max(0, Math.min(menuWidth, x))
                : Math.max(-menuWidth, Math.min(0, x)), 0);
        return true;
    }

    /** Opens or closes the row after a drag, by how far it was dragged. */
    private void settle() {
        dragging = false;
        // With no menu the share is 0, so the row always closes and there is no division by zero.
        float share = menuWidth == 0 ? 0 : Math.abs(getScrollX()) / (float) menuWidth;
        // For a 200 px menu: a closed row opens beyond 60 px, and an open row stays open only
        // while more than 140 px of it still shows.
        if (wasOpen ? share > 1 - THRESHOLD : share > THRESHOLD) {
            smoothOpen();
        } else {
            smoothClose();
        }
    }

    private boolean isOverContent(float x) {
        View content = getChildAt(0);
        // Children move with the scroll, so the touch x is shifted into their coordinates.
        float scrolledX = x + getScrollX();
        return content != null && scrolledX >= content.getLeft() && scrolledX < content.getRight();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the static cache, so a removed row is not kept in it and closed later.
        closeNow();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Measuring and layout cast every child's params to MarginLayoutParams, so any other kind
        // is converted by the methods below.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
