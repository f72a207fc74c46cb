/*
 * Checks how StickyGridHeadersGridView's AdapterWrapper lays a sectioned adapter out as grid
 * cells. Each section starts with a header row padded to the column count, and its items are
 * padded to fill the section's last row. toItemPosition maps a cell back to the adapter index, or
 * to -1 for header and filler cells; item clicks report that adapter index, while header clicks
 * report nothing. Changing the column count lays the sections out again.
 */
package com.naver.android.ndrive.ui.widget.stickygridheader;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyGridHeadersGridViewTest {

    /** Items named by day: "1a" belongs to header 1. */
    static class DayAdapter extends ArrayAdapter<String> implements StickyGridHeadersSimpleAdapter {
        DayAdapter(Activity activity, String... items) {
            super(activity, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the item's first character as a digit: "1a" gives 1, "2a" gives 2.
            return getItem(position).charAt(0) - '0';
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = new TextView(parent.getContext());
            header.setText("day " + getHeaderId(position));
            return header;
        }

        @Override
        public void loadHeaderThumbnail(int section, ImageView thumb) {
        }
    }

    @Test
    public void sectionsTakeAHeaderRowAndClicksReportTheItemPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new DayAdapter(activity, "1a", "1b", "1c", "2a"));

        // [header 1, empty] [1a, 1b] [1c, empty] [header 2, empty] [2a, empty]
        StickyGridHeadersGridView.AdapterWrapper wrapper = grid.mAdapter;
        // With two columns: header row 1, the rows [1a, 1b] and [1c, filler], header row 2, and
        // the row [2a, filler] make 5 rows by 2 = 10 cells.
        assertEquals(10, wrapper.getCount());
        // The expected adapter index for each of the 10 cells, with -1 for a header or filler
        // cell.
        int[] itemAt = {-1, -1, 0, 1, 2, -1, -1, -1, 3, -1};
        for (int raw = 0; raw < itemAt.length; raw++) {
            assertEquals("raw " + raw, itemAt[raw], wrapper.toItemPosition(raw));
        }
        // Cell 0 is a header and holds no item, cell 8 holds 2a, and filler cell 9 still reports
        // its section's header id, 2.
        assertNull(wrapper.getItem(0));
        assertEquals("2a", wrapper.getItem(8));
        assertEquals(2L, wrapper.getHeaderId(9));
        // Section 2 starts at cell 6, its header row; cell 5 is the filler beside 1c, and its row
        // starts at cell 4.
        assertEquals(6, wrapper.getFirstPositionByHeaderId(2));
        assertEquals(4, wrapper.getFirstPositionByItemPosition(5));

        final List<Integer> clicked = new ArrayList<Integer>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        // Cell 4 is 1c and reports adapter index 2, cell 0 is a header and reports nothing, and
        // cell 8 reports 3 for 2a.
        grid.performItemClick(null, 4, 0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 8, 0);
        assertEquals(2, clicked.size());
        assertEquals(2, (int) clicked.get(0));
        assertEquals(3, (int) clicked.get(1));

        // a column change lays the sections out again
        grid.setNumColumns(3);
        // With three columns: header row 1, the row [1a, 1b, 1c], header row 2, and the row [2a,
        // filler, filler] make 4 rows by 3 = 12 cells, and cell 9 is 2a at index 3.
        assertEquals(12, grid.mAdapter.getCount());
        assertEquals(3, grid.mAdapter.toItemPosition(9));
    }
}
