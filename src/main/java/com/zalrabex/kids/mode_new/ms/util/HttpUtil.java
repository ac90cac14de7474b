/*
 * Wraps one OkHttpClient in a lazily created shared instance and sends every request
 * asynchronously through it. getJsonString and getJsonStringByPost hand the whole reply body to an
 * OnNetResponseListener. The statistics methods build a map of usage fields, turn it into a GET
 * URL with API.statistics and send it without reading any result. equeStatistics maps each
 * Constant.StaticType to a fixed category code and reports it through statistics. The statistics
 * methods share the statictiscCall field, which each new report overwrites, and isNetworkAvailable
 * gives a separate connectivity check.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.utils.SystemUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    /**
     * Created by the first getUtils call and returned by every later call, so all callers share
     * one client.
     */
    private static HttpUtil utils;
    /**
     * One client for all requests, so they share its connection pool and dispatcher threads.
     */
    OkHttpClient mOkHttpClient;

    private HttpUtil() {
        mOkHttpClient = new OkHttpClient();
    }

    public static HttpUtil getUtils() {
        if (utils == null) {
            utils = new HttpUtil();
        }
        return utils;
    }


    /**
     * Returns the enqueued Call so the caller can cancel it. Callbacks run on an OkHttp worker
     * thread, not the main thread, so listeners must switch threads themselves before touching
     * views.
     */
    public Call getJsonString(String url, final OnNetResponseListener onResponseListener) {
        final Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            // Only transport failures such as no route, a timeout or a cancelled call land here.
            // Any HTTP reply, including a 404 or 500 status, goes to onResponse instead.
            @Override
            public void onFailure(Call call, IOException e) {
                if (onResponseListener != null) {
                    onResponseListener.onNetFail();
                }
                // Logs only the exception message, after the listener has already been told about
                // the failure.
                if (e != null) {
                    AppUtils.outputLog(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (onResponseListener != null) {
                    // Reads the whole body into one string, whatever the status code, so a server
                    // error page also arrives through onNetSucceed.
                    onResponseListener.onNetSucceed(response.body().string());
                }
                response.close();
            }
        });
        return call;
    }

    /**
     * Sends mss as a form-encoded POST, one field per map entry, in the map's iteration order. mss
     * must not be null, because iterating a null map throws before any request is built.
     */
    public Call getJsonStringByPost(String url, Map<String, String> mss, final OnNetResponseListener onResponseListener) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : mss.keySet()) {
            builder.add(key, mss.get(key));
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike getJsonString, a failure here is not logged.
                if (onResponseListener != null) {
                    onResponseListener.onNetFail();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only when a listener exists. Otherwise the reply is just closed
                // unread.
                if (onResponseListener != null) {
                    String body = response.body().string();
                    onResponseListener.onNetSucceed(body);
                }
                response.close();
            }
        });

        return call;
    }

    /**
     * The most recent report call from statistics or statisticsZJ. Each new report replaces the
     * reference, so only the latest call can be reached through it.
     */
    private Call statictiscCall;

    /**
     * @param appId
     * @param cateID
     * @param useMillis 单位  毫秒
     */
    public void statistics(String appId, String cateID, String state, long useMillis) {

        if (statictiscCall != null) {
            if (statictiscCall.isCanceled()) {
                statictiscCall.cancel();
            }
        }
        // Reports a usage event as a fire-and-forget GET. useMillis is in milliseconds and is sent
        // as whole seconds, so 90500 ms becomes runTime "90".
        Map<String, String> mss = new HashMap<>();
        // Map keys become query parameters in the URL built by API.statistics. Every value is sent
        // as text, so numbers are converted with + "".
        mss.put("category_id", cateID);
        mss.put("appId", appId);
        mss.put("lang", cn.zalrabex.baseframe.utils.LanguageUtil.getLanguageType() + "");
        // Fixed to "0" here, while statisticsZJ always sends "1".
        mss.put("isAlbum", 0 + "");
        mss.put("channel_id", SystemUtil.getUmengChannelID());
        mss.put("tokenId", AppUseInfo.getPhoneId());
        mss.put("age", AppUtils.getAge() + "");
        mss.put("state", state);
        mss.put("runTime", useMillis / 1000 + "");
        mss.put("device", "huawei_global");
        // The whole report travels in the URL, so a GET with no body is enough.
        String url = API.statistics(mss);
        Request request = new Request.Builder().url(url).build();
        statictiscCall = mOkHttpClient.newCall(request);
        // The callbacks only close the reply, so delivery is best effort: no retry, no logging
        // and no result.
        statictiscCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Sends the same fields as statistics, with isAlbum fixed to "1" and state fixed to "2". The
     * runtime is again whole seconds: 125000 ms gives runTime "125".
     */
    public void statisticsZJ(String appId, String cateID, long useMillis) {
        if (statictiscCall != null) {
            if (statictiscCall.isCanceled()) {
                statictiscCall.cancel();
            }

        }
        Map<String, String> mss = new HashMap<>();
        mss.put("tokenId", AppUseInfo.getPhoneId());
        mss.put("channel_id", SystemUtil.getUmengChannelID());
        mss.put("appId", appId);
        mss.put("isAlbum", 1 + "");
        mss.put("state", 2 + "");
        mss.put("runTime", useMillis / 1000 + "");
        mss.put("age", AppUtils.getAge() + "");
        mss.put("lang", cn.zalrabex.baseframe.utils.LanguageUtil.getLanguageType() + "");
        mss.put("category_id", cateID);
        mss.put("device", "huawei_global");
        String url = API.statistics(mss);

        Request request = new Request.Builder().url(url).build();
        statictiscCall = mOkHttpClient.newCall(request);
        statictiscCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Reports a single click-style event with an empty appId, state "2" and runTime "0". For
     * example, the 一起看_开始播放 type sends category "1003-1". A type not matched by any branch, or
     * null, sends nothing. Each report goes through statistics and so replaces statictiscCall.
     */
    public void equeStatistics(Constant.StaticType st) {
        if (Constant.StaticType.弹窗订阅 == st) {
            getUtils().statistics("", "1029", "2", 0);
        } else if (Constant.StaticType.每日推荐_视频1 == st) {
            getUtils().statistics("", "1029-1", "2", 0);
        } else if (Constant.StaticType.每日推荐_视频2 == st) {
            getUtils().statistics("", "1029-2", "2", 0);
        } else if (Constant.StaticType.每日推荐_视频3 == st) {
            getUtils().statistics("", "1029-3", "2", 0);
        } else if (Constant.StaticType.视频订阅 == st) {
            getUtils().statistics("", "1029-4", "2", 0);
        } else if (Constant.StaticType.视频重播 == st) {
            getUtils().statistics("", "1029-5", "2", 0);
        } else if (Constant.StaticType.魔法盒子 == st) {
            getUtils().statistics("", "1001", "2", 0);
        } else if (Constant.StaticType.一起看 == st) {
            getUtils().statistics("", "1003", "2", 0);
        } else if (Constant.StaticType.一起听 == st) {
            getUtils().statistics("", "1004", "2", 0);
        } else if (Constant.StaticType.一起玩 == st) {
            getUtils().statistics("", "1002", "2", 0);
        } else if (Constant.StaticType.讲故事 == st) {
            getUtils().statistics("", "1005", "2", 0);
        } else if (Constant.StaticType.微信 == st) {
            getUtils().statistics("", "1010", "2", 0);
        } else if (Constant.StaticType.微博 == st) {
            getUtils().statistics("", "1011", "2", 0);
        } else if (Constant.StaticType.QQ == st) {
            getUtils().statistics("", "1012", "2", 0);
        } else if (Constant.StaticType.Facebook == st) {
            getUtils().statistics("", "1013", "2", 0);
        } else if (Constant.StaticType.Twitter == st) {
            getUtils().statistics("", "1014", "2", 0);
        } else if (Constant.StaticType.Google == st) {
            getUtils().statistics("", "1015", "2", 0);
        } else if (Constant.StaticType.邮箱登录 == st) {
            getUtils().statistics("", "1016", "2", 0);
        } else if (Constant.StaticType.忘记密码 == st) {
            getUtils().statistics("", "1017", "2", 0);
        }else if (Constant.StaticType.立即注册 == st) {
            getUtils().statistics("", "1018", "2", 0);
        } else if (Constant.StaticType.设置 == st) {
            getUtils().statistics("", "1019", "2", 0);
        } else if (Constant.StaticType.系统设置 == st) {
            getUtils().statistics("", "1020", "2", 0);
        } else if (Constant.StaticType.内容管理 == st) {
            getUtils().statistics("", "1021", "2", 0);
        }else if (Constant.StaticType.关于界面 == st) {
            getUtils().statistics("", "1022", "2", 0);
        } else if (Constant.StaticType.帮助界面 == st) {
            getUtils().statistics("", "1023", "2", 0);
        } else if (Constant.StaticType.年龄设置1 == st) {
            // The four 年龄设置 types share the base code 1025 with suffixes 1 to 4. The 护眼设置 types
            // below follow the same pattern with 1026 and suffixes 0 to 4.
            getUtils().statistics("", "1025-1", "2", 0);
        } else if (Constant.StaticType.年龄设置2 == st) {
            getUtils().statistics("", "1025-2", "2", 0);
        } else if (Constant.StaticType.年龄设置3 == st) {
            getUtils().statistics("", "1025-3", "2", 0);
        } else if (Constant.StaticType.年龄设置4 == st) {
            getUtils().statistics("", "1025-4", "2", 0);
        } else if (Constant.StaticType.护眼设置0 == st) {
            getUtils().statistics("", "1026-0", "2", 0);
        } else if (Constant.StaticType.护眼设置1 == st) {
            getUtils().statistics("", "1026-1", "2", 0);
        }  else if (Constant.StaticType.护眼设置2 == st) {
            getUtils().statistics("", "1026-2", "2", 0);
        } else if (Constant.StaticType.护眼设置3 == st) {
            getUtils().statistics("", "1026-3", "2", 0);
        }else if (Constant.StaticType.护眼设置4 == st) {
            getUtils().statistics("", "1026-4", "2", 0);
        } else if (Constant.StaticType.音效设置_关 == st) {
            // The sound-effect off and on types map to 1024-0 and 1024-1.
            getUtils().statistics("", "1024-0", "2", 0);
        } else if (Constant.StaticType.音效设置_开 == st) {
            getUtils().statistics("", "1024-1", "2", 0);
        } else if (Constant.StaticType.内容管理_一起玩 == st) {
            getUtils().statistics("", "1028-1", "2", 0);
        } else if (Constant.StaticType.内容管理_一起看 == st) {
            getUtils().statistics("", "1028-2", "2", 0);
        }else if (Constant.StaticType.内容管理_讲故事 == st) {
            getUtils().statistics("", "1028-3", "2", 0);
        } else if (Constant.StaticType.内容管理_一起听 == st) {
            getUtils().statistics("", "1028-4", "2", 0);
        } else if (Constant.StaticType.一起听_开始收听 == st) {
            getUtils().statistics("", "1004-1", "2", 0);
        } else if (Constant.StaticType.一起听_我的下载 == st) {
            getUtils().statistics("", "1004-2", "2", 0);
        } else if (Constant.StaticType.一起听_i按钮 == st) {
            getUtils().statistics("", "1004-3", "2", 0);
        } else if (Constant.StaticType.一起玩_我的下载 == st) {
            getUtils().statistics("", "1002-1", "2", 0);
        }else if (Constant.StaticType.讲故事_我的下载 == st) {
            getUtils().statistics("", "1005-2", "2", 0);
        } else if (Constant.StaticType.讲故事_开始阅读 == st) {
            getUtils().statistics("", "1005-3", "2", 0);
        } else if (Constant.StaticType.讲故事_i按钮 == st) {
            getUtils().statistics("", "1005-4", "2", 0);
        } else if (Constant.StaticType.讲故事_赞 == st) {
            getUtils().statistics("", "1005-5", "2", 0);
        }  else if (Constant.StaticType.讲故事_分享 == st) {
            getUtils().statistics("", "1005-6", "2", 0);
        } else if (Constant.StaticType.讲故事_评论 == st) {
            getUtils().statistics("", "1005-7", "2", 0);
        }else if (Constant.StaticType.讲故事_返回目录 == st) {
            getUtils().statistics("", "1005-8", "2", 0);
        } else if (Constant.StaticType.讲故事_下一集 == st) {
            getUtils().statistics("", "1005-9", "2", 0);
        } else if (Constant.StaticType.讲故事_发送 == st) {
            getUtils().statistics("", "1005-10", "2", 0);
        } else if (Constant.StaticType.讲故事_取消 == st) {
            getUtils().statistics("", "1005-11", "2", 0);
        } else if (Constant.StaticType.一起看_开始播放 == st) {
            getUtils().statistics("", "1003-1", "2", 0);
        } else if (Constant.StaticType.一起看_i按钮 == st) {
            getUtils().statistics("", "1003-2", "2", 0);
        }else if (Constant.StaticType.一起看_分享 == st) {
            getUtils().statistics("", "1003-3", "2", 0);
        } else if (Constant.StaticType.一起看_评论 == st) {
            getUtils().statistics("", "1003-4", "2", 0);
        } else if (Constant.StaticType.一起看_返回目录 == st) {
            getUtils().statistics("", "1003-5", "2", 0);
        } else if (Constant.StaticType.一起看_下一集 == st) {
            getUtils().statistics("", "1003-6", "2", 0);
        } else if (Constant.StaticType.一起看_发送 == st) {
            getUtils().statistics("", "1003-7", "2", 0);
        } else if (Constant.StaticType.一起看_取消 == st) {
            getUtils().statistics("", "1003-8", "2", 0);
        }  else if (Constant.StaticType.魔法盒子_学习 == st) {
            getUtils().statistics("", "1001-1", "2", 0);
        } else if (Constant.StaticType.魔法盒子_动画 == st) {
            getUtils().statistics("", "1001-2", "2", 0);
        } else if (Constant.StaticType.魔法盒子_儿歌 == st) {
            getUtils().statistics("", "1001-3", "2", 0);
        } else if (Constant.StaticType.魔法盒子_节目 == st) {
            getUtils().statistics("", "1001-4", "2", 0);
        }else if (Constant.StaticType.用户注册_注册 == st) {
            getUtils().statistics("", "1018-1", "2", 0);
        }else if (Constant.StaticType.重置密码_确定 == st) {
            getUtils().statistics("", "1017-1", "2", 0);
        }else if (Constant.StaticType.密码重置_密码重置邮件 == st) {
            getUtils().statistics("", "1017-2", "2", 0);
        }else if (Constant.StaticType.密码重置_重置密码 == st) {
            getUtils().statistics("", "1017-3", "2", 0);
        }else if (Constant.StaticType.登录成功 == st) {
            getUtils().statistics("", "1019-1", "2", 0);
        }else if (Constant.StaticType.登录失败 == st) {
            getUtils().statistics("", "1019-2", "2", 0);
        }else if (Constant.StaticType.系统设置_登录 == st) {
            getUtils().statistics("", "1020-3", "2", 0);
        }else if (Constant.StaticType.系统设置_退出登录 == st) {
            getUtils().statistics("", "1020-4", "2", 0);
        }else if (Constant.StaticType.系统设置_退出登录_确定 == st) {
            getUtils().statistics("", "1020-5", "2", 0);
        }else if (Constant.StaticType.系统设置_退出登录_取消 == st) {
            getUtils().statistics("", "1020-6", "2", 0);
        }  else if (Constant.StaticType.设置_解锁 == st) {
            getUtils().statistics("", "1019-3", "2", 0);
        }
    }

    /**
     * Static, and uses the application context from FrameApp, so it can be called without an
     * instance or an Activity.
     */
    public static boolean isNetworkAvailable() {
        Context context = FrameApp.getInstance();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Returns false when there is no active network at all. Otherwise it returns whether that
        // network reports itself available.
        return info != null && info.isAvailable();
    }

    /**
     * Both methods are called from OkHttp worker threads. A listener receives exactly one of them
     * per request.
     */
    public interface OnNetResponseListener {

        void onNetSucceed(String jsonStr);

        void onNetFail();
    }

}
