package com.torsatro.mobile.utils;

/**
 * Input format checks.
 */
public class RegularUtils {

    /**
     * Mainland mobile number: 11 digits, 1 then 3-9.
     */
    public static boolean isPhoneNum(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
