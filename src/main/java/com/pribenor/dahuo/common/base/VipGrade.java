/*
 * Maps a numeric points value, given as any object whose text is a number, to a VIP badge drawable
 * and to a progress bar width toward the next threshold.
 */
package com.pribenor.dahuo.common.base;

import com.pribenor.dahuo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP等级
 */
public class VipGrade {
    /**
     * Cumulative thresholds: vip2 100, vip3 1100, vip4 11100, vip5 111100.
     */
    static int vip2 = 100;
    static int vip3 = vip2 + 1000;
    static int vip4 = vip3 + 10000;
    static int vip5 = vip4 + 100000;

    public static int getGrade(Object obj) {
        int res = R.drawable.vip1;

        if (obj != null) {
            // The value is parsed as a double and truncated, so "99.9" becomes 99 and stays vip1.
            // getGrade returns vip4 at most, since vip5 is used only as a width target.
            int itemValue = (int) CommonUtils.null2DoubleZero(obj);

            if (itemValue >= vip4) {
                res = R.drawable.vip4;
            } else if (itemValue >= vip3) {
                res = R.drawable.vip3;
            } else if (itemValue >= vip2) {
                res = R.drawable.vip2;
            }
        }

        return res;
    }

    public static Map getGradeWidth(Object obj, int blockWidth) {

        Map resMap = new HashMap();

        if (obj == null) {
            resMap.put("width", 0);
            resMap.put("value", "0/100");
        } else {
            int itemValue = (int) CommonUtils.null2DoubleZero(obj);

            if (itemValue >= vip4) {

                int value = (int) (itemValue * .1 * 10.0 / vip5 * blockWidth);
                resMap.put("width", value);
                resMap.put("value", itemValue + "/" + vip5);
            } else if (itemValue >= vip3) {

                int value = (int) (itemValue * .1 * 10.0 / vip4 * blockWidth);

                resMap.put("width", value);
                resMap.put("value", itemValue + "/" + vip4);
            } else if (itemValue >= vip2) {

                // Multiplying by .1 and 10.0 makes the division floating point: 550 points with
                // blockWidth 200 fall in this band and give 550/1100*200 = 100 and "550/1100".
                int value = (int) (itemValue * .1 * 10.0 / vip3 * blockWidth);

                resMap.put("width", value);
                resMap.put("value", itemValue + "/" + vip3);
            } else {

                int value = (int) (itemValue * .1 * 10.0 / vip2 * blockWidth);

                resMap.put("width", value);
                resMap.put("value", itemValue + "/" + vip2);
            }
        }

        return resMap;
    }
}
