/*
 * Stacks a message view and two optional caller views in one FrameLayout and keeps at most one of
 * them visible. Each to... method stores the state, and refresh picks the view: the caller's view
 * for NO_DATA or LOAD_FAIL when one is set, otherwise the message view with the state's text.
 * Replacing a caller view runs refresh again, so the change shows at once.
 */
package com.torsatro.mobile.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torsatro.mobile.enums.ErrorViewType;

/**
 * Empty-list row of MultiRecyclerAdapter. It shows one state at a time: the text of that
 * ErrorViewType, or the caller's own view for the no-data and load-fail states.
 */
public class ErrorView extends FrameLayout {
    private DataErrorView messageView;
    private View noDataView;
    private View loadFailView;
    private ErrorViewType viewType;

    public ErrorView(Context context) {
        super(context);
        messageView = new DataErrorView(context);
        messageView.setVisibility(View.GONE);
        // Hidden until a state is set; while viewType is null, refresh leaves every child hidden.
        addView(messageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void toNetworkException() {
        show(ErrorViewType.NET_EXCEPTION);
    }

    public void toLoading() {
        show(ErrorViewType.LOADING);
    }

    public void toLoadFail() {
        show(ErrorViewType.LOAD_FAIL);
    }

    public void toNoData() {
        show(ErrorViewType.NO_DATA);
    }

    public void setNoDataView(View view) {
        noDataView = replaceView(noDataView, view);
        refresh();
    }

    public void setLoadFailView(View view) {
        loadFailView = replaceView(loadFailView, view);
        refresh();
    }

    /**
     * Removes the previous view, then takes the new one out of any other parent, since addView
     * rejects a view that already has one; passing null drops the custom view, so that state falls
     * back to the message view.
     */
    private View replaceView(View oldView, View newView) {
        if (oldView != null) {
            removeView(oldView);
        }
        if (newView != null) {
            if (newView.getParent() instanceof ViewGroup) {
                ((ViewGroup) newView.getParent()).removeView(newView);
            }
            addView(newView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return newView;
    }

    private void show(ErrorViewType type) {
        viewType = type;
        refresh();
    }

    /**
     * Shows the view of the current state and hides the others.
     */
    private void refresh() {
        View shown = null;
        if (viewType == ErrorViewType.NO_DATA && noDataView != null) {
            shown = noDataView;
        } else if (viewType == ErrorViewType.LOAD_FAIL && loadFailView != null) {
            shown = loadFailView;
        } else if (viewType != null) {
            messageView.setDataErrorMsg(viewType.getText());
            shown = messageView;
        }
        // Visibility is set on every child each time, so the view shown last is hidden when the
        // state moves on.
        messageView.setVisibility(shown == messageView ? View.VISIBLE : View.GONE);
        if (noDataView != null) {
            noDataView.setVisibility(shown == noDataView ? View.VISIBLE : View.GONE);
        }
        if (loadFailView != null) {
            loadFailView.setVisibility(shown == loadFailView ? View.VISIBLE : View.GONE);
        }
    }
}
