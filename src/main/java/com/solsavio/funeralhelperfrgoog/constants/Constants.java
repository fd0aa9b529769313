package com.solsavio.funeralhelperfrgoog.constants;

/**
 * Values shared across the app.
 */
public class Constants {

    /**
     * The in-app purchase status that DBHelper.populateGoogleIAPPurchaseStatus sets: 1 purchased,
     * 3 no purchase record, 4 the record could not be read.
     */
    public static int GOOGLE_IAP_STATUS;
}
