/*
 * Static database helpers built on the DBManager instance. Child category rows
 * (ChildLocalDataStruct) are saved, pruned and read. Detail rows (DetailListRootData) are saved,
 * deleted and read back, then turned by DataFormatConvert into CoreDataBean.DataBean lists. Every
 * method catches and logs its exceptions, so callers see a failure only as a null result or a
 * skipped write.
 */
package cn.zalrabex.db;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.LogUtil;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;

import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 数据库操作类
 */
public class DBUtilsT {
    public static final String TAG = DBUtilsT.class.getName();

    //----------------------------------------儿童节点相关---------------------------------------------start

    /**
     * 保存列表，并删除不在列表中的以及 SERVER_ID 为 0 的记录
     *
     * @param aCardList
     */
    public static void saveChildListData(List<ChildLocalDataStruct> aCardList) {
        // Saves first, then prunes rows of the list's category whose SERVER_ID is not in the list,
        // so that category mirrors the list. An empty list skips pruning and keeps the older rows.
        try {
            DBManager.getInstance().getDB().saveOrUpdate(aCardList);
            if (!ArrayUtil.isEmpty(aCardList)) {
                // The category comes from the first element only, so the list must hold a single
                // category; rows of other categories are not pruned by this filter.
                WhereBuilder lWhereBuilder = WhereBuilder.b("CATEGORY_ID", "=", String.valueOf(aCardList.get(0).getCategoryId()));
                for (ChildLocalDataStruct struct : aCardList) {
                    // Each element adds one AND clause; for server ids 5 and 7 in category 50 the
                    // filter reads CATEGORY_ID = 50 AND SERVER_ID != 5 AND SERVER_ID != 7.
                    lWhereBuilder.and("SERVER_ID", "!=", String.valueOf(struct.getServerId()));
                }
                DBManager.getInstance().getDB().delete(ChildLocalDataStruct.class, lWhereBuilder);
            }

            // Runs on every call and across all categories, even when the list was empty.
            DBManager.getInstance().getDB().delete(ChildLocalDataStruct.class, WhereBuilder.b("SERVER_ID", "=", "0"));
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            try {
                // On any failure the whole clds table is dropped, discarding the cached rows of
                // every category, not just those of this list.
                DBManager.getInstance().getDB().dropTable(ChildLocalDataStruct.class);
            } catch (Exception e1) {
                LogUtil.e(TAG, e1);
            }
        }
    }

    public static List<ChildLocalDataStruct> findChildListData(String aCategoryId) {
        List<ChildLocalDataStruct> lResultList = null;
        try {
            Selector<ChildLocalDataStruct> lSelector = DBManager.getInstance().getDB().selector(ChildLocalDataStruct.class);
            // A null category selects every row of the table.
            if (aCategoryId != null) {
                lSelector.where("CATEGORY_ID", "=", aCategoryId);
            }
            // The result stays null when the query throws, so callers must handle null as well as
            // an empty list.
            lResultList = lSelector.findAll();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return lResultList;
    }
    //----------------------------------------子级显示列表节点相关---------------------------------------------start

    public static void saveDetailList(List<DetailListRootData> aDetailList) {
        try {
            DBManager.getInstance().getDB().saveOrUpdate(aDetailList);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public static void deleteDetailList(String aCategoryId, String aAlbumId) {
        try {
            // Only rows that match both the category and the album are removed.
            WhereBuilder lWhereBuilder = WhereBuilder.b("CATEGORY_ID", "=", aCategoryId)
                    .and("ALBUM_ID", "=", aAlbumId);
            DBManager.getInstance().getDB().delete(DetailListRootData.class, lWhereBuilder);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }


    /**
     * 获取某分类 导航列表
     *
     * @param aCategoryId
     * @return
     */
    public static List<CoreDataBean.DataBean> getDetailList(String aCategoryId) {
        try {
            Selector<DetailListRootData> lSelector = DBManager.getInstance().getDB().selector(DetailListRootData.class);
            lSelector.where("CATEGORY_ID", "=", aCategoryId);
            List<DetailListRootData> lDetailListRootDataList = lSelector.findAll();
            if (lDetailListRootDataList != null) {
                // Converts in two steps, from rows to DetailDataBean and then to DataBean; null is
                // returned when the query yields null or throws.
                return DataFormatConvert.toCartoonDataList(DataFormatConvert.toDetailDataBean(lDetailListRootDataList));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return null;
    }

    public static List<CoreDataBean.DataBean> getDetailList(String aCardID, String aCategoryId) {
        try {
            Selector<DetailListRootData> lSelector = DBManager.getInstance().getDB().selector(DetailListRootData.class);
            // The card id is matched against ALBUM_ID, narrowing the category's rows to one album.
            lSelector.where("ALBUM_ID", "=", aCardID)
                    .and("CATEGORY_ID", "=", aCategoryId);
            List<DetailListRootData> lDetailListRootDataList = lSelector.findAll();
            if (lDetailListRootDataList != null) {
                return DataFormatConvert.toCartoonDataList(DataFormatConvert.toDetailDataBean(lDetailListRootDataList));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return null;
    }
    //----------------------------------------子级显示列表节点相关---------------------------------------------end
}
