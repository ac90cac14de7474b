package cn.zalrabex.baseframe.server;

import com.alibaba.fastjson.JSON;

/**
 * fastjson parsing that answers null instead of throwing.
 */
public class JsonUtil {

    /**
     * Parses aJson into aClass; null for null, "" or text that does not fit.
     */
    public static <T> T parse(String aJson, Class<T> aClass) {
        if (aJson == null || aJson.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(aJson, aClass);
        } catch (Exception e) {
            return null;
        }
    }
}
