/*
 * Treats the build as Amazon when the configured flavor name contains Amazon, and treats a null
 * flavor as not Amazon.
 */
package com.zennedex.therappylib.util;

import com.zennedex.therappylib.GlobalConfig;

public class ManufacturerUtil {
    public static boolean isAmazonDevice() {
        return GlobalConfig.APP_FLAVOR != null && GlobalConfig.APP_FLAVOR.contains("Amazon");
    }
}
