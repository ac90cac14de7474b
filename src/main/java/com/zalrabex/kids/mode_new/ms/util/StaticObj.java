/*
 * Static values shared across screens for the whole process. The category id and the current card
 * are cached in fields and also saved through AppUseInfo. After a restart, their getters reload
 * them from storage on first use and keep the result in memory. Other fields are plain in-memory
 * statics that callers read and write directly.
 */
package com.zalrabex.kids.mode_new.ms.util;

import cn.zalrabex.db.ChildLocalDataStruct;

import com.alibaba.fastjson.JSON;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;

import java.util.ArrayList;
import java.util.List;

//动态静态变量池,方便跨界面事件传递
public class StaticObj {
    public static boolean isEnd;
    public static CoreDataBean.DataBean dataIng;
    private static String category_id;


    public static String getCategory_id() {
            // Reads storage only while the cached value is null, so after setCategory_id the
            // stored value is not read again.
            if(category_id == null){
                category_id =  AppUseInfo.getStringVar("categoryid");
            }
        return category_id;
    }

    public static void setCategory_id(String category_id) {
        StaticObj.category_id = category_id;
        // Saves under the same "categoryid" key that getCategory_id reads.
        AppUseInfo.putStringVar("categoryid",category_id);
    }

    public static int YKAgle;
    @Deprecated
    public static String CATEGORY_ID_PLAY="49";
    @Deprecated
    public static String CATEGORY_ID_SPEAK="62";
    @Deprecated
    public static String CATEGORY_ID_LOOK="50";
    @Deprecated
    public static String CATEGORY_ID_LISTEN="51";
    public static String PAYTYPE_ALI="alipay";
    public static String PAYTYPE_WX="wxpay";
    public static String PAYTYPE_PAYPAL="paypal";
    public static String PAYTYPE_FORTUMO="fortumo";
    public static String PAYTYPE_HW="huaweipay";
    public static String PAYTYPE_GOOGLE="googlepay";

	/**
	 * Saved as a fastjson string under "card_obj" by setCurCard. getCurCard parses it back only
	 * while the in-memory copy is null.
	 */
	private static ChildLocalDataStruct mCurCard;
	public static void setCurCard(ChildLocalDataStruct aCurCard) {
		mCurCard = aCurCard;
		String lJsonStr = JSON.toJSONString(mCurCard);
		AppUseInfo.putStringVar("card_obj", lJsonStr);
	}
	public static ChildLocalDataStruct getCurCard() {
		if (mCurCard == null) {
			String lStr = AppUseInfo.getStringVar("card_obj");
			mCurCard = JSON.parseObject(lStr, ChildLocalDataStruct.class);
		}
		return mCurCard;
	}

    /**
     * A shared mutable list that callers modify in place. Its contents are not saved.
     */
    public static List<CoreDataBean.DataBean> ld = new ArrayList<>();
}
