/*
 * Shows a sectioned grid. AdapterWrapper turns a StickyGridHeadersSimpleAdapter into a flat list
 * of cells, and the grid lays these out like any other adapter. Each section gets a header cell
 * followed by empty cells that finish the header row, then its items, then empty cells that finish
 * its last row. HeaderCell draws its header across the whole row, and dispatchTouchEvent sends
 * touches on a header straight to the header view. dispatchDraw paints a copy of the topmost
 * section's header over the children, and the next header pushes it up. A change in column count,
 * from setNumColumns or from measuring, rebuilds the cell list, and a pinch cancels the grid's own
 * scrolling.
 */
package com.naver.android.ndrive.ui.widget.stickygridheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose items are grouped under full-width section headers (consecutive items with the
 * same header id of a StickyGridHeadersSimpleAdapter), with the header of the topmost section kept
 * at the top while its items scroll.
 * <p>
 * The grid's own positions ("raw" positions: getFirstVisiblePosition, setSelection, onScroll) count
 * a header row as numColumns cells and pad the last row of each section; item click listeners get
 * the adapter's own item position. A two-finger pinch is reported to the OnScaleChangedListener.
 */
public class StickyGridHeadersGridView extends GridView implements AbsListView.OnScrollListener {

    /**
     * The scale passed to onScaleBegin is always 1, because the detector callback resets it just
     * before reporting.
     */
    public interface OnScaleChangedListener {
        /** @param selectedItemPosition raw position under the fingers, or -1 */
        void onScaleBegin(float scale, int selectedItemPosition);

        /** @param scale the pinch's scale: below 1 when the fingers closed, above 1 when they spread */
        void onScaleEnd(float scale);
    }

    /**
     * Null while no adapter is set. It wraps the adapter passed to setAdapter and owns the cell
     * layout for the current column count.
     */
    protected AdapterWrapper mAdapter;

    /**
     * Zero until setNumColumns is called. A positive value takes precedence over what the grid
     * reports in getColumns.
     */
    private int requestedNumColumns;
    private OnScrollListener onScrollListener;
    private OnScaleChangedListener onScaleChangedListener;
    private ScaleGestureDetector scaleDetector;
    /**
     * The product of every scale factor seen in the current pinch; onScaleBegin resets it to 1.
     */
    private float scale = 1f;
    /**
     * True from the first multi-finger event until the next UP or CANCEL, so the fingers left
     * behind after a pinch do not scroll the grid.
     */
    private boolean scaling;

    /** the header view being touched, which gets the gesture */
    private View headerTouchTarget;
    /**
     * A reused header view that is bound to stickyHeaderSection. A section of -1 forces the next
     * draw to bind it again.
     */
    private View stickyHeader;
    private int stickyHeaderSection = -1;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The grid's own listener slot always holds this view. The overridden setOnScrollListener
        // only stores the caller's listener, which this view then forwards to.
        super.setOnScrollListener(this);
        // A header is laid out wider than its HeaderCell. Both this view and the cell turn off
        // clipping so the part past the cell's column stays visible.
        setClipChildren(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scale = 1f;
                if (onScaleChangedListener != null) {
                    // pointToPosition gives a raw grid position, or INVALID_POSITION (-1) when the
                    // focus point is between cells.
                    onScaleChangedListener.onScaleBegin(scale, pointToPosition((int) detector.getFocusX(), (int) detector.getFocusY()));
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factors multiply. For example, 1.1 followed by 1.2 gives a scale of 1.32.
                scale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (onScaleChangedListener != null) {
                    onScaleChangedListener.onScaleEnd(scale);
                }
            }
        });
    }

    public void setOnScaleChangedListener(OnScaleChangedListener onScaleChangedListener) {
        this.onScaleChangedListener = onScaleChangedListener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Stored so that getColumns and the wrapper's build use the exact count that was asked
        // for.
        requestedNumColumns = numColumns;
        super.setNumColumns(numColumns);
        // The filler cells depend on the column count, so the existing layout would leave rows
        // misaligned.
        if (mAdapter != null) {
            mAdapter.rebuild();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only after super.onMeasure has the grid resolved its real column count, for example
        // under auto-fit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: the cells were built for 3 columns and measuring resolves 4. Each header row
        // then needs 4 cells, so the cells are rebuilt and the grid is measured again with the new
        // count.
        if (mAdapter != null && mAdapter.builtColumns != getColumns()) {
            mAdapter.rebuild();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Math.max keeps the result at 1 or more, so build never takes a remainder by zero.
     */
    int getColumns() {
        if (requestedNumColumns > 0) {
            return requestedNumColumns;
        }
        return Math.max(1, getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregisters the old wrapper, so the old adapter's changes no longer rebuild it.
            mAdapter.release();
        }
        // The cached sticky header was made by the previous adapter.
        stickyHeader = null;
        stickyHeaderSection = -1;
        // A non-null adapter must be a StickyGridHeadersSimpleAdapter; any other type makes the
        // cast throw.
        mAdapter = adapter == null ? null : new AdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
        super.setAdapter(mAdapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem and totalItemCount are raw positions, in which headers and empty cells
        // are counted.
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Translates the raw position into the adapter's own item position.
                int itemPosition = mAdapter == null ? -1 : mAdapter.toItemPosition(position);
                // Taps on header or empty cells map to -1 and never reach the caller's listener.
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = mAdapter == null ? -1 : mAdapter.toItemPosition(position);
                // Header and empty cells return false, so the long press is not consumed.
                return itemPosition >= 0 && listener.onItemLongClick(parent, view, itemPosition, id);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The header is chosen only on DOWN, and every later event of the same gesture goes to it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            headerTouchTarget = findHeaderAt(ev.getX(), ev.getY());
        }
        if (headerTouchTarget != null) {
            // a header spans the whole row, over cells that belong to other positions
            MotionEvent event = MotionEvent.obtain(ev);
            // The header's parent is its HeaderCell, and the header sits at the cell's origin.
            // Shifting by the cell's offset within the grid therefore gives coordinates in the
            // header's own space.
            View cell = (View) headerTouchTarget.getParent();
            event.offsetLocation(-cell.getLeft(), -cell.getTop());
            boolean handled = headerTouchTarget.dispatchTouchEvent(event);
            event.recycle();
            // The grid itself never sees this gesture, so it cannot scroll, pinch or select a cell
            // under the header.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                headerTouchTarget = null;
            }
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Matches a HeaderCell on its vertical span only. Horizontally it needs just x past the left
     * padding, because the header covers the full row width and not only the cell's column.
     * Returns null for a cell that has no header child yet.
     */
    private View findHeaderAt(float x, float y) {
        if (mAdapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof HeaderCell && y >= child.getTop() && y < child.getBottom() && x >= getPaddingLeft()) {
                return ((HeaderCell) child).getChildCount() > 0 ? ((HeaderCell) child).getChildAt(0) : null;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector is fed every event first so it can tell when a second finger starts a
        // pinch.
        scaleDetector.onTouchEvent(ev);
        if (scaleDetector.isInProgress() || ev.getPointerCount() > 1) {
            if (!scaling) {
                scaling = true;
                // the list stops scrolling and clicking while fingers pinch
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // The synthetic CANCEL makes the grid drop its scroll and pressed state. After
                // that, every event of the gesture is consumed here.
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        if (scaling) {
            // Until the last finger lifts, events are swallowed so a finger left on the screen
            // after the pinch does not scroll.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                scaling = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header is painted on top of them.
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        // Nothing is pinned when the top row is already a header lying fully below the top
        // padding, because that header is shown in place.
        if (first >= mAdapter.getCount() || (mAdapter.isHeader(first) && firstChild.getTop() >= getPaddingTop())) {
            return;
        }
        int section = mAdapter.sectionOf(first);
        // The header is bound again only when the top section changes, and the previous view is
        // passed back for reuse.
        if (stickyHeader == null || stickyHeaderSection != section) {
            stickyHeader = mAdapter.getHeaderView(section, stickyHeader, this);
            stickyHeaderSection = section;
        }
        // The header is measured at the grid's content width with free height, then laid out at
        // the origin; the canvas translation moves it into place.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());

        // the next section's header pushes this one up
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof HeaderCell && first + i > first && child.getTop() < top + stickyHeader.getHeight()) {
                top = Math.min(top, child.getTop() - stickyHeader.getHeight());
                break;
            }
        }
        // Saving and restoring the canvas keeps the translation from affecting any later drawing.
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** Cell of a header: as wide as a column, with the header view drawn across the whole row. */
    static class HeaderCell extends FrameLayout {
        /**
         * The grid supplies the row width. It reads 0 until the grid has been laid out.
         */
        private final GridView grid;

        HeaderCell(Context context, GridView grid) {
            super(context);
            this.grid = grid;
            // Lets the header draw past the cell's own column width.
            setClipChildren(false);
        }

        private int rowWidth() {
            return grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header child must already be present; getView adds it before the cell is
            // returned.
            View header = getChildAt(0);
            header.measure(MeasureSpec.makeMeasureSpec(rowWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The cell keeps the column width the grid gave it, but takes the header's height, so
            // the header row is as tall as the header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View header = getChildAt(0);
            // A header cell is always the first cell of its row. Laying the header from the cell's
            // left edge across rowWidth therefore covers the whole row.
            header.layout(0, 0, rowWidth(), header.getMeasuredHeight());
        }
    }

    /**
     * Lays the adapter's items out in sections: a header cell and numColumns - 1 empty cells, then
     * the section's items, then empty cells up to the end of the row. Positions here are raw.
     */
    protected class AdapterWrapper extends BaseAdapter {
        /**
         * Each raw position has one of three kinds; these values fill the kinds array.
         */
        private static final int KIND_ITEM = 0;
        private static final int KIND_HEADER = 1;
        private static final int KIND_FILLER = 2;

        private final StickyGridHeadersSimpleAdapter delegate;
        /**
         * Any change in the wrapped adapter rebuilds the cells, and rebuild then notifies the
         * grid.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                // The grid is also told the data is invalid, in addition to the change notice that
                // rebuild sends.
                notifyDataSetInvalidated();
            }
        };
        /** per raw position: kind, section, and item position (-1 for none) */
        private int[] kinds = new int[0];
        /**
         * Parallel arrays, indexed by raw position and all the same length as kinds. items holds
         * -1 for every cell that is not an item.
         */
        private int[] sections = new int[0];
        private int[] items = new int[0];
        /** per section: raw position of its header, and its first item position */
        private final List<Integer> headerPositions = new ArrayList<Integer>();
        /**
         * Both lists are indexed by section. firstItems supplies the adapter position used to ask
         * the delegate for a section's header id and view.
         */
        private final List<Integer> firstItems = new ArrayList<Integer>();
        /** the first cell of the row being made, whose height the row's empty cells take */
        private int rowStartPosition = -1;
        /**
         * Set in getView when it makes the first cell of a row. Empty cells made later for the
         * same row copy its measured height.
         */
        private View rowStartView;
        /** the column count the sections were last laid out for */
        private int builtColumns;

        AdapterWrapper(StickyGridHeadersSimpleAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
            // The observer is registered before the first build, so a change made after
            // construction rebuilds the layout.
            build();
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        void rebuild() {
            build();
            // Sections may have moved, so the sticky header must be bound again on the next draw.
            stickyHeaderSection = -1;
            notifyDataSetChanged();
        }

        /**
         * A section runs while consecutive items share the section's first header id; a repeated
         * id further on starts a new section. Example with 3 columns and header ids 1,1,1,1,2:
         * header at 0, empty cells 1–2, items 3–6, empty cells 7–8; then header at 9, empty cells
         * 10–11, item 12, empty cells 13–14. An empty adapter gives no cells.
         */
        private void build() {
            int columns = getColumns();
            builtColumns = columns;
            int count = delegate.getCount();
            List<int[]> cells = new ArrayList<int[]>();
            headerPositions.clear();
            firstItems.clear();
            int i = 0;
            while (i < count) {
                int section = headerPositions.size();
                long headerId = delegate.getHeaderId(i);
                headerPositions.add(cells.size());
                firstItems.add(i);
                cells.add(new int[] {KIND_HEADER, section, i});
                for (int c = 1; c < columns; c++) {
                    cells.add(new int[] {KIND_FILLER, section, -1});
                }
                int inSection = 0;
                while (i < count && delegate.getHeaderId(i) == headerId) {
                    cells.add(new int[] {KIND_ITEM, section, i});
                    i++;
                    inSection++;
                }
                // No padding is added when the items fill the last row exactly. For 4 items in 3
                // columns, c runs 1 and 2, adding two empty cells.
                for (int c = inSection % columns; c != 0 && c < columns; c++) {
                    cells.add(new int[] {KIND_FILLER, section, -1});
                }
            }
            // The temporary per-cell triples are flattened into the three parallel arrays.
            kinds = new int[cells.size()];
            sections = new int[cells.size()];
            items = new int[cells.size()];
            for (int p = 0; p < cells.size(); p++) {
                kinds[p] = cells.get(p)[0];
                sections[p] = cells.get(p)[1];
                items[p] = cells.get(p)[0] == KIND_ITEM ? cells.get(p)[2] : -1;
            }
        }

        boolean isHeader(int position) {
            // There is no bounds check, so callers pass an in-range position; dispatchDraw checks
            // it against getCount first.
            return kinds[position] == KIND_HEADER;
        }

        int sectionOf(int position) {
            // Positions outside the range are clamped to the nearest cell. The layout must hold at
            // least one cell, or index 0 does not exist.
            return sections[Math.max(0, Math.min(position, sections.length - 1))];
        }

        /** The adapter's item position at a raw position, or -1 for header and empty cells. */
        public int toItemPosition(int position) {
            return position >= 0 && position < items.length ? items[position] : -1;
        }

        /** The header id of the section holding the raw position. */
        public long getHeaderId(int position) {
            // A section's header id is the delegate's id for its first item.
            return delegate.getHeaderId(firstItems.get(sectionOf(position)));
        }

        /** The raw position of the first cell of the row holding the raw position. */
        public int getFirstPositionByItemPosition(int position) {
            int p = Math.max(0, Math.min(position, getCount() - 1));
            // Each section starts on a row boundary, so the offset from the section's header
            // modulo the column count gives the column. In the example in build, raw 7 gives 7 −
            // (7 − 0) % 3 = 6, and raw 12 gives 12 − 3 % 3 = 12.
            return p - (p - headerPositions.get(sectionOf(p))) % getColumns();
        }

        /** The raw position of the header of the section with this id, or 0. */
        public int getFirstPositionByHeaderId(long headerId) {
            // Returns the first section whose id matches, checking sections in order.
            for (int s = 0; s < firstItems.size(); s++) {
                if (delegate.getHeaderId(firstItems.get(s)) == headerId) {
                    return headerPositions.get(s);
                }
            }
            return 0;
        }

        /** Loads the thumbnail of the section holding the raw position. */
        public void loadHeaderThumbnail(int position, ImageView thumb) {
            delegate.loadHeaderThumbnail(firstItems.get(sectionOf(position)), thumb);
        }

        View getHeaderView(int section, View convertView, ViewGroup parent) {
            // The section index is turned into the delegate's item position before the delegate is
            // asked for the view.
            return delegate.getHeaderView(firstItems.get(section), convertView, parent);
        }

        @Override
        public int getCount() {
            return kinds.length;
        }

        /** The adapter's item at a raw position; null for header and empty cells. */
        @Override
        public Object getItem(int position) {
            int item = toItemPosition(position);
            return item < 0 ? null : delegate.getItem(item);
        }

        @Override
        public long getItemId(int position) {
            int item = toItemPosition(position);
            return item < 0 ? -1 : delegate.getItemId(item);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled for each position, which keeps header
            // and empty cells from being selected or clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = toItemPosition(position);
            return item >= 0 && delegate.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            // Adds two view types, header and empty cell, numbered just after the delegate's own
            // types so recycled views never mix kinds.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (kinds[position]) {
                case KIND_HEADER:
                    return delegate.getViewTypeCount();
                case KIND_FILLER:
                    return delegate.getViewTypeCount() + 1;
                default:
                    return delegate.getItemViewType(items[position]);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Computed before the switch so an empty cell can check whether rowStartView belongs
            // to its own row.
            int rowStart = getFirstPositionByItemPosition(position);
            View view;
            switch (kinds[position]) {
                case KIND_HEADER: {
                    // A recycled HeaderCell is reused, and its current header is passed to the
                    // delegate as the view to convert.
                    HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                            : new HeaderCell(parent.getContext(), StickyGridHeadersGridView.this);
                    View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                    View header = getHeaderView(sections[position], old, cell);
                    // Views are swapped only when the delegate returned a different header view.
                    if (header != old) {
                        cell.removeAllViews();
                        cell.addView(header);
                    }
                    view = cell;
                    break;
                }
                case KIND_FILLER: {
                    view = convertView != null ? convertView : new View(parent.getContext());
                    // GridView starts the next row below the row's last cell, so an empty cell
                    // takes the height of its row's first cell (made and measured just before)
                    int height = rowStartPosition == rowStart && rowStartView != null ? rowStartView.getMeasuredHeight() : 0;
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                    break;
                }
                default:
                    view = delegate.getView(items[position], convertView, parent);
                    break;
            }
            // Recorded after the view is built, so the empty cells that come later in the same row
            // can read its measured height.
            if (position == rowStart) {
                rowStartPosition = position;
                rowStartView = view;
            }
            return view;
        }
    }
}
