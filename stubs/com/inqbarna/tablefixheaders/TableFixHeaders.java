/*
 * Lays out an adapter's cells as a table with a fixed header row and column, and scrolls the
 * remaining cells by dragging. makeCells creates every cell at once and keeps all of them as child
 * views. The library, by contrast, creates only the cells on screen and recycles those that scroll
 * off, so a large table here holds all its cells at the same time.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TableFixHeaders (com.inqbarna:tablefixheaders, not served by any registry): a small
 * working table view fed by a TableAdapter. The header row (row -1) stays at the top, the header
 * column (column -1) at the left, the corner cell (-1, -1) in the top-left; dragging scrolls the
 * other cells beneath them. All cells are made when the adapter is set or its data changes; the
 * cells made before are handed back to the adapter as convertView, by view type.
 */
public class TableFixHeaders extends ViewGroup {

    private static final int BODY = 0, HEADER_ROW = 1, HEADER_COLUMN = 2, CORNER = 3;

    private final int touchSlop;
    private final Map<View, Integer> cellKinds = new HashMap<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            makeCells();
        }

        @Override
        public void onInvalidated() {
            makeCells();
        }
    };

    private TableAdapter adapter;
    /** [row + 1][column + 1]: index 0 is the header row / header column. */
    private View[][] cells = new View[0][0];
    private int[][] cellTypes = new int[0][0];
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int scrollXOffset;
    private int scrollYOffset;
    private float downX, downY, lastX, lastY;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollXOffset = 0;
        scrollYOffset = 0;
        makeCells();
    }

    private void makeCells() {
        Map<Integer, ArrayDeque<View>> scrap = new HashMap<>();
        for (int j = 0; j < cells.length; j++) {
            for (int i = 0; i < cells[j].length; i++) {
                ArrayDeque<View> views = scrap.get(cellTypes[j][i]);
                if (views == null) {
                    views = new ArrayDeque<>();
                    scrap.put(cellTypes[j][i], views);
                }
                views.add(cells[j][i]);
            }
        }
        removeAllViewsInLayout();
        cellKinds.clear();
        int rows = adapter == null ? -1 : adapter.getRowCount();
        int columns = adapter == null ? -1 : adapter.getColumnCount();
        cells = new View[rows + 1][columns + 1];
        cellTypes = new int[rows + 1][columns + 1];
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        for (int i = 0; i <= columns; i++) {
            widths[i] = adapter.getWidth(i - 1);
        }
        for (int j = 0; j <= rows; j++) {
            heights[j] = adapter.getHeight(j - 1);
        }
        // Added in drawing order: the body first, then the headers over it, the corner last.
        for (int j = 1; j <= rows; j++) {
            for (int i = 1; i <= columns; i++) {
                addCell(j, i, BODY, scrap);
            }
        }
        for (int j = 1; j <= rows; j++) {
            addCell(j, 0, HEADER_COLUMN, scrap);
        }
        for (int i = 1; i <= columns; i++) {
            addCell(0, i, HEADER_ROW, scrap);
        }
        if (rows >= 0 && columns >= 0) {
            addCell(0, 0, CORNER, scrap);
        }
        requestLayout();
        invalidate();
    }

    private void addCell(int j, int i, int kind, Map<Integer, ArrayDeque<View>> scrap) {
        int type = adapter.getItemViewType(j - 1, i - 1);
        ArrayDeque<View> views = scrap.get(type);
        View cell = adapter.getView(j - 1, i - 1, views == null ? null : views.poll(), this);
        LayoutParams params = cell.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(widths[i], heights[j]);
        }
        addViewInLayout(cell, -1, params, true);
        cells[j][i] = cell;
        cellTypes[j][i] = type;
        cellKinds.put(cell, kind);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(sum(widths, widths.length), widthMeasureSpec),
                resolveSize(sum(heights, heights.length), heightMeasureSpec));
        for (int j = 0; j < cells.length; j++) {
            for (int i = 0; i < cells[j].length; i++) {
                cells[j][i].measure(MeasureSpec.makeMeasureSpec(widths[i], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heights[j], MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollCells(0, 0);
    }

    /** Moves the scrolled part by (dx, dy), kept within the table, and places every cell. */
    private void scrollCells(int dx, int dy) {
        scrollXOffset = Math.max(0, Math.min(scrollXOffset + dx, sum(widths, widths.length) - getWidth()));
        scrollYOffset = Math.max(0, Math.min(scrollYOffset + dy, sum(heights, heights.length) - getHeight()));
        for (int j = 0; j < cells.length; j++) {
            int top = j == 0 ? 0 : sum(heights, j) - scrollYOffset;
            for (int i = 0; i < cells[j].length; i++) {
                int left = i == 0 ? 0 : sum(widths, i) - scrollXOffset;
                cells[j][i].layout(left, top, left + widths[i], top + heights[j]);
            }
        }
        invalidate();
    }

    private static int sum(int[] sizes, int count) {
        int total = 0;
        for (int k = 0; k < count; k++) {
            total += sizes[k];
        }
        return total;
    }

    /** Scrolled cells are drawn only outside the header row and column they pass under. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Integer kind = cellKinds.get(child);
        if (kind == null || kind == CORNER) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int left = kind == HEADER_COLUMN || widths.length == 0 ? 0 : widths[0];
        int top = kind == HEADER_ROW || heights.length == 0 ? 0 : heights[0];
        canvas.save();
        canvas.clipRect(left, top, getWidth(), getHeight());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    lastX = event.getX();
                    lastY = event.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The scroll only follows the finger while it moves and stops when the finger
                // lifts. The library, by contrast, flings the table on at the release speed.
                scrollCells(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }
}
