package com.zalrenex.maas360.android.securehttpconnection;

/**
 * Builds multipart/form-data text for requests made through HttpURLConnection.
 */
public class MaaS360HttpUrlConnectionUtils {

    /**
     * Two hyphens will be used for form start and end boundary
     */
    public static String TWO_HYPHENS = "--";

    /**
     * Line end delimiter for multi part form request
     */
    public static String LINE_END = "\r\n";

    /**
     * Constructs a multi part form field for the given parameter
     * 
     * @param paramName
     *            Name of the parameter
     * @param paramValue
     *            Value of the parameter
     * @param boundary
     *            Boundary string used in the request
     * @param reqEncoding
     *            Encoding used in the request
     * @param contentType
     *            Type field string
     * @return Form field string
     */
    public static String getMultiPartFormField(String paramName, String paramValue, String boundary,
            String reqEncoding, String contentType) {
        // Form field delimiter
        StringBuilder sb = new StringBuilder();
        // Each call writes a complete body, with an opening delimiter, one part and a closing
        // delimiter. Output from several calls cannot simply be joined together to send several
        // fields.
        sb.append(TWO_HYPHENS).append(boundary).append(LINE_END);

        // Content Disposition
        sb.append("Content-Disposition: form-data; name=\"" + paramName + "\"").append(LINE_END);

        // Content Type
        sb.append("Content-Type: ");
        sb.append(contentType);
        sb.append("; charset=");
        sb.append(reqEncoding).append(LINE_END);

        // Add blank line
        sb.append(LINE_END);

        // Parameter value
        sb.append(paramValue).append(LINE_END);

        // Form end boundary
        sb.append(TWO_HYPHENS).append(boundary).append(TWO_HYPHENS).append(LINE_END);

        return sb.toString();
    }

    /**
     * Constructs the form boundary string.
     * 
     * @return boundary string
     */
    public static String getMultiPartRequestBoundary() {
        // Construct boundary for form field delimiter
        return "*****" + Long.toString(System.currentTimeMillis()) + "*****";
    }
}
