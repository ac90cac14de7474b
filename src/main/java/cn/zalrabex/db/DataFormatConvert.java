/*
 * Maps data between three shapes: server beans (ServerDataBean), local table rows
 * (ChildLocalDataStruct, DetailLocalDataStruct, DetailListRootData) and the UI bean
 * CoreDataBean.DataBean. Detail data makes a round trip. toDetailList flattens each server bean
 * into a DetailListRootData row, joining its image URLs into one string. toDetailDataBean rebuilds
 * the bean from a row, and toCartoonDataList then turns it into a DataBean. Every public
 * list-converting method returns null for a null list and an empty list for an empty one, keeping
 * the input order.
 */
package cn.zalrabex.db;

import android.text.TextUtils;

import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.exframe.server.ServerDataBean;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;

import java.util.ArrayList;
import java.util.List;

public class DataFormatConvert {

    /**
     * 服务器子分类数据列表对象 转换 本地数据库存储的对象
     *
     * @param aSubCateListBeanList
     * @return
     */
    public static List<ChildLocalDataStruct> serverSubCateListToLocalDataStruct(List<ServerDataBean.SubcateListBean> aSubCateListBeanList) {
        if (aSubCateListBeanList == null) {
            return null;
        } else {
            List<ChildLocalDataStruct> lResultList = new ArrayList<>();
            for (ServerDataBean.SubcateListBean lSubCateListBean : aSubCateListBeanList) {
                // Makes one new row per server bean; the server id becomes SERVER_ID, which
                // DBUtilsT.saveChildListData uses to prune rows the server no longer sends.
                ChildLocalDataStruct lData = new ChildLocalDataStruct();
                lData.setServerId(lSubCateListBean.getId());
                lData.setName(lSubCateListBean.getName());
                lData.setDesc(lSubCateListBean.getDesc());
                lData.setSubAmount(lSubCateListBean.getAmount());
                lData.setCategoryId(lSubCateListBean.getCategory_id());
                // The category list is stored as one string built by ArrayUtil.toString.
                lData.setSubCategoryId(ArrayUtil.toString(lSubCateListBean.getCategorys()));
                lData.setSubCategoryName(lSubCateListBean.getCategory_names());

                // Download, icon, language, image and version fields are copied as the server sent
                // them, with no defaults substituted for nulls.
                lData.setDownUrl(lSubCateListBean.getDown_url());
                lData.setDuration(lSubCateListBean.getDuration());
                lData.setIconUrl(lSubCateListBean.getIcon());
                lData.setLangId(lSubCateListBean.getLang_id());
                lData.setImgUrl(lSubCateListBean.getImages());
                lData.setImageType(lSubCateListBean.getPic_show_type());
                // The same age list is kept twice: as its joined text in ageDesc and as a min-max
                // range from getAgeRange.
                lData.setAgeDesc(ArrayUtil.toString(lSubCateListBean.getAlbum_ages()));
                // getAgeRange parses each age, so one non-numeric age throws NumberFormatException
                // out of this whole conversion.
                lData.setAgeRange(getAgeRange(lSubCateListBean.getAlbum_ages()));
                // orderId and the free flag copy the server values as they are; no sorting or
                // filtering happens here.
                lData.setOrderId(lSubCateListBean.getOrdid());
                lData.setFree(lSubCateListBean.getIs_free());
                lData.setPackName(lSubCateListBean.getPackage_name());
                lData.setVersionCode(lSubCateListBean.getVersion_code());
                lData.setVersionName(lSubCateListBean.getVersion_name());
                lData.setType(lSubCateListBean.getType());
                // Tag and is_online are turned into text with String.valueOf; is_online is stored
                // under typeDetail.
                lData.setTag(String.valueOf(lSubCateListBean.getTag()));
                lData.setTypeDetail(String.valueOf(lSubCateListBean.getIs_online()));

                lResultList.add(lData);
            }
            return lResultList;
        }
    }

    /**
     * 转换 年龄段 为范围
     *
     * @param aAlbumAges
     * @return
     */
    public static String getAgeRange(List<String> aAlbumAges) {
        if (aAlbumAges == null) {
            aAlbumAges = new ArrayList<>();
        }
        // Min starts at Integer.MAX_VALUE and max at 0, so the first age sets both; for ["3", "6",
        // "4"] the result is "3-6".
        int lMin = Integer.MAX_VALUE;
        int lMax = 0;
        for (String lAlbumAge : aAlbumAges) {
            // Integer.parseInt throws NumberFormatException on a non-numeric or null entry, and
            // nothing here catches it.
            int lIntAlbumAge = Integer.parseInt(lAlbumAge);
            if (lIntAlbumAge < lMin) {
                lMin = lIntAlbumAge;
            }

            if (lIntAlbumAge > lMax) {
                lMax = lIntAlbumAge;
            }
        }
        // With null or empty input the loop never runs, and the result is "2147483647-0".
        return lMin + "-" + lMax;
    }

    /**
     * 服务器 返回 的 导航 数据集合 转换 本地数据库存储的对象
     *
     * @param aDetailBeanList
     * @return
     */
    public static List<DetailLocalDataStruct> serverDetailListToLocalDataStruct(List<ServerDataBean.DetailDataBean> aDetailBeanList) {
        if (aDetailBeanList == null) {
            return null;
        } else {
            List<DetailLocalDataStruct> lResultList = new ArrayList<>();
            for (ServerDataBean.DetailDataBean lDetailListBean : aDetailBeanList) {
                // Builds a DetailLocalDataStruct from each server detail bean; toDetailList reads
                // the same fields into DetailListRootData instead.
                DetailLocalDataStruct lData = new DetailLocalDataStruct();
                lData.setServerId(lDetailListBean.getId());
                lData.setName(lDetailListBean.getName());
                lData.setDesc(lDetailListBean.getDesc());
                lData.setIconUrl(lDetailListBean.getIcon());
                lData.setImageType(lDetailListBean.getPic_show_type());
                lData.setPackName(lDetailListBean.getPack_name());
                lData.setDownUrl(lDetailListBean.getDown_url());
                lData.setDuration(lDetailListBean.getDuration());
                lData.setVersionCode(lDetailListBean.getVersion_code());
                lData.setVersionName(lDetailListBean.getVersion_name());
                // is_online goes into typeDetail as text, as in the child list conversion.
                lData.setTypeDetail(String.valueOf(lDetailListBean.getIs_online()));
                lData.setIsNew(lDetailListBean.getIs_new());
                // The album id is stored as belongId, tying the entry to its album.
                lData.setBelongId(lDetailListBean.getAlbum_id());
                lData.setCategoryId(lDetailListBean.getCategory_id());
                // Only each image's img_url is kept, joined into one string; a null images list is
                // passed on to ArrayUtil.toString as null.
                lData.setImgUrl(ArrayUtil.toString(toImageUrlListByImagesBean(lDetailListBean.getImages())));

                lResultList.add(lData);
            }
            return lResultList;
        }
    }

    /**
     * 将 返回的数据 转换为数据库保存的对象
     *
     * @param aDataBeanList
     * @return
     */
    public static List<DetailListRootData> toDetailList(List<ServerDataBean.DetailDataBean> aDataBeanList) {
        if (aDataBeanList == null) {
            return null;
        } else {
            List<DetailListRootData> lResultList = new ArrayList<>();
            for (ServerDataBean.DetailDataBean lDataBean : aDataBeanList) {
                DetailListRootData lDetailListRootData = new DetailListRootData();
                // The server id becomes the row's ID primary key, so later saves of the same id
                // overwrite the row.
                lDetailListRootData.setId(lDataBean.getId());
                lDetailListRootData.setPack_name(lDataBean.getPack_name());
                lDetailListRootData.setVersion_name(lDataBean.getVersion_name());
                lDetailListRootData.setVersion_code(lDataBean.getVersion_code());
                lDetailListRootData.setIs_online(lDataBean.getIs_online());
                lDetailListRootData.setDown_url(lDataBean.getDown_url());
                lDetailListRootData.setIcon(lDataBean.getIcon());
                lDetailListRootData.setPic_show_type(lDataBean.getPic_show_type());
                lDetailListRootData.setDuration(lDataBean.getDuration());
                lDetailListRootData.setName(lDataBean.getName());
                lDetailListRootData.setDesc(lDataBean.getDesc());
                lDetailListRootData.setIs_new(lDataBean.getIs_new());
                lDetailListRootData.setAlbum_id(lDataBean.getAlbum_id());
                lDetailListRootData.setCategory_id(lDataBean.getCategory_id());
                // Per-image data other than img_url, such as each image's own pic_show_type, is
                // dropped here; toDetailDataBean later rebuilds it from the row-level
                // pic_show_type.
                lDetailListRootData.setImages(ArrayUtil.toString(toImageUrlListByImagesBean(lDataBean.getImages())));

                lResultList.add(lDetailListRootData);
            }

            return lResultList;
        }
    }

    /**
     * 筛选数据 保存 图片url
     *
     * @param aImagesBeanList
     * @return
     */
    private static List<String> toImageUrlListByImagesBean(List<ServerDataBean.DetailDataBean.ImagesBean> aImagesBeanList) {
        // Null in gives null out, and the callers hand that null on to ArrayUtil.toString.
        if (aImagesBeanList == null) {
            return null;
        } else {
            List<String> lList = new ArrayList<>();
            for (ServerDataBean.DetailDataBean.ImagesBean lImagesBean : aImagesBeanList) {
                // Keeps the list's order and size; a null img_url is added as null.
                lList.add(lImagesBean.getImg_url());
            }
            return lList;
        }
    }

    /**
     * 从数据库返回的数据转换 出实际使用的数据
     *
     * @param aDetailListRootDataList
     * @return
     */
    public static List<ServerDataBean.DetailDataBean> toDetailDataBean(List<DetailListRootData> aDetailListRootDataList) {
        if (aDetailListRootDataList == null) {
            return null;
        } else {
            List<ServerDataBean.DetailDataBean> lResultList = new ArrayList<>();
            for (DetailListRootData lDetailListRootData : aDetailListRootDataList) {
                ServerDataBean.DetailDataBean lDetailDataBean = new ServerDataBean.DetailDataBean();
                // Copies each field back into the server bean shape; down_state is not copied.
                lDetailDataBean.setId(lDetailListRootData.getId());
                lDetailDataBean.setPack_name(lDetailListRootData.getPack_name());
                lDetailDataBean.setVersion_name(lDetailListRootData.getVersion_name());
                lDetailDataBean.setVersion_code(lDetailListRootData.getVersion_code());
                lDetailDataBean.setIs_online(lDetailListRootData.getIs_online());
                lDetailDataBean.setDown_url(lDetailListRootData.getDown_url());
                lDetailDataBean.setIcon(lDetailListRootData.getIcon());
                lDetailDataBean.setPic_show_type(lDetailListRootData.getPic_show_type());
                lDetailDataBean.setDuration(lDetailListRootData.getDuration());
                lDetailDataBean.setName(lDetailListRootData.getName());
                lDetailDataBean.setDesc(lDetailListRootData.getDesc());
                lDetailDataBean.setIs_new(lDetailListRootData.getIs_new());
                lDetailDataBean.setAlbum_id(lDetailListRootData.getAlbum_id());
                lDetailDataBean.setCategory_id(lDetailListRootData.getCategory_id());
                // The stored image string is split back by ArrayUtil.toList, and every rebuilt
                // image gets the row's single pic_show_type.
                lDetailDataBean.setImages(toImagesBeanListByImageUrl(ArrayUtil.toList(lDetailListRootData.getImages()), lDetailListRootData.getPic_show_type()));

                lResultList.add(lDetailDataBean);
            }
            return lResultList;
        }
    }

    /**
     * 将存进数据库的图片url还原给实际使用的元素
     *
     * @param aImageUrlList
     * @return
     */
    private static List<ServerDataBean.DetailDataBean.ImagesBean> toImagesBeanListByImageUrl(List<String> aImageUrlList, int aPicShowType) {
        // Returns a new list with one ImagesBean per URL, in the same order; an empty URL list
        // gives an empty result.
        List<ServerDataBean.DetailDataBean.ImagesBean> lList = new ArrayList<>();
        for (String lImageUrl : aImageUrlList) {
            ServerDataBean.DetailDataBean.ImagesBean lImagesBean = new ServerDataBean.DetailDataBean.ImagesBean();
            lImagesBean.setImg_url(lImageUrl);
            lImagesBean.setPic_show_type(aPicShowType);
            lList.add(lImagesBean);
        }
        return lList;
    }

    /**
     * DetailDataBean 集合 转换 为 CoreDataBean.DataBean 集合
     *
     * @param aDetailDataBeanList
     * @return
     */
    public static List<CoreDataBean.DataBean> toCartoonDataList(List<ServerDataBean.DetailDataBean> aDetailDataBeanList) {
        if (aDetailDataBeanList == null) {
            return null;
        } else {
            // Builds a fresh result list and only reads the input DetailDataBean objects.
            List<CoreDataBean.DataBean> lResultList = new ArrayList<>();
            // Numeric ids become decimal text through string concatenation, so album_id 12 gives
            // cardID "12"; is_online is carried as sourceId.
            for (ServerDataBean.DetailDataBean lDetailDataBean : aDetailDataBeanList) {
                CoreDataBean.DataBean dataBean = new CoreDataBean.DataBean();
                // Pack name and images are not carried into the DataBean.
                dataBean.setAppDesc(lDetailDataBean.getDesc());
                dataBean.setAppId("" + lDetailDataBean.getId());
                dataBean.setAppName(lDetailDataBean.getName());
                dataBean.setDownUrl(lDetailDataBean.getDown_url());
                dataBean.setDuration(lDetailDataBean.getDuration());
                dataBean.setIcon(lDetailDataBean.getIcon());
                dataBean.setIsNew("" + lDetailDataBean.getIs_new());
                dataBean.setVersionName(lDetailDataBean.getVersion_name());
                dataBean.setVersionCode(lDetailDataBean.getVersion_code());
                dataBean.setSourceId("" + lDetailDataBean.getIs_online());
                dataBean.setPicShowType("" + lDetailDataBean.getPic_show_type());
                dataBean.setCardID("" + lDetailDataBean.getAlbum_id());
                dataBean.setCategoryID("" + lDetailDataBean.getCategory_id());

                lResultList.add(dataBean);

            }

            return lResultList;
        }
    }

    /**
     * CoreDataBean.DataBean 集合 转换 为 DetailDataBean 集合
     *
     * @param aDataBeanList
     * @return
     */
    public static List<ServerDataBean.DetailDataBean> toDetailDataBeanByCartoonData(List<CoreDataBean.DataBean> aDataBeanList) {
        if (aDataBeanList == null) {
            return null;
        } else {
            List<ServerDataBean.DetailDataBean> lResultList = new ArrayList<>();

            for (CoreDataBean.DataBean lDataBean : aDataBeanList) {
                ServerDataBean.DetailDataBean lDetailDataBean = new ServerDataBean.DetailDataBean();
                lDetailDataBean.setDesc(lDataBean.getAppDesc());
                // Each numeric text field maps null or "" to 0 through TextUtils.isEmpty and
                // otherwise parses, so any non-numeric text throws NumberFormatException; for
                // example cardID "12" gives album_id 12.
                lDetailDataBean.setId(TextUtils.isEmpty(lDataBean.getAppId()) ? 0 : Integer.parseInt(lDataBean.getAppId()));
                lDetailDataBean.setName(lDataBean.getAppName());
                lDetailDataBean.setDown_url(lDataBean.getDownUrl());
                lDetailDataBean.setDuration(lDataBean.getDuration());
                lDetailDataBean.setIcon(lDataBean.getIcon());
                lDetailDataBean.setIs_new(TextUtils.isEmpty(lDataBean.getIsNew()) ? 0 : Integer.parseInt(lDataBean.getIsNew()));
                lDetailDataBean.setVersion_name(lDataBean.getVersionName());
                lDetailDataBean.setVersion_code(lDataBean.getVersionCode());
                // sourceId goes back into is_online, reversing the mapping in toCartoonDataList.
                lDetailDataBean.setIs_online(TextUtils.isEmpty(lDataBean.getSourceId()) ? 0 : Integer.parseInt(lDataBean.getSourceId()));
                lDetailDataBean.setPic_show_type(TextUtils.isEmpty(lDataBean.getPicShowType()) ? 0 : Integer.parseInt(lDataBean.getPicShowType()));
                lDetailDataBean.setAlbum_id(TextUtils.isEmpty(lDataBean.getCardID()) ? 0 : Integer.parseInt(lDataBean.getCardID()));
                lDetailDataBean.setCategory_id(TextUtils.isEmpty(lDataBean.getCategoryID()) ? 0 : Integer.parseInt(lDataBean.getCategoryID()));
                lResultList.add(lDetailDataBean);
            }
            return lResultList;
        }
    }


}
