/*
 * Builds every endpoint from BASE_URL, which is read once when the class loads. The system
 * property must therefore be set before anything first touches these constants.
 */
package com.velmenex.locusmap.utils;

/**
 * 服务器地址与本地存储的文件名。服务器地址可由系统属性 locusmap.server 指定。
 */
public class ApiConstants {
    public static final String ACCOUNT_PREF_NAME = "locusmap_accounts";
    public static final String SHARED_PREF_NAME = "locusmap_settings";

    /**
     * The endpoint paths are appended directly, so a base given without a trailing slash would
     * join them with no separator.
     */
    public static final String BASE_URL = System.getProperty("locusmap.server", "http://api.example/");

    //登录
    public static final String LOGIN_URL = BASE_URL + "handler/Login.ashx";
    //车辆列表
    public static final String CAR_GPS_URL = BASE_URL + "handler/CarGps.ashx";
    //轨迹设置、版本更新
    public static final String ADD_DATA_URL = BASE_URL + "handler/AddData.ashx";
    //关注
    public static final String ADD_DATA_URL_2 = BASE_URL + "handler/AddData2.ashx";
    //备注
    public static final String ADD_DATA_URL_3 = BASE_URL + "handler/AddData3.ashx";
    //轨迹查询
    public static final String GET_GPS_INFO_URL = BASE_URL + "handler/GetGpsInfo.ashx";
}
