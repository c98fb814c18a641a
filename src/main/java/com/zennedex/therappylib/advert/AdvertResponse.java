/*
 * Splits a semicolon-separated advert response into id, phone image, tablet image and link fields,
 * read by AdvertManager; any other field count throws IllegalArgumentException, which
 * AdvertManager catches and logs.
 */
package com.zennedex.therappylib.advert;

/**
 * {@code AdvertResponse} represents response given from our backend server that contains advertisement image assets.
 */
public class AdvertResponse {
    private static int COLUMN_ID = 0;
    private static int COLUMN_IMAGE = 1;
    private static int COLUMN_IMAGE_TABLET = 2;
    private static int COLUMN_LINK = 3;
    private static int COLUMN_COUNT = 4;

    String id;
    String image;
    String imageTablet;
    String link;

    public AdvertResponse(String response) {
        String[] columnArray = response.split(";");

        // split drops trailing empty strings, so "a;b;c;" yields three fields and is rejected.
        if(columnArray.length != COLUMN_COUNT) {
            throw new IllegalArgumentException("Wrong column count" + columnArray.length);
        }

        id = columnArray[COLUMN_ID];
        image = columnArray[COLUMN_IMAGE];
        imageTablet = columnArray[COLUMN_IMAGE_TABLET];
        link = columnArray[COLUMN_LINK];
    }
}
