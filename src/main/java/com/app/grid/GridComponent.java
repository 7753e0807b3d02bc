/*
 * Renders a scrolling grid by inflating one template child once per entry of a JSON array and
 * placing each copy in a UgenGridView. Attributes arrive through setAttribute, and the first added
 * child becomes the template through bindSource. bindData then pushes direction and spacing to the
 * view and calls layoutItems. layoutItems clears the view, computes the cell size from the
 * container size, and walks the data, mapping index i to line i / cols and slot i % cols. The view
 * reports size changes back through onLayoutChanged, so a pass skipped for a zero-sized container
 * is repeated once the view has a size.
 */
package com.app.grid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.meta.ClassMeta;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;
import com.lorradex.util.DimensionUtils;
import com.lorradex.util.IntParser;
import com.lorradex.util.JsonUtils;
import com.lorradex.view.BaseGroup;
import com.lorradex.view.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ugen网格组件。
 * <p>
 * gridDirection="column" 时纵向滚动，每行按列数自左而右填充；
 * gridDirection="row" 时横向滚动，每列按行数自上而下填充。
 */
@ClassMeta(value = {0, 1, 530, 19})
public class GridComponent extends BaseGroup<UgenGridView> {

    /** 网格方向。 */
    public String gridDirection = gridDirection_column;

    /** 方向：纵向（按列分格）。 */
    private static final String gridDirection_column = "column";
    /** 方向：横向（按行分格）。 */
    private static final String gridDirection_row = "row";

    /** 数据源。 */
    public JSONArray dataList;

    /** 格子模板节点。 */
    public BaseView dataSource;
    /** 格子模板配置。 */
    public Template.Node cellConfig;

    /** 格子间距。 */
    public int gap;
    /** 行间距。 */
    public int rowGap = Integer.MIN_VALUE;
    /** 列间距。 */
    public int columnGap = Integer.MIN_VALUE;

    /** 模板声明的格子宽度。 */
    public int cellWidth;
    /** 模板声明的格子高度。 */
    public int cellHeight;

    /** 当前设定的列数。 */
    public int columnCount = 3;
    /** 当前设定的行数。 */
    public int rowCount = 3;

    // ========== 构造 / 生命周期 ==========

    /** 构造器。 */
    public GridComponent(Context context) {
        super(context);
    }

    public UgenGridView createView() {
        // The component registers itself as listener so that onSizeChanged of the view reaches
        // onLayoutChanged below and the cells are laid out again.
        UgenGridView view = new UgenGridView(context);
        // 注入布局监听
        view.setLifecycleListener(this);
        return view;
    }

    @Override
    public void bindData() {
        super.bindData();
        UgenGridView view = getGridView();
        if (view == null) {
            return;
        }
        // 将属性同步到视图
        view.setGridDirection(gridDirection);
        // Column gap spaces cells within a line and row gap spaces the lines; both fall back to
        // gap while unset.
        view.setHorizontalSpacing(getColumnGap());
        view.setVerticalSpacing(getRowGap());
        // layoutItems runs after setGridDirection because the content container is only attached
        // to a scroller once a direction has been applied.
        layoutItems(view);
    }

    // ========== 属性解析 / 子控件解析 ==========

    @Override
    public void setAttribute(String key, String value) {
        super.setAttribute(key, value);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Keys not listed here are left to the superclass call above.
        switch (key) {
            case "columns":
                // columns and rows share one parser; a zero or negative count also becomes 3, so
                // later division by the per-line count never divides by zero.
                columnCount = parseColumnCount(value);
                break;
            case "rows":
                rowCount = parseColumnCount(value);
                break;
            case "gridDirection":
                // Any value other than "row", including null, selects column mode.
                if (gridDirection_row.equals(value)) {
                    gridDirection = gridDirection_row;
                } else {
                    gridDirection = gridDirection_column;
                }
                break;
            case "gap":
                // The float dimension is truncated toward zero by the int cast.
                gap = (int) DimensionUtils.parseDimension(
                        context, value);
                break;
            case "rowGap":
                // Setting rowGap or columnGap replaces Integer.MIN_VALUE, the unset marker that
                // makes getRowGap and getColumnGap fall back to gap.
                rowGap = (int) DimensionUtils.parseDimension(
                        context, value);
                break;
            case "columnGap":
                columnGap = (int) DimensionUtils.parseDimension(
                        context, value);
                break;
            case "dataList":
                dataList = JsonUtils.parseArray(
                        value, (JSONArray) null);
                break;
            default:
                break;
        }
    }

    @Override
    public void addChild(BaseView childView) {
        // 格子模板
        bindSource(childView);
    }

    // The layout params are ignored because the child is only kept as a template.
    @Override
    public void addChild(BaseView childView, ViewGroup.LayoutParams params) {
        // 格子模板
        bindSource(childView);
    }

    @Override
    public void onLayoutChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onLayoutChanged(width, height, oldWidth, oldHeight);
        // 布局尺寸变化时重新排列格子
        if (width > 0 && height > 0) {
            // A zero width or height is skipped because layoutItems needs both to size the cells.
            layoutItems(getGridView());
        }
    }

    // ========== 属性辅助方法 ==========

    /** 解析行/列数配置，非法时返回默认值 3。 */
    private int parseColumnCount(String value) {
        int count = IntParser.parseInt(value, 3);
        if (count > 0) {
            return count;
        }
        return 3;
    }

    /** 获取数据总数。 */
    private int getDataCount() {
        if (dataList != null) {
            return dataList.length();
        }
        return 0;
    }

    /**
     * 获取当前可渲染的元素数量。
     * <p>
     * 已设置格子模板时为数据源长度，否则为 0。
     */
    private int getVisibleItemCount() {
        // Without a usable template nothing can be inflated, so the count is zero even when
        // dataList has entries.
        if (hasDataSource()) {
            return getDataCount();
        }
        return 0;
    }

    /** 确定列间距：columnGap 已设置则用之，否则用 gap。 */
    private int getColumnGap() {
        // Only Integer.MIN_VALUE counts as unset; any other value, including 0 or a negative one,
        // overrides gap.
        if (columnGap != Integer.MIN_VALUE) {
            return columnGap;
        }
        return gap;
    }

    /** 确定行间距：rowGap 已设置则用之，否则用 gap。 */
    private int getRowGap() {
        if (rowGap != Integer.MIN_VALUE) {
            return rowGap;
        }
        return gap;
    }

    /**
     * 判断是否已设置格子模板。
     * <p>
     * 标准为配置对象非空，且宽/高根据方向分别有值。
     */
    private boolean hasDataSource() {
        if (cellConfig == null) {
            return false;
        }
        // Row mode needs a declared width because the height is computed from rowCount; column
        // mode needs a declared height because the width is computed from columnCount.
        if (gridDirection_row.equals(gridDirection)) {
            // 横向模式要求宽度有值
            if (cellWidth > 0) {
                return true;
            }
            return false;
        }
        // 纵向模式要求高度有值
        if (cellHeight > 0) {
            return true;
        }
        return false;
    }

    /**
     * 保存格子模板。
     * <p>
     * 只记录第一个子节点，后续添加的忽略。
     */
    private void bindSource(BaseView source) {
        // A null child and every child after the first are dropped, so dataSource, cellConfig and
        // both sizes always come from the same template.
        if (source == null || dataSource != null) {
            return;
        }
        dataSource = source;
        cellConfig = source.getNode();
        // The template also joins the inherited children list.
        children.add(source);
        // 宽度、高度
        cellWidth = Math.max(source.getLayoutWidth(), 0);
        cellHeight = Math.max(source.getLayoutHeight(), 0);
    }

    /**
     * 按列/行填充格子。
     * <p>
     * 清空现有格子后，按数据条数逐个用模板创建格子，放入对应行/列，
     * 并把该条数据绑定到格子上。
     */
    private void layoutItems(UgenGridView view) {
        if (view == null) {
            return;
        }
        // Old cells are removed before any early return, so an empty or template-less grid shows
        // nothing rather than stale cells.
        view.removeAllCells();
        if (cellConfig == null || !hasDataSource()) {
            return;
        }
        int dataCount = getVisibleItemCount();
        int x = dataCount;
        if (x <= 0) {
            return;
        }
        int containerWidth = view.getWidth();
        int containerHeight = view.getHeight();
        // A zero-sized container leaves the grid empty here, and onLayoutChanged runs this method
        // again once a real size is known.
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }
        int cellTargetWidth = calcCellWidth(
                containerWidth);
        int cellTargetHeight = calcCellHeight(
                containerHeight);
        int i;
        int cols;

        // 每行/列的格子数
        cols = getEffectiveColumns();
        // 总行/列数，用于确定最后一行/列。
        int totalRow;
        // Example: 7 items with 3 per line give cols 3 and totalRow (7 + 2) / 3 = 3.
        totalRow = calcRowCount(x, cols);

        // 遍历数据生成格子
        i = 0;
        while (i < x) {
            int col = i % cols;
            int row = i / cols;

            // 是否为本行/列最后一个格子
            boolean col_row = col == cols - 1
                    || i == x - 1;
            // 是否为最后一行/列
            boolean row_row = row == totalRow - 1;

            // col_row is true for the last slot of a line or for the final item, and it removes
            // that cell's trailing margin; row_row removes the margin after the last line. Item 6
            // of 7 has both flags true.
            CellHolder holder;
            holder = createCell();

            // When a cell fails to inflate, nothing is added or bound for that item.
            if (holder != null) {
                // 添加格子
                View cellView;
                cellView = CellHolder.getView(holder);
                view.addCell(cellView, row,
                        col_row, row_row,
                        cellTargetWidth, cellTargetHeight);
                // 绑定该格子对应的数据项
                ViewBuilder builder = CellHolder
                        .getBuilder(holder);
                // Entry i of dataList feeds cell i; a non-object entry binds an empty object.
                JSONObject itemJson = getItemJson(i);
                builder.bind(itemJson);
            }
            i++;
        }
    }

    // ========== 计算辅助 ==========

    /** 获取每行/列的格子数，返回非零值。 */
    private int getEffectiveColumns() {
        // In row mode the count per line is rowCount, because each column is filled from top to
        // bottom.
        if (gridDirection_row.equals(gridDirection)) {
            if (rowCount > 0) {
                return rowCount;
            }
            return 3;
        }
        if (columnCount > 0) {
            return columnCount;
        }
        return 3;
    }

    /**
     * 计算格子总行数：数据量除以每行格子数向上取整，至少为 1；
     * 数据量不大于 0 时返回 0。
     */
    private int calcRowCount(int dataCount, int columns) {
        if (dataCount <= 0) {
            return 0;
        }
        int cols = Math.max(columns, 1);
        // Ceiling division: 10 items with 4 per line give (10 + 3) / 4 = 3 lines.
        int rows = (dataCount + cols - 1) / cols;
        return Math.max(rows, 1);
    }

    /** 根据格子索引提取对应的数据项。 */
    private JSONObject getItemJson(int itemIndex) {
        Object item = null;
        if (itemIndex >= 0) {
            if (dataList != null) {
                // opt returns null past the end instead of throwing, which leads to the empty
                // object below.
                item = dataList.opt(itemIndex);
            }
        }
        if (item instanceof JSONObject) {
            return (JSONObject) item;
        }
        // An empty object is returned rather than null, so every builder still has something to
        // bind.
        return new JSONObject();
    }

    /**
     * 计算格子目标宽度。
     * <p>
     * 纵向模式下宽度由列数均分剩余空间，横向模式下宽度为模板声明值。
     */
    private int calcCellWidth(int containerWidth) {
        // In row mode the declared template width is used unchanged.
        if (gridDirection_row.equals(gridDirection)) {
            return cellWidth;
        }
        // For example, width 1080, no padding, 3 columns and a gap of 30 give (1080 - 60) / 3 =
        // 340. The result is never below 1.
        int totalGap = getEffectiveColumns() - 1;
        int horizontalSpace = getColumnGap() * totalGap;
        int innerSpace = containerWidth;
        innerSpace -= (int) paddingLeft;
        innerSpace -= (int) paddingRight;
        int availableWidth = innerSpace - horizontalSpace;
        int computedWidth = availableWidth / getEffectiveColumns();
        return Math.max(computedWidth, 1);
    }

    /**
     * 计算格子目标高度。
     * <p>
     * 横向模式下高度由行数均分剩余空间，纵向模式下高度为模板声明值。
     */
    private int calcCellHeight(int containerHeight) {
        if (gridDirection_column.equals(gridDirection)) {
            return cellHeight;
        }
        // Example: a height of 600, no padding, rowCount 2 and a row gap of 20 give (600 - 20) / 2
        // = 290. getEffectiveColumns returns rowCount here because the direction is row.
        int totalGap = getEffectiveColumns() - 1;
        int gapSpace = getRowGap() * totalGap;
        int innerSpace = containerHeight;
        innerSpace -= (int) paddingTop;
        innerSpace -= (int) paddingBottom;
        int availableHeight = innerSpace - gapSpace;
        int computedHeight = availableHeight / getEffectiveColumns();
        return Math.max(computedHeight, 1);
    }

    // ========== 格子创建 ==========

    /**
     * 格子单元：持有构建器与格子根视图。
     */
    @ClassMeta(
            value = {0, 1, 530, 220}
    )
    private static class CellHolder {
        // The builder is kept together with its inflated view, so layoutItems binds data to the
        // same tree it added to the grid.
        public final ViewBuilder builder;
        public final View view;

        private CellHolder(ViewBuilder builder, View view) {
            this.builder = builder;
            this.view = view;
        }

        public static View getView(CellHolder cellHolder) {
            return cellHolder.view;
        }

        public static ViewBuilder getBuilder(CellHolder cellHolder) {
            return cellHolder.builder;
        }
    }

    /** 依据格子模板创建单元格，创建失败返回 null。 */
    private CellHolder createCell() {
        ViewBuilder builder;
        // Each cell gets its own builder, set up with this component's renderer, callbacks and
        // options, so the cells share handlers but not view trees.
        builder = new ViewBuilder(context);
        // 配置构建器
        builder.init(null, renderer);
        builder.setDataCallback(dataCallback);
        builder.setHostCallback(hostCallback);
        builder.setRenderOptions(renderOptions);

        // 按模板构建节点
        BaseView cellView;
        cellView = builder.inflate(cellConfig);

        if (cellView == null) {
            return null;
        }

        // A node without an Android view has nothing to place, so it is handled like a failed
        // inflate.
        if (cellView.getView() == null) {
            return null;
        }

        builder.setRoot(cellView);

        // 格子内容撑满容器
        View itemView = cellView.getView();
        // The view fills its parent here; addCell later replaces these params with FrameLayout
        // params.
        itemView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        // 返回 CellHolder
        return new CellHolder(builder, itemView);
    }

    /**
     * 安全获取网格视图，类型不符时返回 null。
     */
    private UgenGridView getGridView() {
        if (view instanceof UgenGridView) {
            return (UgenGridView) view;
        }
        return null;
    }

    @Override
    public View onCreateView() {
        // View creation through onCreateView goes through createView, so the lifecycle listener is
        // registered either way.
        return createView();
    }
}
