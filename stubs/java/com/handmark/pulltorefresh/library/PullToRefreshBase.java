// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh), not
// served by Maven Central: a container around a refreshable view. In PULL_FROM_START mode, a pull
// down while the view is at its top shows the loading row with the pull label, then the release
// label once pulled far enough; letting go there shows the refreshing label and calls
// OnRefreshListener.onRefresh until onRefreshComplete() hides the row again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The loading row: a state label and a last-updated label, hidden while idle.
     */
    public static class LoadingLayout extends LinearLayout {
        private CharSequence pullLabel = "";
        private CharSequence releaseLabel = "";
        private CharSequence refreshingLabel = "";
        private final TextView label;
        private final TextView lastUpdated;

        public LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            label = new TextView(context);
            lastUpdated = new TextView(context);
            lastUpdated.setVisibility(GONE);
            addView(label);
            addView(lastUpdated);
            setVisibility(GONE);
        }

        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }

        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        public void setLastUpdatedLabel(CharSequence text) {
            lastUpdated.setText(text);
            lastUpdated.setVisibility(VISIBLE);
        }
    }

    private T refreshableView;
    private LoadingLayout loadingLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private int touchSlop;
    /**
     * Pull distance (px) past which letting go refreshes.
     */
    private int releaseDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        loadingLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addLoadingLayout(loadingLayout);
    }

    /**
     * Builds the wrapped view from the same XML attributes.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Places the loading row (for a list: as its one header row).
     */
    protected abstract void addLoadingLayout(LoadingLayout loadingLayout);

    /**
     * True when the wrapped view shows its very top, so a pull down means refresh.
     */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        loadingLayout.setVisibility(GONE);
    }

    private boolean startsPull(float y) {
        return !pulling && !refreshing && mode == Mode.PULL_FROM_START
                && y - downY > touchSlop && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsPull(ev.getY())) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startsPull(ev.getY())) {
                    pulling = true;
                }
                if (pulling) {
                    loadingLayout.label.setText(ev.getY() - downY > releaseDistance
                            ? loadingLayout.releaseLabel : loadingLayout.pullLabel);
                    loadingLayout.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > releaseDistance) {
                        refreshing = true;
                        loadingLayout.label.setText(loadingLayout.refreshingLabel);
                        loadingLayout.setVisibility(VISIBLE);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        loadingLayout.setVisibility(GONE);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
