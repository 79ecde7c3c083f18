/*
 * Decorates a RecyclerView with section headers taken from a StickyRecyclerHeaderAdapter.
 * getItemOffsets reserves a header's height above each row that starts a new header id. onDrawOver
 * paints those headers into that space, plus one header for the topmost visible row. Header views
 * are built once per header id and cached.
 */
package com.dranorex.fitness.libs.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first row of each run of rows with the same header id, and keeps the
 * header of the topmost row pinned at the top of a vertical list.
 */
public class StickyRecyclerHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeaderAdapter mAdapter;
    /**
     * Keyed by header id; a header is bound with the position that first asked for it and reused
     * for every later row of that id.
     */
    private final Map<Long, RecyclerView.ViewHolder> mHeaderViews = new HashMap<>();

    public StickyRecyclerHeaderDecoration(StickyRecyclerHeaderAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows without an adapter position, or that do not start a group, get no extra space.
        if (mAdapter == null || position == RecyclerView.NO_POSITION || !hasNewHeader(position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, getHeaderView(parent, position).getHeight(), 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mAdapter == null || parent.getChildCount() <= 0 || mAdapter.getItemCount() <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View itemView = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(itemView);
            // A negative header id means the row has no header at all.
            if (position == RecyclerView.NO_POSITION || mAdapter.getHeaderId(position) < 0) {
                continue;
            }
            boolean first = i == 0;
            // Besides the topmost child, only a row that starts a new group draws a header; the
            // topmost child draws its group's header even mid-group, which keeps it pinned.
            if (!first && !hasNewHeader(position)) {
                continue;
            }
            View header = getHeaderView(parent, position);
            int top = itemView.getTop() - header.getHeight();
            if (first) {
                top = Math.max(0, top);
                // the pinned header is pushed up by the next group's header
                int next = i + 1;
                while (next < parent.getChildCount()) {
                    View nextView = parent.getChildAt(next);
                    int nextPosition = parent.getChildAdapterPosition(nextView);
                    if (nextPosition != RecyclerView.NO_POSITION && hasNewHeader(nextPosition)) {
                        // Example: with 40 px headers, a topmost row at -100 gives top 0; if the
                        // next group's first row is at 60, its header starts at 20, so top becomes
                        // min(0, 60 - 40 - 40) = -20 and the pinned header slides up 20 px.
                        top = Math.min(top, nextView.getTop() - getHeaderView(parent, nextPosition).getHeight() - header.getHeight());
                        break;
                    }
                    next++;
                }
            }
            canvas.save();
            canvas.translate(itemView.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean hasNewHeader(int position) {
        long headerId = mAdapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // Position 0 starts a group whenever it has a header; otherwise a group starts where the
        // id differs from the row above.
        return position == 0 || headerId != mAdapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaderViews.get(headerId);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mAdapter.onBindHeaderViewHolder(holder, position);
            mHeaderViews.put(headerId, holder);
        }
        View header = holder.itemView;
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A header is measured again only when the list's width changed or the header asked for
        // layout, not on every draw.
        if (header.getWidth() != parent.getWidth() || header.isLayoutRequested()) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // Width is exact to the list, less padding for MATCH_PARENT, while an unspecified
            // height lets WRAP_CONTENT take the header's natural height.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return holder.itemView;
    }
}
