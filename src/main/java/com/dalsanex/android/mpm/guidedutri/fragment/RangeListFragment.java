/*
 * Shows a fixed grid of twelve waste categories and opens WasteListActivity for the tapped one.
 * Sizing waits for the first layout pass, when the GridView and its parent have real sizes. The
 * callback then picks three or four columns and a column width so the rows fit the parent's
 * height, and narrows the GridView to the width those columns take. Only after that does it fill
 * the list and set the adapter. The category list, adapter and grid are fields shared by the
 * layout callback and the click listener.
 */
package com.dalsanex.android.mpm.guidedutri.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalsanex.android.mpm.guidedutri.Model.Category;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.activity.WasteListActivity;
import com.dalsanex.android.mpm.guidedutri.adapter.CategoryAdapter;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;

import java.util.ArrayList;

public class RangeListFragment extends Fragment {

    private static final String TAG = "RangeListFragment";

    /**
     * Rebuilt by initGridArray and handed to the adapter; it holds the twelve categories in
     * display order.
     */
    private ArrayList<Category> gridArray = new ArrayList<>();
    private CategoryAdapter adapter;

    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_range_list, container,false);

        init(view);

        return view;
    }

    private void init(View view){
        initGraphicalComponents(view);
    }

    private void initGraphicalComponents(View view){
        if(view != null){
            gridView = (GridView)view.findViewById(R.id.gridView);

            // Before the first layout pass, getWidth and getHeight return 0, so all sizing happens
            // in this callback.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // Removed at once, so the sizing and adapter setup run a single time and not
                    // on every later layout change.
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Get layout and grid dimensions
                    int layoutHeight = ((View)gridView.getParent()).getHeight();
                    // Width of one square cell when three columns and four horizontal gaps share
                    // the grid width; the four-column value uses five gaps instead. With a width
                    // of 1000 and a gap of 10, they come to 320 and 237.
                    int sizeColumnThreeColumns =
                            (gridView.getWidth() - gridView.getResources().getDimensionPixelSize(R.dimen.gridview_horizontal_spacing) * 4) / 3;
                    int sizeColumnFourColumns =
                            (gridView.getWidth() - gridView.getResources().getDimensionPixelSize(R.dimen.gridview_horizontal_spacing) * 5) / 4;

                    int girdViewNumRows = 4;
                    // Height of a two-line title, measured at the full grid width. Each cell is a
                    // square image of the three-column width plus this title, so a title height of
                    // 40 gives a cellHeight of 360.
                    int cellTitleHeight = getHeight(getContext(), gridView.getWidth());
                    int cellHeight = sizeColumnThreeColumns + cellTitleHeight;

                    // Twelve categories fill either four rows of three or three rows of four.
                    // These two values are the heights that four rows and three rows of cellHeight
                    // need, with their vertical gaps; cellHeight 360 and a gap of 10 give 1490 and
                    // 1120.
                    int gridContentHeightForFourColumns = girdViewNumRows * cellHeight +
                            (girdViewNumRows +1) * gridView.getResources().getDimensionPixelSize(R.dimen.gridview_vertical_spacing);
                    int gridContentHeightForThreeColumns = (girdViewNumRows - 1) * cellHeight +
                            girdViewNumRows * gridView.getResources().getDimensionPixelSize(R.dimen.gridview_vertical_spacing);

                    int columnCount;
                    int columnWidth;

                    // With a layout height of 1600, four rows fit and the plain three-column grid
                    // is used. With 1200, only three rows fit, so four columns are used: (1200 -
                    // 40) / 3 - 40 = 346, capped to 237. With 1000, neither fits, so three columns
                    // are shrunk: (1000 - 50) / 4 - 40 = 197.
                    if (gridContentHeightForFourColumns > layoutHeight) {

                        if (gridContentHeightForThreeColumns <= layoutHeight) {
                            columnCount = 4;
                            columnWidth =
                                    ((layoutHeight - (girdViewNumRows) * gridView.getResources().getDimensionPixelSize(R.dimen.gridview_vertical_spacing)) / (columnCount - 1))
                                            - cellTitleHeight;

                            // Capped so that four columns still fit across the grid width.
                            if (columnWidth > sizeColumnFourColumns) {
                                columnWidth = sizeColumnFourColumns;
                            }

                            gridView.setColumnWidth(columnWidth);
                            // girdViewNumRows is 4 here, the same value as columnCount.
                            gridView.setNumColumns(girdViewNumRows);

                            // The GridView is narrowed to exactly its columns plus gaps, for
                            // example 4 × 237 + 5 × 10 = 998.
                            gridView.getLayoutParams().width =
                                    girdViewNumRows * columnWidth + (girdViewNumRows + 1) * gridView.getResources()
                                            .getDimensionPixelSize(R.dimen.gridview_horizontal_spacing);
                        } else {
                            columnCount = 3;
                            columnWidth =
                                    ((layoutHeight - (girdViewNumRows + 1) * gridView.getResources().getDimensionPixelSize(R.dimen.gridview_vertical_spacing)) / girdViewNumRows)
                                            - cellTitleHeight;

                            // Capped so that three columns still fit across the grid width.
                            if (sizeColumnThreeColumns < columnWidth) {
                                columnWidth = sizeColumnThreeColumns;
                            }

                            gridView.setColumnWidth(columnWidth);
                            gridView.setNumColumns(columnCount);

                            gridView.getLayoutParams().width =
                                    columnCount * columnWidth + (columnCount + 1) *
                                            gridView.getResources().getDimensionPixelSize(R.dimen.gridview_horizontal_spacing);
                        }
                    } else {
                        columnCount = 3;
                        columnWidth = sizeColumnThreeColumns;

                        gridView.setColumnWidth(columnWidth);
                        gridView.setNumColumns(columnCount);

                        gridView.getLayoutParams().width =
                                columnCount * columnWidth + (columnCount + 1) *
                                        gridView.getResources().getDimensionPixelSize(R.dimen.gridview_horizontal_spacing);
                    }

                    // The data and adapter are set only after sizing, so the adapter is attached
                    // once the column width and count are fixed.
                    initGridArray();
                    initGridView();
                }
            });
        }
    }

    /**
     * Builds an unattached TextView styled like a cell title, at 12sp with two lines of text, and
     * measures it with the given width as an upper bound. The result is the pixel height of a
     * two-line title, which changes with screen density and the user's font scale.
     */
    private static int getHeight(Context context, int columnWidth) {
        TextView cellTitle = new TextView(context);
        cellTitle.setPadding(0, 0, 0, 0);
        cellTitle.setTypeface(Typeface.DEFAULT);
        // Set any text with 2 lines.
        cellTitle.setText("text\ntext", TextView.BufferType.SPANNABLE);
        cellTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

        // Measure at computed width of cell
        cellTitle.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return cellTitle.getMeasuredHeight();
    }

    private void initGridArray(){

        Category category;
        // The fragment may outlive its view, so a new view starts from an empty list.
        gridArray.clear();

        // The first argument is the id sent as "id_gamme" when the category is tapped, and the
        // order of these calls is the order shown in the grid.
        category = new Category(9, getResources().getString(R.string.category_paper), R.drawable.ico_papier);
        gridArray.add(category);

        category = new Category(10, getResources().getString(R.string.category_plastic), R.drawable.ico_plastique);
        gridArray.add(category);

        category = new Category(12, getResources().getString(R.string.category_glass), R.drawable.ico_verre);
        gridArray.add(category);

        category = new Category(7, getResources().getString(R.string.category_metal), R.drawable.ico_metaux);
        gridArray.add(category);

        category = new Category(11, getResources().getString(R.string.category_leather), R.drawable.ico_textile);
        gridArray.add(category);

        category = new Category(8, getResources().getString(R.string.category_furniture), R.drawable.ico_mobilier);
        gridArray.add(category);

        category = new Category(6, getResources().getString(R.string.category_electric), R.drawable.ico_elec);
        gridArray.add(category);

        category = new Category(2, getResources().getString(R.string.category_dangerous), R.drawable.ico_dangereux);
        gridArray.add(category);

        category = new Category(3, getResources().getString(R.string.category_building), R.drawable.ico_bat);
        gridArray.add(category);

        category = new Category(5, getResources().getString(R.string.category_various), R.drawable.ico_divers);
        gridArray.add(category);

        category = new Category(4, getResources().getString(R.string.category_organic), R.drawable.ico_organi);
        gridArray.add(category);

        category = new Category(1, getResources().getString(R.string.category_wood), R.drawable.ico_bois);
        gridArray.add(category);
    }

    private void initGridView(){

        // Creates a new adapter over the shared list; the click listener reads items back from it
        // by position.
        adapter = new CategoryAdapter(getActivity(), R.layout.item_category, gridArray);

        gridView.setAdapter(adapter);
        gridView.setDrawSelectorOnTop(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                if(adapter != null){

                    Category category = adapter.getItem(position);

                    Analytics.sendEvent((AppCompatActivity) getActivity(), "Basic-event",
                            "clic",
                            String.format("gamme-%s", category.getName()));

                    Intent intent = new Intent(getActivity(), WasteListActivity.class);
                    // WasteListActivity receives the category id and name under these two keys.
                    intent.putExtra("id_gamme", category.getId());
                    intent.putExtra("name_gamme", category.getName());
                    startActivity(intent);
                }
            }
        });

    }

}
