/*
 * Holds one character entry for a shop: its price data, a type derived from the currency text, and
 * a status saved in SharedPrefsManager under "status_" plus the sku. Building an item reads stored
 * values, and writes the default status the first time.
 */
package com.priveno.manager;

public class CharacterItem {
    public int index;
    public String sku;
    public String name;
    public int indexSkin;
    public float price;
    public float preDiscountPrice;
    public float discount = 0;
    public String currency;
    public String formatPrice = "";
    public String charInfo;
    public byte status;
    public byte type;
    public String extraData = "0";

    /**
     * Status codes start at 1, which lets the constructor treat a stored 0 as no saved status.
     */
    public static final byte CHAR_STATUS_UNLOCK = 1;
    public static final byte CHAR_STATUS_LOCK = 2;
    public static final byte CHAR_STATUS_VIDEO_TRIABLE = 3;
    public static final byte CHAR_STATUS_VIDEO_PLAYABLE = 4;
    public static final byte CHAR_STATUS_VIDEO_TRIED= 5;
    public static final byte CHAR_STATUS_HIDE= 6;

    public static final byte CHAR_TYPE_FREE = 0;
    public static final byte CHAR_TYPE_REWARDED_VIDEO = 1;
    public static final byte CHAR_TYPE_PAY_BY_COIN = 2;
    public static final byte CHAR_TYPE_PAY_BY_CASH = 3;


    public CharacterItem(String _name,String _sku, int _indexSkin, float _price, String _currency, String _charInfo, byte _status) {

        sku = _sku;
        name = _name;
        indexSkin = _indexSkin;
        price = _price;
        currency = _currency;
        charInfo = _charInfo;
        preDiscountPrice = 0;

        // Currency must be non-null. Any value other than the three labels counts as paid by cash.
        // A coin price of 100f formats as "100.0 Coin".
        if (currency.equals("Free")) {
            type = CHAR_TYPE_FREE;
            formatPrice = "";
        } else if (currency.equals("Coin")) {
            formatPrice = price + " Coin";
            type = CHAR_TYPE_PAY_BY_COIN;
        } else if (currency.equals("Video")) {
            type = CHAR_TYPE_REWARDED_VIDEO;
            formatPrice = price + " Video";

        } else {
            type = CHAR_TYPE_PAY_BY_CASH;
            // discount is still 0 at this point, so preDiscountPrice equals price; for example,
            // 1.99 stays 1.99.
            preDiscountPrice = price - discount * price;

        }

        // The saved int is narrowed to a byte. Once a status has been stored, it wins over
        // _status.
        status = (byte) SharedPrefsManager.getInstance().getInt("status_" + sku);

        // No saved status yet: store the default one
        if (status == 0) {
            status = _status;
            SharedPrefsManager.getInstance().putInt("status_" + sku, status);

        }

        // Number of rewarded video views for this sku, kept as text in extraData.
        int videoCount = SharedPrefsManager.getInstance().getInt("video_count_char_" + sku);
        extraData = String.valueOf(videoCount);


    }


}
