/*
 * Holds the data part of a pay-order reply as two properties: one string and one nested object of
 * order fields. Both classes are plain mutable holders, with one getter and one setter per field
 * and no checks or conversions. Every field stays null, or 0 for the numeric ones, until a setter
 * runs. Nothing here ties the two properties together, so a reply object may have both set, one
 * set, or neither.
 */
package cn.zalrabex.paybase.entity;

import cn.zalrabex.baseframe.server.entity.IServerDataBean;

/** Data object of a pay-order reply (request 5): the signed string for Ali, the order fields for the other channels. */
public class PayServerDataBean implements IServerDataBean {
    /**
     * Null whenever the reply carried only the object form, so readers of getRsa_str must expect
     * null.
     */
    private String rsa_str;
    /**
     * Null when the reply had no order object; any caller must check it before reading a field
     * from it.
     */
    private RsaObjBean rsa_obj;

    /**
     * Accessors store and return the very reference given, so changes made through the RsaObjBean
     * from getRsa_obj are seen by every holder of this bean.
     */
    public String getRsa_str() { return rsa_str; }
    public void setRsa_str(String aRsa_str) { rsa_str = aRsa_str; }
    public RsaObjBean getRsa_obj() { return rsa_obj; }
    public void setRsa_obj(RsaObjBean aRsa_obj) { rsa_obj = aRsa_obj; }

    /** Order fields of one pay channel (WeChat, PayPal, Fortumo, Huawei, Google); also parsed from the store page. */
    public static class RsaObjBean {
        /**
         * The fields of every channel live side by side in one class, so for a given reply most of
         * them stay null and only the ones that channel fills carry values.
         */
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * A long that reads 0 when unset, not null, so a check for a missing timestamp has to
         * compare with 0.
         */
        private long timestamp;
        private String sign;
        private String client_id;
        /**
         * Kept as a String, so the amount's text passes through unchanged; no parsing, rounding or
         * currency handling happens in this class.
         */
        private String amount;
        private String currency_code;
        private String short_description;
        private String invoice_number;
        private String custom;
        private String service_id;
        private String app_secret;
        private String display_string;
        private String product_name;
        private String applicationID;
        private String merchantId;
        private String merchantName;
        private String productName;
        private String productDesc;
        private String requestId;
        /**
         * An int, so an absent value and an explicit 0 read the same.
         */
        private int sdkChannel;
        private String urlVer;
        private String url;
        private String extReserved;
        private String serviceCatalog;
        private String country;
        private String currency;
        private String productId;
        private String order_sn;
        /**
         * Like sdkChannel, an unset order_type reads 0, so 0 cannot be told apart from a missing
         * value.
         */
        private int order_type;

        /**
         * Each accessor pair keeps its field's exact spelling, including underscores and mixed
         * case such as getApplicationID and getClient_id, so renaming a field means renaming its
         * pair too.
         */
        public String getAppid() { return appid; }
        public void setAppid(String aAppid) { appid = aAppid; }
        public String getPartnerid() { return partnerid; }
        public void setPartnerid(String aPartnerid) { partnerid = aPartnerid; }
        public String getPrepayid() { return prepayid; }
        public void setPrepayid(String aPrepayid) { prepayid = aPrepayid; }
        public String getNoncestr() { return noncestr; }
        public void setNoncestr(String aNoncestr) { noncestr = aNoncestr; }
        /**
         * Returns the primitive long, so this getter never yields null; an unset timestamp returns
         * 0.
         */
        public long getTimestamp() { return timestamp; }
        public void setTimestamp(long aTimestamp) { timestamp = aTimestamp; }
        public String getSign() { return sign; }
        public void setSign(String aSign) { sign = aSign; }
        public String getClient_id() { return client_id; }
        public void setClient_id(String aClient_id) { client_id = aClient_id; }
        public String getAmount() { return amount; }
        public void setAmount(String aAmount) { amount = aAmount; }
        public String getCurrency_code() { return currency_code; }
        public void setCurrency_code(String aCurrency_code) { currency_code = aCurrency_code; }
        public String getShort_description() { return short_description; }
        public void setShort_description(String aShort_description) { short_description = aShort_description; }
        public String getInvoice_number() { return invoice_number; }
        public void setInvoice_number(String aInvoice_number) { invoice_number = aInvoice_number; }
        public String getCustom() { return custom; }
        public void setCustom(String aCustom) { custom = aCustom; }
        public String getService_id() { return service_id; }
        public void setService_id(String aService_id) { service_id = aService_id; }
        public String getApp_secret() { return app_secret; }
        public void setApp_secret(String aApp_secret) { app_secret = aApp_secret; }
        public String getDisplay_string() { return display_string; }
        public void setDisplay_string(String aDisplay_string) { display_string = aDisplay_string; }
        public String getProduct_name() { return product_name; }
        public void setProduct_name(String aProduct_name) { product_name = aProduct_name; }
        public String getApplicationID() { return applicationID; }
        public void setApplicationID(String aApplicationID) { applicationID = aApplicationID; }
        public String getMerchantId() { return merchantId; }
        public void setMerchantId(String aMerchantId) { merchantId = aMerchantId; }
        public String getMerchantName() { return merchantName; }
        public void setMerchantName(String aMerchantName) { merchantName = aMerchantName; }
        public String getProductName() { return productName; }
        public void setProductName(String aProductName) { productName = aProductName; }
        public String getProductDesc() { return productDesc; }
        public void setProductDesc(String aProductDesc) { productDesc = aProductDesc; }
        public String getRequestId() { return requestId; }
        public void setRequestId(String aRequestId) { requestId = aRequestId; }
        /**
         * Returns the primitive int, 0 when never set.
         */
        public int getSdkChannel() { return sdkChannel; }
        public void setSdkChannel(int aSdkChannel) { sdkChannel = aSdkChannel; }
        public String getUrlVer() { return urlVer; }
        public void setUrlVer(String aUrlVer) { urlVer = aUrlVer; }
        public String getUrl() { return url; }
        public void setUrl(String aUrl) { url = aUrl; }
        public String getExtReserved() { return extReserved; }
        public void setExtReserved(String aExtReserved) { extReserved = aExtReserved; }
        public String getServiceCatalog() { return serviceCatalog; }
        public void setServiceCatalog(String aServiceCatalog) { serviceCatalog = aServiceCatalog; }
        public String getCountry() { return country; }
        public void setCountry(String aCountry) { country = aCountry; }
        public String getCurrency() { return currency; }
        public void setCurrency(String aCurrency) { currency = aCurrency; }
        public String getProductId() { return productId; }
        public void setProductId(String aProductId) { productId = aProductId; }
        /**
         * Plain String pass-through with no trimming or validation; an empty or null order number
         * is stored as given.
         */
        public String getOrder_sn() { return order_sn; }
        public void setOrder_sn(String aOrder_sn) { order_sn = aOrder_sn; }
        public int getOrder_type() { return order_type; }
        public void setOrder_type(int aOrder_type) { order_type = aOrder_type; }
    }
}
