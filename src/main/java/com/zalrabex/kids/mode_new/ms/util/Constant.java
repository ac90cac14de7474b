/*
 * Collects shared string keys, request codes, numeric flags, language image resources and the
 * statistics event names used across the app. All fields are static constants except the enum.
 */
package com.zalrabex.kids.mode_new.ms.util;

import cn.zalrabex.basemonsterclass.R;

/**
 * 定义静态字段
 */
public class Constant {
    /**
     * This key is used when saving or passing the selected category id.
     */
    public static final String CATEGORYID = "categoryid";//需要保存的内容
    /**
     * The category ids are kept only as deprecated values. "49" is the same id that
     * API.getAppDownPath sends directly.
     */
    @Deprecated
    public static final String CATEGORY_CARTOON = "50";
    @Deprecated
    public static final String CATEGORY_INITIATE = "49";
    @Deprecated
    public static final String CATEGORY_PICTURE = "62";
    @Deprecated
    public static final String CATEGORY_SONG = "51";

    public static final String DATA = "data";//data name
    public static final String KEYWORD = "keyword";//关键字name
    public static final String CARD_OBJ = "card_obj";//小卡里面的卡片
    /**
     * DO_NEXT and DO hold the same string "do", so they are interchangeable as keys.
     */
    public static final String DO_NEXT = "do";//do next
    public static final String DO = "do";
    public static final String USERBEAN = "userbean";
    public static final String COMFLAGE = "comflage";
    public static final String ZAN_VH = "vh";
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * These three flags take the distinct values 1, 2 and 3, so they can be compared with one
     * another.
     */
    public static final int YK_FLAGE_ZAN = 1;
    public static final int YK_FLAGE_MORE = 2;
    public static final int YK_FLAGE_BOOKING = 3;
    /**
     * The login result codes are 100 for success and 300 for failure.
     */
    public static final int LOGIN_SUSSCE = 100;
    public static final int LOGIN_FAILE = 300;
    public static final String WEB_URL = "web_url";// 网页标识


    /**
     * 用于语言标题的修改
     */
    public static final int[] LANFID = {R.mipmap.lang1, R.mipmap.lang2, R.mipmap.lang3, R.mipmap.lang4, R.mipmap.lang5, R.mipmap.lang6, R.mipmap.lang7, R.mipmap.lang8, R.mipmap.lang9, R.mipmap.lang10, R.mipmap.lang11, R.mipmap.lang12, R.mipmap.lang13, R.mipmap.lang14, R.mipmap.lang15, R.mipmap.lang16, R.mipmap.lang17, R.mipmap.lang18, R.mipmap.lang19, R.mipmap.lang20, R.mipmap.lang21, R.mipmap.lang22, R.mipmap.lang23, R.mipmap.lang24, R.mipmap.lang25, R.mipmap.lang26, R.mipmap.lang27, R.mipmap.lang28, R.mipmap.lang29, R.mipmap.lang30, R.mipmap.lang31, R.mipmap.lang32, R.mipmap.lang33, R.mipmap.lang34, R.mipmap.lang35, R.mipmap.lang36, R.mipmap.lang37, R.mipmap.lang38, R.mipmap.lang39, R.mipmap.lang40, R.mipmap.lang41};

    /**
     * 静态统计类型定义
     */
    public enum StaticType {
        弹窗订阅,
        每日推荐_视频1,
        每日推荐_视频2,
        每日推荐_视频3,
        视频订阅,
        视频重播,
        魔法盒子,
        一起看,
        一起听,
        一起玩,
        讲故事,
        微信,
        微博,
        QQ,
        Facebook,
        Twitter,
        Google,
        邮箱登录,
        忘记密码,
        立即注册,
        设置,
        系统设置,
        内容管理,
        关于界面,
        帮助界面,
        年龄设置1,
        年龄设置2,
        年龄设置3,
        年龄设置4,
        /**
         * Eye-protection settings run from 0 to 4, while age settings run from 1 to 4.
         */
        护眼设置0,
        护眼设置1,
        护眼设置2,
        护眼设置3,
        护眼设置4,
        音效设置_关,
        音效设置_开,
        内容管理_一起玩,
        内容管理_一起看,
        内容管理_讲故事,
        内容管理_一起听,
        一起听_开始收听,
        一起听_我的下载,
        一起听_i按钮,
        一起玩_我的下载,
        讲故事_我的下载,
        讲故事_开始阅读,
        讲故事_i按钮,
        讲故事_赞,
        讲故事_分享,
        讲故事_评论,
        讲故事_返回目录,
        讲故事_下一集,
        讲故事_发送,
        讲故事_取消,
        一起看_开始播放,
        一起看_i按钮,
        一起看_分享,
        一起看_评论,
        一起看_返回目录,
        一起看_下一集,
        一起看_发送,
        一起看_取消,
        魔法盒子_学习,
        魔法盒子_动画,
        魔法盒子_儿歌,
        魔法盒子_节目,
        用户注册_注册,
        重置密码_确定,
        密码重置_密码重置邮件,
        密码重置_重置密码,
        登录成功,
        登录失败,
        系统设置_登录,
        系统设置_退出登录,
        系统设置_退出登录_确定,
        系统设置_退出登录_取消,
        设置_解锁
    }
}
