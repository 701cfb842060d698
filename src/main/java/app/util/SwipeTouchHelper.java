/*
 * Turns the touch stream that a RecyclerView hands its item touch listeners into a sideways swipe
 * on one row. The intercept hook and the touch hook both run the same handle state machine. DOWN
 * records the row under the finger and its adapter position, MOVE decides once whether this is an
 * allowed swipe and then drags and fades the row, and UP slides the row out or snaps it back. UP
 * and CANCEL clear the per-gesture fields, while the animating flag lets new gestures pass
 * untouched until a slide-out has told the listener.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-dismiss for the rows of a RecyclerView: a row dragged sideways follows the finger and
 * fades; let go past half its width (or flung), it slides out and the listener is told which
 * positions were dismissed, by a left or a right swipe. The listener decides per position which
 * directions are allowed.
 */
public class SwipeTouchHelper implements RecyclerView.OnItemTouchListener {

    public interface Listener {
        boolean canSwipeLeft(int position);

        boolean canSwipeRight(int position);

        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private static final long ANIMATION_TIME_MS = 200L;

    private final RecyclerView recyclerView;
    private final Listener listener;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Touch slop signed in the swipe's direction. It is subtracted from the drag so the row starts
     * moving from zero instead of jumping by the slop.
     */
    private int swipingSlop;
    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;
    private VelocityTracker velocityTracker;
    /**
     * True from the start of a slide-out until its end callback; reset leaves it alone because the
     * animation outlives the gesture.
     */
    private boolean animating;

    public SwipeTouchHelper(RecyclerView recyclerView, Listener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        this.slop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum. A release short of half the row's width dismisses
        // only when flung at least this fast.
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // Returning true once a swipe is under way makes the RecyclerView send the rest of the
        // gesture to onTouchEvent instead of scrolling or passing it to the row.
        return handle(event);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        handle(event);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handle(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (animating) {
                    return false;
                }
                // With no row under the finger nothing is recorded, so the later MOVE and UP find
                // a null tracker and are ignored.
                downView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (downView != null) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downPosition = recyclerView.getChildAdapterPosition(downView);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts when horizontal travel passes the slop and vertical travel stays
                // under half of it. With slop 24, a move of 40 across and 15 down qualifies, but
                // 40 across and 25 down does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    // A negative delta is a left swipe. When the listener forbids that direction
                    // the list keeps the gesture, and the check runs again on the next move.
                    boolean allowed = deltaX < 0 ? listener.canSwipeLeft(downPosition) : listener.canSwipeRight(downPosition);
                    if (allowed) {
                        swiping = true;
                        swipingSlop = deltaX > 0 ? slop : -slop;
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    // At least one pixel, so the alpha division never divides by zero for a row
                    // without width.
                    float width = Math.max(1, downView.getWidth());
                    downView.setTranslationX(deltaX - swipingSlop);
                    // Alpha falls twice as fast as the drag. On a 1000-pixel row, 250 pixels gives
                    // 0.5, and half the width or more gives 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                if (swiping && downView != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float deltaX = event.getRawX() - downX;
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    float width = downView.getWidth();
                    boolean dismiss = false;
                    boolean dismissRight = false;
                    // A drag past half the width dismisses in the drag direction whatever the
                    // release speed; on a 1000-pixel row, 501 pixels is enough.
                    if (Math.abs(deltaX) > width / 2) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    } else if (minFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <= maxFlingVelocity
                            && Math.abs(velocityY) < Math.abs(velocityX)) {
                        // A fling counts only when it points the same way as the drag. Dragged 100
                        // left and flung at -3000, the row is dismissed left; flung back to the
                        // right, it snaps back.
                        dismiss = (velocityX < 0) == (deltaX < 0);
                        dismissRight = velocityX > 0;
                    }
                    if (dismiss && downPosition != RecyclerView.NO_POSITION) {
                        dismissRow(downView, downPosition, dismissRight);
                    } else {
                        // Clearing the listener keeps an earlier slide-out listener on this view's
                        // animator from firing when the snap-back ends.
                        downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME_MS).setListener(null);
                    }
                }
                reset();
                // The release is consumed only when it ended a swipe, so a plain tap still reaches
                // the row.
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME_MS).setListener(null);
                }
                reset();
                return false;
            }
            default:
                return false;
        }
    }

    private void dismissRow(final View view, final int position, final boolean toRight) {
        animating = true;
        view.animate().translationX(toRight ? view.getWidth() : -view.getWidth()).alpha(0).setDuration(ANIMATION_TIME_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        // The recycled view is shown again for whatever row it gets next.
                        view.setTranslationX(0);
                        view.setAlpha(1);
                        // Cleared before the listener is called, so the list changes the listener
                        // makes and any new gesture are not blocked.
                        animating = false;
                        // The interface takes positions sorted in reverse. A single swipe fills
                        // the array with the one position captured at touch-down.
                        int[] positions = {position};
                        if (toRight) {
                            listener.onDismissedBySwipeRight(recyclerView, positions);
                        } else {
                            listener.onDismissedBySwipeLeft(recyclerView, positions);
                        }
                    }
                });
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        downX = 0;
        downY = 0;
        swiping = false;
    }
}
