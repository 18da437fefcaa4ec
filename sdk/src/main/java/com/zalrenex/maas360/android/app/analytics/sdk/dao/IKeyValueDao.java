package com.zalrenex.maas360.android.app.analytics.sdk.dao;

/**
 * Storage contract for simple settings kept as string key and value rows; typed getters convert
 * the stored text.
 */
public interface IKeyValueDao {

    /**
     * Keys are written by insertKeyValue; getLongValue has no default argument, so callers must
     * handle the value returned for a missing key.
     */
    static final String KEY_VALUE_TABLE = "key_value_table";

    // Columns of Key Value Table.
    static final String KEY_COLUMN = "key";
    /**
     * Values are stored as text and parsed back by the typed getters.
     */
    static final String VALUE_COLUMN = "value";

    /**
     * Method to insert key and value.
     * 
     * @param key
     *            : String
     * @param value
     *            : String
     * 
     * @return boolean: if insertion is successful or not
     */
    boolean insertKeyValue(final String key, final String value);

    /**
     * Function to get the String value corresponding to a key.
     * 
     * @param key
     *            - Key for which value is needed.
     * @return String - value corresponding to the specific entry in Key Value table.
     */
    public String getStringValue(final String key);

    /**
     * Function to get the Boolean value corresponding to a key.
     * 
     * @param key
     *            - Key for which value is needed.
     * @param defValue
     *            - Default value if nothing is found.
     * @return Bool - value corresponding to the specific entry in Key Value table.
     */
    boolean getBoolValue(final String key, final boolean defValue);

    /**
     * Function to get the Long value corresponding to a key.
     * 
     * @param key
     *            - Key for which value is needed.
     * @return Long - value corresponding to the specific entry in Key Value table.
     */
    long getLongValue(final String key);

    /**
     * Delete all the data of key-value table.
     * 
     * @return if deletion successful.
     */
    boolean deleteAllData();
}
