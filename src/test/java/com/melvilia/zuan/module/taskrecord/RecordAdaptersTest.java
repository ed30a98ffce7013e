/*
 * Renders rows of the two record adapters directly, without an activity. Each row is built by
 * getView with no recycled view and a bare FrameLayout parent, and its TextViews are then read by
 * id. The review adapter is fed items that differ only in their status markup. The day-grouped
 * adapter gets a section header followed by one task row. Amounts arrive in hundredths of a yuan
 * and are shown with two decimals.
 */
package com.melvilia.zuan.module.taskrecord;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.module.taskrecord.all.AdapterTaskItem;
import com.melvilia.zuan.module.taskrecord.canyuzhong.AdapterTaskItemDoing;
import com.melvilia.zuan.module.taskrecord.canyuzhong.ItemTaskDoing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The record tab's rows: review states, and the day headers of the steps in hand. */
@RunWith(RobolectricTestRunner.class)
public class RecordAdaptersTest {

    @Before
    public void setUp() {
        // Configures the shared image loader before any row is inflated.
        ImageLoderConfigUtils.initImageLoderConfig(RuntimeEnvironment.getApplication());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a review item whose only varying field is the status string, which may carry HTML
     * font markup or be null.
     */
    private static ItemHomeAppItem review(String status) {
        ItemHomeAppItem item = new ItemHomeAppItem();
        item.name = "极速借";
        item.bonus = "200";
        item.flowname = "下载注册";
        item.flow_attribute = 1;
        item.status = status;
        return item;
    }

    @Test
    public void reviewRowsShowTheirStateAndRefusedOnesTheReasonLink() {
        ArrayList<ItemHomeAppItem> list = new ArrayList<>();
        // The first two statuses wrap their label in a font tag, and the rows below show the label
        // text without the markup.
        list.add(review("<font color='#ff0000'>已拒绝</font>"));
        list.add(review("<font color='#ff9900'>审核中</font>"));
        list.add(review(null));
        AdapterTaskItem adapter = new AdapterTaskItem(list, RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View refused = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.tv_refuse_check_reson).getVisibility());
        // bonus "200" reads as 200 hundredths and is shown as "+ 2.00元". A refused row hides its
        // status text and shows the reason link instead.
        assertEquals("+ 2.00元", text(refused, R.id.tv_refuse_money_show));
        assertEquals(View.GONE, refused.findViewById(R.id.tv_status).getVisibility());
        assertEquals("上传截图", text(refused, R.id.tv_size));

        View reviewing = adapter.getView(1, null, parent);
        assertEquals("审核中", text(reviewing, R.id.tv_status));
        assertEquals(View.GONE, reviewing.findViewById(R.id.tv_refuse_check_reson).getVisibility());

        // A null status yields an empty status text.
        assertEquals("", text(adapter.getView(2, null, parent), R.id.tv_status));
    }

    @Test
    public void dayHeaderSumsInYuan() {
        ArrayList<ItemTaskDoing.Item> list = new ArrayList<>();
        ItemTaskDoing.Item header = new ItemTaskDoing.Item();
        // Setting PINNED_TYPE to SECTION makes this item a day header rather than a task row.
        header.PINNED_TYPE = ItemTaskDoing.SECTION;
        header.time = "2026-12-16";
        header.sumAward = "180";
        list.add(header);
        ItemTaskDoing.Item row = new ItemTaskDoing.Item();
        row.name = "天天消消乐";
        row.bonus = "100";
        row.flowname = "下载并试玩3分钟";
        list.add(row);
        AdapterTaskItemDoing adapter = new AdapterTaskItemDoing(list, RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View head = adapter.getView(0, null, parent);
        assertEquals("2026-12-16", text(head, R.id.date));
        // sumAward "180" becomes 1.80 in the header's total, the same hundredths-to-yuan
        // conversion as the bonus above.
        assertEquals("合计1.80元", text(head, R.id.balance));
        assertEquals("天天消消乐", text(adapter.getView(1, null, parent), R.id.text_name));
    }
}
