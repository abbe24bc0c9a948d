/*
 * Builds endpoint URLs by joining two ConfigManager properties: the base path under the service
 * key and the interface path under the interface key. Every getter uses the "examapi" base. A
 * missing property shows up as the text "null" in the result, because Java string concatenation
 * writes null that way.
 */
package com.obdera.jianshe.phone.exam.newexam.util;

import com.obdera.frame.config.ConfigManager;

/**
 * 接口地址
 */
public class ApiUrls {

    public static String getQuestionsUrl() {
        return getUrl("examapi",
                "EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE");
    }


    public static String getDeleteFavUrl() {
        return getUrl("examapi",
                "EXAM_QZ_DELETE_FAV_QUESTIONS");
    }

    public static String getSaveFavUrl() {
        return getUrl("examapi",
                "EXAM_QZ_SAVE_FAV_QUESTIONS");
    }

    public static String getSaveErrorUrl() {
        return getUrl("examapi",
                "EXAM_QZ_SAVE_ERROR_QUESTIONS");
    }

    public static String getUrl(String serviceName, String interfaceName) {
        String basePath = ConfigManager.getInstance().getProperties().getProperty(serviceName);
        String interfacePath = ConfigManager.getInstance().getProperties().getProperty(interfaceName);
        return basePath + interfacePath;
    }
}
