package com.zalrabex.kids.mode_new.ms.util;

import static org.junit.Assert.assertEquals;

import cn.zalrabex.monsterclass.TestServer;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

import java.util.List;

/**
 * HttpUtil's usage reports reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void usageReportReachesTheServerInWholeSeconds() throws Exception {
        ContentServer lServer = TestServer.start();
        int lBefore = lServer.getStatistics().size();

        HttpUtil.getUtils().statistics("4901", "49", "2", 90500L);

        List<JSONObject> lRecorded = lServer.getStatistics();
        for (int i = 0; i < 100 && lRecorded.size() == lBefore; i++) {
            Thread.sleep(50);
            lRecorded = lServer.getStatistics();
        }
        JSONObject lReport = lRecorded.get(lRecorded.size() - 1);
        assertEquals("4901", lReport.getString("appId"));
        assertEquals("49", lReport.getString("category_id"));
        assertEquals("90", lReport.getString("runTime"));
    }
}
