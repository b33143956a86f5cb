/*
 * The view registers itself as its own scroll listener in the constructor, because ListView keeps
 * only one; a caller who calls setOnScrollListener replaces it and turns the load requests off.
 */
package com.lannedor.radioonline.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows once its last row shows, and asks again only
 * after onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Goes true when onLoadMore is called and false only when the owner calls onLoadMoreComplete,
     * so a request that never completes blocks all later ones.
     */
    private boolean isLoadingMore = false;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with 50 rows, first visible row 44 and 6 rows visible, 44 + 6 = 50 >= 50
        // and the listener fires once. The totalItemCount > 0 check keeps an empty list from
        // asking on its first layout.
        if (onLoadMoreListener != null && !isLoadingMore && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
