/*
 * Base RecyclerView adapter that surrounds subclass rows, built by getHolder and filled by
 * fillData, with an optional single header, a full-size empty/error view and a load-more footer.
 * Position 0 is the header when one is set, then come the data rows, then the footer when
 * needLoadMore is true. With no items and no header, exactly one empty-state row is shown. Binding
 * the footer fires OnLoadMoreListener once, and it fires again only after a data row binds.
 * refreshData, setDataNoMore and setMoreView drive the footer state, and grid and staggered
 * layouts are adjusted so the special rows fill the whole width.
 */
package com.torsatro.mobile.base;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsatro.mobile.R;
import com.torsatro.mobile.common.JuZiToast;
import com.torsatro.mobile.custom.ErrorView;
import com.torsatro.mobile.custom.MoreView;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.enums.ErrorViewType;
import com.torsatro.mobile.enums.MoreViewType;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型RecycleView适配器
 */
public abstract class MultiRecyclerAdapter<T, ItemHolder extends BaseViewHoder> extends RecyclerView.Adapter<BaseViewHoder> {

    /**
     * Reserved view types near Integer.MAX_VALUE. Subclass view types must avoid these three
     * values, or their rows are treated as empty, footer or header rows.
     */
    protected static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;
    protected static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;
    protected static final int ITEM_TYPE_HEADER = Integer.MAX_VALUE - 3;
    protected List<T> list = new ArrayList<>();
    private ErrorView errorView;//数据异常视图
    private MoreView moreView;//更多加载视图
    protected LayoutInflater inflater;
    protected Context jzContext;
    protected Intent intent;
    private View headerView;
    protected int screen_width;
    /**
     * needLoadMore adds the footer row. noMore blocks further onLoadMore calls until refreshData
     * resets it.
     */
    private boolean needLoadMore = false;
    private boolean noMore = false;
    /**
     * 防止重复触发加载更多,绑定普通数据项后恢复为true
     */
    private boolean canLoadData = true;


    /**
     * 上拉加载监听
     */
    private OnLoadMoreListener mOnLoadMoreListener;

    public MultiRecyclerAdapter(Context context, List<T> list) {
        jzContext = context;
        inflater = LayoutInflater.from(context);
        // The caller's list is shared, not copied, so setEmptyView clearing it also empties the
        // caller's list.
        this.list = list;
        screen_width = PreferManager.getInt("screen_width", 1920);
        // The error and footer views are created once. Every holder of those types wraps the same
        // view object.
        errorView = new ErrorView(jzContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        errorView.setLayoutParams(layoutParams);
        moreView = new MoreView(jzContext);
        ViewGroup.LayoutParams moreViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreView.setLayoutParams(moreViewLayoutParams);
    }


    @Override
    public BaseViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_EMPTY) {
            return new BaseViewHoder(errorView);
        } else if (viewType == ITEM_TYPE_LOAD_MORE) {
            //加载更多布局
            return new BaseViewHoder(moreView);
        } else if (viewType == ITEM_TYPE_HEADER) {
            return new BaseViewHoder(headerView);
        } else {
            return getHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHoder holder, int position) {
        // Empty-state and header rows have no data to bind.
        if (isEmpty() || isHeaderViewPos(position)) {
            return;
        }
        if (isShowLoadMore(position)) {
            // The footer binding means the list was scrolled to its end. canLoadData blocks repeat
            // calls while the footer is rebound, and noMore blocks them after NOMORE.
            if (mOnLoadMoreListener != null && canLoadData && !noMore) {
                mOnLoadMoreListener.onLoadMore();
                canLoadData = false;
            }
        } else {
            // Data indexes skip the header: with a header, position 1 binds list item 0.
            fillData((ItemHolder) holder, position - headerCount());
            canLoadData = true;
        }
    }

    protected boolean isHeaderViewPos(int position) {
        return position < headerCount();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: 10 items, a header and the footer give 12 rows. No items and no header give the
        // single empty-state row.
        return isEmpty() ? 1 : list.size() + (needLoadMore ? 1 : 0) + headerCount();
    }

    public boolean noData() {
        return list == null || list.size() == 0;
    }


    /**
     * 获取类型
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Checks run in order: empty, footer, header. Otherwise the default type (0 unless the
        // subclass overrides it) is used, looked up by the data index.
        return isEmpty() ? ITEM_TYPE_EMPTY : (isShowLoadMore(position) ? ITEM_TYPE_LOAD_MORE : (isHeaderViewPos(position) ? ITEM_TYPE_HEADER : super.getItemViewType(position - headerCount())));
    }

    /**
     * Grid 展示更多
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            //获取原本的SpanSizeLookup
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // The original lookup is wrapped, not replaced. Special rows take the full span count,
            // and data rows keep their original size, or 1 if there was none. The original lookup
            // receives adapter positions, header included.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //空视图、加载更多、头部占满一行
                    return (isEmpty() || isShowLoadMore(position) || isHeaderViewPos(position)) ? gridLayoutManager.getSpanCount() : (spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1);

                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * StaggeredGridLayoutManager 展示更多
     *
     * @param holder
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHoder holder) {
        super.onViewAttachedToWindow(holder);
        // StaggeredGridLayoutManager has no span lookup, so the empty, footer and header rows are
        // made full-span on each attach.
        if (isEmpty() || isShowLoadMore(holder.getLayoutPosition()) || (getItemViewType(holder.getLayoutPosition()) == ITEM_TYPE_HEADER)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * 展示空视图
     *
     * @return
     */
    public boolean isEmpty() {
        // A header alone counts as not empty: 0 items plus 1 header shows just the header. A null
        // list is empty even with a header.
        return (list == null ? 0 : list.size() + headerCount()) == 0;
    }

    /**
     * 展示加载更多
     *
     * @param position
     * @return
     */
    protected boolean isShowLoadMore(int position) {
        // Footer position equals list.size() + headerCount(). For example, 10 items plus a header
        // put the footer at position 11.
        return needLoadMore && !isEmpty() && position >= list.size() + headerCount();
    }

    /**
     * 根据类型切换空视图
     *
     * @param viewType
     */
    public void setEmptyView(ErrorViewType viewType) {
        // Every type except LOADING clears the list, so the error page becomes the only row unless
        // a header is set. LOADING keeps the rows already shown.
        if (viewType != ErrorViewType.LOADING && list != null) {
            list.clear();
        }
        switch (viewType) {
            case NET_EXCEPTION:
                //网络异常
                errorView.toNetworkException();
                break;
            case LOADING:
                //加载中
                errorView.toLoading();
                break;
            case LOAD_FAIL:
                //加载失败
                errorView.toLoadFail();
                break;
            case NO_DATA:
                //加载-显示暂无数据
                errorView.toNoData();
                break;
        }
        notifyDataSetChanged();
    }


    public void setEmptyView(int viewId) {
        // Inflating with a null root drops the layout_ attributes of the XML root view.
        errorView.setNoDataView(LayoutInflater.from(jzContext).inflate(viewId, null));
    }

    public void setEmptyView(View view) {
        errorView.setNoDataView(view);
    }

    public void setFailView(View view) {
        errorView.setLoadFailView(view);
    }

    /**
     * 根据类型切换加载更多视图
     *
     * @param viewType
     */
    public void setMoreView(MoreViewType viewType) {
        switch (viewType) {
            case LOADING:
                moreView.toLoading();
                break;
            case RELOAD:
                // The reload view gets the load-more listener so tapping it can retry.
                moreView.toReload(mOnLoadMoreListener);
                break;
            case NOMORE:
                moreView.toNoMore();
                // Once NOMORE is set, onLoadMore stops firing until refreshData clears noMore.
                noMore = true;
                break;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        // Null is ignored, so a listener once set cannot be removed this way.
        if (mOnLoadMoreListener != null) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }
    }

    /**
     * 添加头
     *
     * @param headerView
     */
    public void addHeaderView(View headerView) {
        // Only one header is kept; calling this again replaces it.
        this.headerView = headerView;
        this.headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        notifyDataSetChanged();
    }

    protected void loadImage(ImageView imageView, String url) {
        // The application context ties the load to the app's lifetime rather than to an activity.
        Glide.with(jzContext.getApplicationContext()).load(url)
                .dontAnimate()
                .placeholder(R.drawable.img_default)
                .into(imageView);
    }

    protected void loadImageDefault(ImageView imageView, String url, int pic) {
        Glide.with(jzContext.getApplicationContext()).load(url)
                .dontAnimate()
                .placeholder(pic)
                .into(imageView);
    }


    /**
     * 上下拉刷新调用设置数据
     *
     * @param list  数据
     * @param flags 是否需要加载更多
     */
    public void refreshData(List<T> list, boolean needLoadMore) {
        // The stored list is replaced, noMore is reset and the footer goes back to LOADING. An
        // empty list switches to the NO_DATA page.
        this.list = list;
        this.needLoadMore = needLoadMore;
        this.noMore = false;
        setMoreView(MoreViewType.LOADING);
        if (list == null || list.size() == 0) {
            setEmptyView(ErrorViewType.NO_DATA);
        }
        notifyDataSetChanged();
    }

    public void setDataNoMore() {
        // needLoadMore is forced on so the "no more" footer shows even if refreshData turned the
        // footer off.
        needLoadMore = true;
        setMoreView(MoreViewType.NOMORE);
        notifyDataSetChanged();
    }

    /**
     * 设置没有更多视图
     */
    public void setDataNoMoreView(View view) {
        // Only the view is replaced here; the NOMORE state still comes from setMoreView.
        moreView.setNoMoreView(view);
    }

    public abstract void fillData(ItemHolder holder, int position);

    public abstract ItemHolder getHolder(ViewGroup parent, int viewType);

    protected void toShow(String text) {
        // Toast helper for subclasses. Unlike the fragment's showToast, it does not skip empty
        // text.
        JuZiToast.getInstance(jzContext).show(text);
    }

    protected void toShow(int id) {
        toShow(jzContext.getString(id));
    }
}
