/*
 * Static view helpers for the ad display code: touch recording, view id generation, finding the
 * host Activity, recursive scaling, visibility measurement, hierarchy flattening and layout param
 * tweaks. recordTouch keeps the data from its down event in static Points shared by all callers. A
 * DOWN must therefore precede the matching UP for the reported list to describe one gesture, and
 * the UP resets the points to -1. Apart from the id counter used on old API levels, the other
 * methods hold no state.
 */
package com.velrovo.naga.plugin.ads.display;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.velrovo.naga.plugin.ads.ui.view.container.AdContainer;
import com.velrovo.naga.view.NagaRoundLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /**
     * These hold the view size and touch points between ACTION_DOWN and ACTION_UP; -1 means
     * nothing has been recorded.
     */
    public static Point viewSize = new Point(-1, -1);
    public static Point touchDownPoint = new Point(-1, -1);
    public static Point touchUpPoint = new Point(-1, -1);

    /**
     * 记录点击或触摸事件
     *
     * @param view  the view,点击或触摸的view
     * @param event the event,点击或触摸事件
     * @return null or a list of touch point,返回符合规则的view的宽高,按下的点的坐标，释放的点的坐标
     */
    public static List<Integer> recordTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return null;
        }
        // Points are made relative to the view's top-left corner on screen: a view at (100, 200)
        // touched at raw (150, 260) records (50, 60).
        try {
            int[] location = new int[2];
            List<Integer> result = new ArrayList<>();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    viewSize.x = view.getWidth();
                    viewSize.y = view.getHeight();
                    view.getLocationOnScreen(location);
                    touchDownPoint.x = (int) event.getRawX() - location[0];
                    touchDownPoint.y = (int) event.getRawY() - location[1];
                    break;
                case MotionEvent.ACTION_UP:
                    view.getLocationOnScreen(location);
                    touchUpPoint.x = (int) event.getRawX() - location[0];
                    touchUpPoint.y = (int) event.getRawY() - location[1];
                    result.add(viewSize.x);
                    result.add(viewSize.y);
                    result.add(touchDownPoint.x);
                    result.add(touchDownPoint.y);
                    result.add(touchUpPoint.x);
                    result.add(touchUpPoint.y);
                    viewSize.x = -1;
                    viewSize.y = -1;
                    touchDownPoint.x = -1;
                    touchDownPoint.y = -1;
                    touchUpPoint.x = -1;
                    touchUpPoint.y = -1;
                    // The list holds width, height, down x, down y, up x, up y. An UP with no
                    // earlier DOWN reports -1 for the first four.
                    return result;
            }
            // Any action other than UP, including DOWN, yields an empty list; only a thrown
            // exception gives null.
            return result;
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * view id generater.
     */
    public static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    public static int generateId() {
        // JELLY_BEAN is API 16, so the platform generator is used from API 17 on, where
        // View.generateViewId exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            return View.generateViewId();
        }
        int id;
        do {
            id = viewIdCounter.get();
            int nextId = id + 1;
            // The compare-and-set loop retries whenever another thread advanced the counter first.
            // It returns the value before the increment and wraps after 0x00ffffff back to 1, so
            // ids stay within 1..0xFFFFFF.
            nextId = nextId > 0x00ffffff ? 1 : nextId;
            if (viewIdCounter.compareAndSet(id, nextId)) {
                break;
            }
        } while (true);
        return id;
    }

    public static Activity findActivity(View view) {
        while (view != null) {
            Context context = view.getContext();
            // Each view's context is unwrapped through getBaseContext at most 10 levels deep. If
            // no Activity is found, the search moves to the parent, and it ends when the parent is
            // not a ViewGroup.
            for (int i = 0; (context instanceof ContextWrapper) && (i < 10); ++i) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                view = (ViewGroup) viewParent;
            } else {
                view = null;
            }
        }
        return null;
    }

    public static void scaleView(View view, float factor) {
        // Returning early for an AdContainer also leaves its whole subtree unscaled.
        if (view == null || factor <= 0 || factor == 1.0f || view instanceof AdContainer) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
                marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin * factor);
                marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin * factor);
                marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin * factor);
                marginLayoutParams.rightMargin = (int) (marginLayoutParams.rightMargin * factor);
            }
            // Only explicit sizes are scaled, because MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // non-positive and stay as they are. Results are truncated: a width of 200 at factor
            // 1.5 becomes 300, and a 7 px margin becomes 10.
            if (layoutParams.height > 0) {
                layoutParams.height = (int) (layoutParams.height * factor);
            }
            if (layoutParams.width > 0) {
                layoutParams.width = (int) (layoutParams.width * factor);
            }
        }

        // Text size is read and set in pixels, so the factor applies to the rendered size whatever
        // unit it was declared in.
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * factor);
        }
        view.setPadding((int) (view.getPaddingLeft() * factor), (int) (view.getPaddingTop() * factor), (int) (view.getPaddingRight() * factor), (int) (view.getPaddingBottom() * factor));

        if (view instanceof ViewGroup) {
            final int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                scaleView(((ViewGroup) view).getChildAt(i), factor);
            }
            if (view instanceof NagaRoundLayout) {
                ((NagaRoundLayout) view).setRadius(((NagaRoundLayout) view).getRedius() * factor);
            }
        }
    }

    public static void setViewHeight(View view, int height) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Returns {@code true} when {@code view} is shown, its window is {@link View#VISIBLE VISIBLE},
     * and enough of {@code view} is within the screen's bounds.
     *
     * @param view the view,要判断的view
     * @param minPixelsVisible minPixelsVisible <= 0, 需要满足至少xx%显示, minPixelsVisible > 0, 则需要满足xx像素显示.
     * @param minPercentVisible 可见比[0~100]
     * @return boolean,是否可见
     */
    public static boolean isViewVisible(View view, int minPixelsVisible, int minPercentVisible) {
        if (view == null || !view.isShown() || view.getWindowVisibility() != View.VISIBLE) {
            return false;
        }

        Rect viewRect = new Rect();
        final boolean isViewMostlyVisible;
        boolean partiallyVisible = view.getGlobalVisibleRect(viewRect);
        long heightVisible = viewRect.height();
        long widthVisible = viewRect.width();
        // The areas are longs, so width times height, and the later multiplication by 100, avoid
        // int overflow.
        long viewArea = heightVisible * widthVisible;
        long parentArea = (long) view.getHeight() * view.getWidth();

        // A view with zero width or height is never reported visible.
        if (parentArea <= 0) {
            isViewMostlyVisible = false;
        } else {
            if (minPixelsVisible > 0) {
                isViewMostlyVisible = !(viewArea < minPixelsVisible);
            } else {
                // Percent mode compares without division. A 100x200 view showing 100x50 gives
                // 5000*100 = 500000 against 20000*30 = 600000 for 30%, so it is not visible
                // enough.
                isViewMostlyVisible = !(viewArea * 100 < parentArea * minPercentVisible);
            }
        }
        return partiallyVisible && isViewMostlyVisible;
    }

    /**
     * Return the list of all descendants and then the root view, children first, i.e, depth first postorder.
     *
     * @param root root view
     * @return all views
     */
    public static List<View> flattenViews(View root) {
        List<View> viewList = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                viewList.addAll(flattenViews(viewGroup.getChildAt(i)));
            }
        }
        // Adding the root after its descendants gives postorder. A root that is not a ViewGroup,
        // including null, yields a one-element list holding just that root.
        viewList.add(root);
        return viewList;
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Views whose params carry no margins are left unchanged.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
                view.setLayoutParams(params);
            }
        }
    }
}
