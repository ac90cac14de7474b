package cn.zalrabex.db;

import static org.junit.Assert.assertEquals;

import cn.zalrabex.exframe.server.ServerDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local cache of cards and detail lists, through the app's own DB code.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private static ChildLocalDataStruct card(int aServerId, int aCategoryId) {
        ChildLocalDataStruct lCard = new ChildLocalDataStruct();
        lCard.setServerId(aServerId);
        lCard.setCategoryId(aCategoryId);
        lCard.setName("card " + aServerId);
        return lCard;
    }

    @Test
    public void cachingOneCategoryKeepsTheOthersCards() {
        DBUtilsT.saveChildListData(Arrays.asList(card(1, 51), card(2, 51)));
        DBUtilsT.saveChildListData(Arrays.asList(card(3, 50)));
        DBUtilsT.saveChildListData(Arrays.asList(card(2, 51)));

        assertEquals(1, DBUtilsT.findChildListData("51").size());
        assertEquals(2, DBUtilsT.findChildListData("51").get(0).getServerId());
        assertEquals(1, DBUtilsT.findChildListData("50").size());
        assertEquals(2, DBUtilsT.findChildListData(null).size());
    }

    @Test
    public void detailListSurvivesTheRoundTripThroughTheDatabaseForm() {
        ServerDataBean.DetailDataBean lBean = new ServerDataBean.DetailDataBean();
        lBean.setId(7);
        lBean.setName("Song");
        lBean.setCategory_id(51);
        lBean.setPic_show_type(2);
        List<ServerDataBean.DetailDataBean.ImagesBean> lImages = new ArrayList<>();
        for (String lUrl : new String[]{"http://a/1.png", "http://a/2.png"}) {
            ServerDataBean.DetailDataBean.ImagesBean lImage = new ServerDataBean.DetailDataBean.ImagesBean();
            lImage.setImg_url(lUrl);
            lImages.add(lImage);
        }
        lBean.setImages(lImages);

        ServerDataBean.DetailDataBean lBack = DataFormatConvert.toDetailDataBean(
                DataFormatConvert.toDetailList(Arrays.asList(lBean))).get(0);

        assertEquals(7, lBack.getId());
        assertEquals("Song", lBack.getName());
        assertEquals(51, lBack.getCategory_id());
        assertEquals(2, lBack.getImages().size());
        assertEquals("http://a/2.png", lBack.getImages().get(1).getImg_url());
        assertEquals(2, lBack.getImages().get(1).getPic_show_type());
    }

    @Test
    public void detailWithoutImagesConvertsToAnEmptyImageList() {
        ServerDataBean.DetailDataBean lBean = new ServerDataBean.DetailDataBean();
        lBean.setId(8);
        ServerDataBean.DetailDataBean lBack = DataFormatConvert.toDetailDataBean(
                DataFormatConvert.toDetailList(Arrays.asList(lBean))).get(0);
        assertEquals(0, lBack.getImages().size());
    }
}
