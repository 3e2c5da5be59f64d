package com.ss.fashion.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid where each item covers columnSpan columns and rowSpan rows. All rows share one height,
 * derived from the column width and aspectRatio.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    private final Rect decorRect = new Rect();

    /*Layouting stuff*/
    private int rowHeight;
    /**
     * Holds spanCount + 1 x-coordinates; column c runs from columnOffsets[c] to columnOffsets[c +
     * 1].
     */
    private int[] columnOffsets;

    private SparseArray<ItemSpan> itemSpans;
    private SpanSizeLookup spanSizeLookup;
    /**
     * itemRows[row] is the adapter position where that row starts. Rows inside a tall item repeat
     * that item's row start.
     */
    private List<Integer> itemRows;
    private int rowCount;
    /**
     * firstVisiblePosition and lastVisiblePosition hold adapter positions, while firstVisibleRow
     * and lastVisibleRow hold row indices.
     */
    private int firstVisiblePosition;
    private int firstVisibleRow;
    private int lastVisiblePosition;
    private int lastVisibleRow;

    private int spanCount = 1;

    private float aspectRatio = 1;

    private boolean pendingScroll;

    @Keep
    public SpannedGridLayoutManager(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, com.valtatec.R.styleable.SpannedGridLayoutManager,
                        defStyleAttr, defStyleRes);
        spanCount = a.getInt(com.valtatec.R.styleable.SpannedGridLayoutManager_spanCount, 1);
        setAspectRatio(a.getString(com.valtatec.R.styleable.SpannedGridLayoutManager_aspectRatio));
        a.getInt(com.valtatec.R.styleable.SpannedGridLayoutManager_android_orientation, 1);
        a.recycle();
        setAutoMeasureEnabled(true);
    }

    /**
     * Lays out positions from row's start through the last one sharing that start, each at its
     * column offset and at offsetY + row * rowHeight. Returns the covered height, or 0 when
     * ignoreHeight is set.
     */
    private int fillRow(int row, int offsetY, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int firstItemInRow = getRowStart(row);
        final int lastItemInRow = findRowEnd(row, state);
        // Rows above the first visible row are inserted at child index 0, which keeps children
        // ordered by position.
        int insertIndex = row < firstVisibleRow ? 0 : getChildCount();
        boolean ignoreHeight = false;
        for (int i = firstItemInRow; i <= lastItemInRow; i++) {
            final View v = recycler.getViewForPosition(i);
            final LayoutParams params = (LayoutParams) v.getLayoutParams();
            ignoreHeight |= params.isItemRemoved();
            final ItemSpan item = itemSpans.get(i);
            addView(v, insertIndex++);
            // Both specs are exact: the width covers the spanned columns and the height is rowSpan
            // * rowHeight. For example, offsets {0,120,240,360} with column 1 and span 2 give 240.
            measureChildWithDecorations(v,
                    getChildMeasureSpec(columnOffsets[item.column + item.columnSpan] - columnOffsets[item.column],
                            View.MeasureSpec.EXACTLY,
                            0,
                            params.width,
                            false),
                    getChildMeasureSpec(
                            rowHeight * item.rowSpan,
                            View.MeasureSpec.EXACTLY,
                            0,
                            params.height,
                            true));
            final int left = columnOffsets[item.column];
            final int top = offsetY + rowHeight * item.row;
            layoutDecorated(v,
                    left + params.leftMargin, //Left
                    top + params.topMargin, //Top
                    getDecoratedMeasuredWidth(v) + left + params.leftMargin, //Right
                    getDecoratedMeasuredHeight(v) + top + params.topMargin);//Bottom
            params.columnSpan = item.columnSpan;
            params.rowSpan = item.rowSpan;
        }
        // Widens the visible position range and keeps the matching row indices in step.
        if (firstItemInRow < firstVisiblePosition) {
            firstVisiblePosition = firstItemInRow;
            firstVisibleRow = getItemRow(firstVisiblePosition);
        }
        if (lastItemInRow > lastVisiblePosition) {
            lastVisiblePosition = lastItemInRow;
            lastVisibleRow = getItemRow(lastVisiblePosition);
        }
        if (ignoreHeight) return 0;
        final ItemSpan firstItemSpan = itemSpans.get(firstItemInRow);
        final ItemSpan lastItemSpan = itemSpans.get(lastItemInRow);
        final int fullRowSpan =
                lastItemSpan.row + lastItemSpan.rowSpan - firstItemSpan.row;
        return fullRowSpan * rowHeight;
    }

    /**
     * Returns the last position before the next distinct row start. When no later row has a
     * different start, this is the adapter's last item.
     */
    private int findRowEnd(int row, RecyclerView.State state){
        final int rowStart = findNextRowStart(row);
        final int rowEnd;
        if(rowStart != getLaidOutCount()){//If we found a row = row start of next row -1
            rowEnd = getRowStart(rowStart) - 1;
        }else{//Else is the last row, get last item count
            rowEnd = state.getItemCount()-1;
        }
        return rowEnd;
    }

    /**
     * Falls back to the span stored on an attached child at this position, or to 1x1 when no child
     * is attached there.
     */
    private SpanSize getSpanSize(int position){
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            if(position == getPosition(view)){
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                return new SpanSize(params.columnSpan, params.rowSpan);
            }
        }

        return SpanSize.DEFAULT;
    }

    /**
     * Keeps only the first start given for each row, so rows covered by a tall item keep its top
     * row's start. Rows must arrive in order.
     */
    private void addRowStart(int row, int rowStart) {
        if (getLaidOutCount() < row + 1) {
            itemRows.add(rowStart);
        }
    }

    private void layoutRemaining(RecyclerView.Recycler recycler,
                                 RecyclerView.State state, int offsetY) {
    }

    /**
     * Relies on itemSpans keys being 0..n-1, so size() bounds the positions. Returns -1 past the
     * end.
     */
    private int getItemRow(int pos){
        return pos<itemSpans.size()?itemSpans.get(pos).row :-1;
    }

    /**
     * Shrinks the size of an AT_MOST or EXACTLY spec by the given padding and margin.
     */
    private int getChildMeasureSpec(int viewSize, int padding, int margin) {
        if(padding==0&&margin==0)return viewSize;
        final int mode= View.MeasureSpec.getMode(viewSize);
        // UNSPECIFIED passes through unchanged. For example, EXACTLY 240 with padding 8 and margin
        // 8 becomes EXACTLY 224.
        if(mode==View.MeasureSpec.AT_MOST||mode==View.MeasureSpec.EXACTLY)return View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(viewSize)-padding-margin,mode);
        else return viewSize;
    }

    /**
     * Subtracts margins and decorRect insets so the child plus its decoration fills its cells.
     */
    private void measureChildWithDecorations(View view, int widthSpec, int heightSpec) {
        calculateItemDecorationsForChild(view, decorRect);
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        widthSpec = getChildMeasureSpec(widthSpec, lp.leftMargin + decorRect.left, lp.rightMargin
                + decorRect.right);
        heightSpec = getChildMeasureSpec(heightSpec, lp.topMargin + decorRect.top, lp.bottomMargin
                + decorRect.bottom);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Parses "w:h" into w / h, so "4:3" gives 1.333. Null, no colon, an empty side, a non-number
     * or a non-positive value throws IllegalArgumentException.
     */
    private void setAspectRatio(String aspectRatioStr) {
        if (null != aspectRatioStr) {
            int colonIndex = aspectRatioStr.indexOf(':');
            if (colonIndex >= 0 && colonIndex < aspectRatioStr.length() - 1) {
                String nominatorStr = aspectRatioStr.substring(0, colonIndex);
                String denominatorStr = aspectRatioStr.substring(colonIndex + 1);
                if (nominatorStr.length() > 0 && denominatorStr.length() > 0) {
                    try {
                        float nominatorValue = Float.parseFloat(nominatorStr);
                        float denominatorValue = Float.parseFloat(denominatorStr);
                        if (nominatorValue > 0 && denominatorValue > 0) {
                            aspectRatio = Math.abs(nominatorValue / denominatorValue);
                            return;
                        }
                    } catch (NumberFormatException e) {}
                }
            }
        }
        throw new IllegalArgumentException("Could not parse aspect ratio: '" + aspectRatioStr + "'");
    }

    public interface SpanSizeLookup {
        SpanSize getSpanSize(int position);
    }

    /**
     * Fields are mutable: computeSpans writes a clamped columnSpan back into the instance it
     * receives.
     */
    public static class SpanSize {

        public static final SpanSize DEFAULT = new SpanSize(1, 1);
        public int columnSpan;
        public int rowSpan;

        public SpanSize(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    /**
     * Walks the row's positions from last to first, using child indices relative to
     * firstVisiblePosition. If the row was the first or last visible one, that bound then moves past
     * it.
     */
    private void recycleRow(int row, RecyclerView.Recycler recycler, RecyclerView.State state){
        final int firstItemInRow = getRowStart(row);
        final int lastItemInRow = findRowEnd(row, state);

        for(int pos = lastItemInRow; pos>=firstItemInRow; pos--){
            int index = pos - firstVisiblePosition;
            removeAndRecycleViewAt(index,recycler);
        }

        if(row == firstVisibleRow){
            firstVisiblePosition = lastItemInRow + 1;

            firstVisibleRow = getItemRow(firstVisiblePosition);
        }
        if(row == lastVisibleRow){
            lastVisiblePosition = firstItemInRow - 1;
            lastVisibleRow = getItemRow(lastVisiblePosition);
        }
    }

    /**
     * Takes and returns a row index: the next row whose start differs, or getLaidOutCount() when
     * none does. With itemRows [0,0,3], row 0 gives 2.
     */
    private int findNextRowStart(int row) {
        int currentRowStart = getRowStart(row);

        row++;

        while(row < getLaidOutCount() && getRowStart(row) == currentRowStart){
            row++;
        }

        return row;
    }

    private int getRowStart(int row) {
        return itemRows.get(row);
    }

    /**
     * Places each item in the first row and column at or after the cursor where the starting
     * column is free; the cursor never moves back. columnRowSpans[c] is the first row where column
     * c is free. With 3 columns and items 2x2, 1x1, 1x1, 1x1, itemRows becomes [0,0,3] and
     * rowCount becomes 3.
     */
    private void computeSpans(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int itemCount = state.getItemCount();
        itemSpans = new SparseArray<>(itemCount);
        itemRows = new ArrayList<>();
        int currentRow = 0;
        int currentColumn = 0;
        addRowStart(0, 0);
        int[] columnRowSpans = new int[spanCount];
        for (int i = 0; i < itemCount; i++) {
            // The lookup is keyed by this value, not by i. A value of -1, or no lookup, uses an
            // attached child's span instead.
            final int postLayoutPosition = recycler.convertPreLayoutPositionToPostLayout(i);

            //Find the item span size, from the lookup or from an attached view
            final SpanSize span;
            if(postLayoutPosition != -1 && spanSizeLookup != null) {
                span = spanSizeLookup.getSpanSize(postLayoutPosition);
            }else{
                span = getSpanSize(i);
            }

            spanSize:
            {
                // Clamping guarantees that a fresh row at column 0 always fits, so the search
                // below ends.
                if(span.columnSpan > spanCount) span.columnSpan = spanCount;

                boolean hasSpace = currentColumn + span.columnSpan <= spanCount;//Chequeamos si cabe el item en la row actual
                columnSpace:
                while (true)
                {
                    while (hasSpace){//Mientras se pueda chequear para la sig columna
                        if(columnRowSpans[currentColumn] <= currentRow) break columnSpace;//Si la columna esta libre colocamos el item aqui
                        currentColumn++;//Proxima columna
                        hasSpace = currentColumn + span.columnSpan <= spanCount;//Chequeamos otra vez si cabe dicho item con el spanSize en esta sig columna
                    }
                    //Si no salio del while es porque no hay mas columnas libres para ese Item
                    //Nos vamos a la sig Row  para meterlo en una columna libre
                    currentRow++;
                    currentColumn = 0;
                    addRowStart(currentRow, i);
                    hasSpace = true;
                }
                itemSpans.put(i,//Creamos el nuevo ItemSpan
                        new ItemSpan(currentRow, span.rowSpan, currentColumn, span.columnSpan));
                for (int j = 0; j < span.columnSpan; j++){//Para todas las columnas que usa el item
                    columnRowSpans[currentColumn + j] = currentRow + span.rowSpan;//Asigno la fila donde termina
                }
                //This is a big element
                if(span.rowSpan > 1){
                    final int rowStartForItem = getRowStart(currentRow);
                    for(int j = 1; j<span.rowSpan; j++){
                        //Asigno el mismo rowStart para todas las filas que usa el item
                        addRowStart(currentRow + j, rowStartForItem);
                    }
                }
                //Siguiente columna
                currentColumn += span.columnSpan;
            }
        }
        // rowCount is the furthest row any column is occupied into, which includes the trailing
        // rows of tall items.
        rowCount = columnRowSpans[0];
        for (int j = 1; j < columnRowSpans.length; j++) {
            int rowSpan = columnRowSpans[j];
            if (rowSpan > rowCount) {
                rowCount = rowSpan;
            }
        }
    }

    private int getLaidOutCount(){
        return itemRows.size();
    }

    /**
     * Computes the row height and column offsets used to layout children.
     */
    private void updateRowHeight() {
        final int unpaddedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final float columnWidth = unpaddedWidth / spanCount;
        final int flooredColumnWidth = (int) Math.floor(columnWidth);
        // For example, an unpadded width of 1080, 3 columns and ratio 4:3 give a column of 360 and
        // a row height of 270.
        final float rowHeight = (1f / aspectRatio) * flooredColumnWidth;
        final int flooredRowHeight = (int) Math.floor(rowHeight);
        this.rowHeight = flooredRowHeight;
        calculateColumnOffsets();
    }

    /**
     * Resets internal state, but not span and row count.
     */
    private void resetState() {
        itemSpans = null;
        itemRows = null;
        firstVisiblePosition = 0;
        firstVisibleRow = 0;
        lastVisiblePosition = 0;
        lastVisibleRow = 0;
        rowHeight = 0;
        pendingScroll = false;
    }

    /**
     * Calculates new firstVisibleRow and firstVisiblePosition adjust it's views correctly
     */
    private void updateAnchor(){
        // Caps the first row so that a viewport's worth of rows stays below it, then collapses the
        // visible range to that row's start.
        final int bound = computeAnchorBound();
        if(firstVisibleRow > bound){
            firstVisibleRow = bound;
        }
        firstVisiblePosition = getRowStart(firstVisibleRow);
        lastVisibleRow = firstVisibleRow;
        lastVisiblePosition = firstVisiblePosition;
    }

    private int computeAnchorBound(){
        // For example, getHeight() = 1000 and rowHeight 270 give 4 + 1 = 5 rows. Mapping through the row
        // start lifts a row inside a tall item to that item's top row.
        final int rowsPerViewport = (int)Math.ceil((float)getHeight() / rowHeight) + 1;
        if(rowCount < rowsPerViewport)return 0;
        return getItemRow(getRowStart(rowCount - rowsPerViewport));
    }

    /**
     * Spreads the remainder one pixel at a time, so the last offset lands exactly on sum + getPaddingLeft(). A
     * sum of 1000 over 3 columns gives widths 333, 333 and 334.
     */
    private void calculateColumnOffsets(){
        columnOffsets = new int[spanCount+1];
        final int sum = getWidth() - getPaddingLeft() - getPaddingRight();
        int currentOffset = getPaddingLeft();
        columnOffsets[0] = currentOffset;
        final int baseWidth  = sum/ spanCount;
        int leftOver = sum % spanCount;
        int slack = 0;
        for(int i = 1; i<=spanCount; i++){
            int columnWidth = baseWidth;
            slack += leftOver;
            if(slack > 0 && spanCount - slack < leftOver) {
                slack -= spanCount;
                columnWidth++;
            }
            currentOffset += columnWidth;
            columnOffsets[i] = currentOffset;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(
                lp);
    }

    /**
     * Spans and rows from the old adapter no longer apply, so all state is reset.
     */
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        resetState();
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /**
     * Limits dy at either end, fills a row on the revealed side, and recycles one on the other. It
     * then applies -dy and returns the dy used.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //Delta is 0 or no elements
        if(getChildCount() == 0 || dy == 0) return 0;
        //Top of the first view
        final int firstViewTop = getDecoratedTop(getChildAt(0));
        if(dy < 0) {//Scrolling up
            // dy is limited to -emptyTop; for example, emptyTop 40 turns -100 into -40.
            if(firstVisibleRow == 0){//Avoid scrolling past item 0
                final int emptyTop = getPaddingTop() - firstViewTop;
                dy = Math.max(dy, -emptyTop);
            }
            if(firstViewTop - dy >= 0 && firstVisibleRow - 1 >= 0){//Trying to scroll past an item
                // This offset is row 0's y, because fillRow adds row * rowHeight. For example, row
                // 4, rowHeight 270 and top -30 give -1110.
                fillRow(firstVisibleRow - 1, firstViewTop - firstVisibleRow * rowHeight, recycler, state);
            }
            //Recycle last Item
            if(getDecoratedTop(getChildAt(getRowStart(lastVisibleRow)-firstVisiblePosition)) - dy > getHeight()){
                recycleRow(lastVisibleRow, recycler, state);
            }
        } else {
            final View lastView = getChildAt(getChildCount() - 1);
            // Once the last position is laid out, dy is capped to the remaining overflow and never
            // drops below 0.
            if(lastVisiblePosition == getItemCount()-1){
                dy = Math.min(dy, Math.max(getDecoratedBottom(lastView) - getHeight() + getPaddingBottom(), 0));
            }
            if(getDecoratedBottom(lastView) - dy < getHeight() && lastVisibleRow + 1 < getLaidOutCount()){
                fillRow(lastVisibleRow + 1, firstViewTop - firstVisibleRow * rowHeight, recycler, state);
            }
            //Recycle first Item
            if(getDecoratedBottom(getChildAt(findRowEnd(firstVisibleRow, state) - firstVisiblePosition)) - dy < 0){
                recycleRow(firstVisibleRow, recycler, state);
            }
        }
        offsetChildrenVertical(-dy);
        return dy;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /**
     * Returns the child view for the given position, or null if it is outside the laid out range.
     */
    @Override
    public View findViewByPosition(int position) {
        if(position < firstVisiblePosition || position > lastVisiblePosition){
            return null;
        }else return getChildAt(position - firstVisiblePosition);
    }

    /**
     * Row height and column offsets must be ready before fillRow. Spans are rebuilt on every pass
     * so they track the current item count.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateRowHeight();
        //Compute the spans
        computeSpans(recycler, state);
        // updateAnchor still works with no items, because addRowStart(0, 0) always creates
        // itemRows[0].
        if(state.getItemCount() == 0){//If adapter has no data
            detachAndScrapAttachedViews(recycler);
            firstVisibleRow = 0;
            updateAnchor();
            return;
        }
        //Cache initial Top
        int offsetY = getPaddingTop();
        // Puts the requested row at the top: row 3 with rowHeight 270 gives -810.
        if(pendingScroll){
            offsetY = -(firstVisibleRow * rowHeight);//Set offset for the item
            pendingScroll = false;
        } else if(getChildCount() != 0){//If children != 0
            int firstChildTop = getDecoratedTop(getChildAt(0));
            offsetY = firstChildTop - firstVisibleRow * rowHeight;
            updateAnchor();
        }
        detachAndScrapAttachedViews(recycler);
        //Layout the rows
        int rowStart = firstVisibleRow;
        final int fillHeight = getHeight();
        // The loop ends only once lastVisiblePosition reaches the last position.
        for(int itemCount = state.getItemCount() - 1; lastVisiblePosition < itemCount; rowStart = findNextRowStart(rowStart)){
            fillRow(rowStart, offsetY, recycler, state);
        }
        layoutRemaining(recycler, state, offsetY);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0)return 0;
        // For example, a top padding of 0, row 2, rowHeight 270 and child top -50 give 590.
        return getPaddingTop() + firstVisibleRow * rowHeight - getDecoratedTop(getChildAt(0));
    }

    /**
     * Positions past the end clamp to the last item. Placement waits for the next layout pass,
     * driven by pendingScroll.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position >= getItemCount())position = getItemCount() - 1;
        firstVisibleRow = getItemRow(position);
        updateAnchor();
        pendingScroll = true;
        removeAllViews();
        requestLayout();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Counts rowHeight once per entry in itemRows, plus the top and bottom padding.
        return getPaddingTop() + getLaidOutCount() * rowHeight + getPaddingBottom();
    }

    /**
     * Stores the span set in fillRow, so getSpanSize can read it back from an attached child.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        int rowSpan;
        int columnSpan;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

    /**
     * Grid placement: top row and left column, and how many rows and columns the item covers.
     */
    private static class ItemSpan {

        final int row;
        final int rowSpan;
        final int column;
        final int columnSpan;

        ItemSpan(int row, int rowSpan, int column, int span){
            this.row = row;
            this.rowSpan = rowSpan;
            this.column = column;
            this.columnSpan = span;
        }
    }
}
