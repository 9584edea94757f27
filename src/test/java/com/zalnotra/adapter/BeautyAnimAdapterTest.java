package com.zalnotra.adapter;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.entity.BeautyAnimBean;
import com.zalnotra.net.BeautyRequestUtil;
import com.zalnotra.room.SharedClassroom;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Animated props: a page of props comes from the classroom server; the list shows which to download and which is chosen. */
@RunWith(RobolectricTestRunner.class)
public class BeautyAnimAdapterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void propsFromTheServerAreListed() {
        FragmentActivity activity = SharedClassroom.join(2, "Student");
        List<List<BeautyAnimBean>> pages = new ArrayList<>();
        BeautyRequestUtil.getmInstance().setOnResponseCall(new BeautyRequestUtil.onResponseCall() {
            @Override
            public void onSuccess(List<BeautyAnimBean> list, boolean isLastPage) {
                pages.add(list);
            }

            @Override
            public void onDownLoadSuccess() {
            }

            @Override
            public void onFailure(String error) {
                pages.add(null);
            }
        }).onRequestAnim(1, 3);
        until(() -> !pages.isEmpty());
        List<BeautyAnimBean> props = pages.get(0);
        assertEquals(3, props.size()); // the first page of the room's four props
        assertEquals("/props/3.zip", props.get(2).getZipUrl());
        props.get(2).setDownload(true);
        BeautyAnimAdapter adapter = new BeautyAnimAdapter(activity, props);
        adapter.setBeauty(true);
        adapter.setSelectPosition(2);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        until(() -> list.getChildCount() == 3);
        View toDownload = list.getChildAt(1), chosen = list.getChildAt(2);
        assertEquals(View.VISIBLE, toDownload.findViewById(R.id.tk_iv_download_beauty).getVisibility());
        assertNull(toDownload.findViewById(R.id.tk_rl_anim).getBackground());
        assertEquals(View.GONE, chosen.findViewById(R.id.tk_iv_download_beauty).getVisibility());
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.tk_rl_anim).getVisibility());
        assertNotNull(chosen.findViewById(R.id.tk_rl_anim).getBackground());
        BeautyRequestUtil.mInstance = null;
        activity.finish();
        SharedClassroom.leave();
    }
}
