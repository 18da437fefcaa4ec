/*
 * Maps file names and extensions to MIME types and back, using Android's MimeTypeMap plus a fixed
 * set of overrides, and holds lowercase extension sets for category checks. A trailing "pfile"
 * extension is removed once to reach the inner extension. An extension that starts with "p" and
 * has no known type is retried without that first letter, for example "ppdf" becomes "pdf". The
 * MIME lookups fall back to "application/octet-stream" and never return empty. The category
 * predicates turn a MIME type back into an extension and then test it against the sets.
 */
package com.zalrenex.maas360.android.utilities;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashSet;
import java.util.Set;

import maas360.org.apache.commons.io.FilenameUtils;

public class MimeTypeUtils {

    public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

    public static final String APK_EXTENSION = "apk";

    public static final String MIME_TYPE_ALL = "*/*";

    public static final String MIME_TYPE_IMAGE = "image/*";

    /**
     * Filled in the static block like the other sets. The sets are public and mutable, so a change
     * made anywhere affects every check. All entries are lowercase and contains() is
     * case-sensitive, so callers must pass lowercase extensions.
     */
    public static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>();

    public static final Set<String> PRESENTATION_EXTENSIONS;

    public static final Set<String> PDF_EXTENSIONS;

    public static final Set<String> DOCUMENT_EXTENSIONS;

    public static final Set<String> SPREADSHEET_EXTENSIONS;

    public static final Set<String> IMAGE_EXTENSIONS;

    public static final Set<String> AUDIO_EXTENSIONS;

    public static final Set<String> ARCHIVE_EXTENSIONS;

    /**
     * Holds every entry of the category sets above plus several extensions not found in any of
     * them, such as xml, htm, html, wbmp, qt, mks and mk3d.
     */
    public static final Set<String> VIEWER_SUPPORTED_TYPES;

    static {
    	VIDEO_EXTENSIONS.add("mp4");
    	VIDEO_EXTENSIONS.add("3gp");
    	VIDEO_EXTENSIONS.add("mkv");
    	VIDEO_EXTENSIONS.add("mov");
    	VIDEO_EXTENSIONS.add("webm");
    	VIDEO_EXTENSIONS.add("3gpp");
    	VIDEO_EXTENSIONS.add("m4v");
    	VIDEO_EXTENSIONS.add("flv");

        PRESENTATION_EXTENSIONS = new HashSet<String>();
        PRESENTATION_EXTENSIONS.add("ppt");
        PRESENTATION_EXTENSIONS.add("pptx");
        PRESENTATION_EXTENSIONS.add("pps");

        PDF_EXTENSIONS = new HashSet<String>();
        PDF_EXTENSIONS.add("pdf");

        DOCUMENT_EXTENSIONS = new HashSet<String>();
        DOCUMENT_EXTENSIONS.add("doc");
        DOCUMENT_EXTENSIONS.add("docx");
        DOCUMENT_EXTENSIONS.add("txt");
        DOCUMENT_EXTENSIONS.add("rtf");

        SPREADSHEET_EXTENSIONS = new HashSet<String>();
        SPREADSHEET_EXTENSIONS.add("xls");
        SPREADSHEET_EXTENSIONS.add("xlsx");
        SPREADSHEET_EXTENSIONS.add("xlsm");
        SPREADSHEET_EXTENSIONS.add("csv");

        IMAGE_EXTENSIONS = new HashSet<String>();
        IMAGE_EXTENSIONS.add("jpeg");
        IMAGE_EXTENSIONS.add("jpg");
        IMAGE_EXTENSIONS.add("gif");
        IMAGE_EXTENSIONS.add("bmp");
        IMAGE_EXTENSIONS.add("png");

        AUDIO_EXTENSIONS = new HashSet<String>();
        AUDIO_EXTENSIONS.add("aac");
        AUDIO_EXTENSIONS.add("flac");
        AUDIO_EXTENSIONS.add("m4a");
        AUDIO_EXTENSIONS.add("mp3");
        AUDIO_EXTENSIONS.add("wav");
        AUDIO_EXTENSIONS.add("ogg");

        ARCHIVE_EXTENSIONS = new HashSet<String>();
        ARCHIVE_EXTENSIONS.add("zip");
        ARCHIVE_EXTENSIONS.add("rar");
        
        VIEWER_SUPPORTED_TYPES = new HashSet<String>();
        VIEWER_SUPPORTED_TYPES.add("doc");
        VIEWER_SUPPORTED_TYPES.add("docx");
        VIEWER_SUPPORTED_TYPES.add("ppt");
        VIEWER_SUPPORTED_TYPES.add("pptx");
        VIEWER_SUPPORTED_TYPES.add("pps");
        VIEWER_SUPPORTED_TYPES.add("xls");
        VIEWER_SUPPORTED_TYPES.add("xlsx");
        VIEWER_SUPPORTED_TYPES.add("xlsm");
        VIEWER_SUPPORTED_TYPES.add("csv");
        VIEWER_SUPPORTED_TYPES.add("txt");
        VIEWER_SUPPORTED_TYPES.add("rtf");
        VIEWER_SUPPORTED_TYPES.add("pdf");
        VIEWER_SUPPORTED_TYPES.add("xml");
        VIEWER_SUPPORTED_TYPES.add("htm");
        VIEWER_SUPPORTED_TYPES.add("html");
        VIEWER_SUPPORTED_TYPES.add("mp3");
        VIEWER_SUPPORTED_TYPES.add("wav");
        VIEWER_SUPPORTED_TYPES.add("3gp");
        VIEWER_SUPPORTED_TYPES.add("m4v");
        VIEWER_SUPPORTED_TYPES.add("mov");
        VIEWER_SUPPORTED_TYPES.add("mp4");
        VIEWER_SUPPORTED_TYPES.add("zip");
        VIEWER_SUPPORTED_TYPES.add("bmp");
        VIEWER_SUPPORTED_TYPES.add("gif");
        VIEWER_SUPPORTED_TYPES.add("jpg");
        VIEWER_SUPPORTED_TYPES.add("png");
        VIEWER_SUPPORTED_TYPES.add("jpeg");
        VIEWER_SUPPORTED_TYPES.add("wbmp");
        VIEWER_SUPPORTED_TYPES.add("aac");
        VIEWER_SUPPORTED_TYPES.add("flac");
        VIEWER_SUPPORTED_TYPES.add("ogx");
        VIEWER_SUPPORTED_TYPES.add("ogg");
        VIEWER_SUPPORTED_TYPES.add("mpga");
        VIEWER_SUPPORTED_TYPES.add("mp2");
        VIEWER_SUPPORTED_TYPES.add("3gpp");
        VIEWER_SUPPORTED_TYPES.add("mkv");
        VIEWER_SUPPORTED_TYPES.add("mks");
        VIEWER_SUPPORTED_TYPES.add("mk3d");
        VIEWER_SUPPORTED_TYPES.add("qt");
        VIEWER_SUPPORTED_TYPES.add("webm");
        VIEWER_SUPPORTED_TYPES.add("flv");
        VIEWER_SUPPORTED_TYPES.add("m4a");
        VIEWER_SUPPORTED_TYPES.add("rar");
    }
    
    /**
     * Example: "report.pdf.PFILE" has extension "PFILE", which matches case-insensitively. It is
     * stripped to "report.pdf", giving "pdf" and then "application/pdf" if MimeTypeMap knows it.
     * Only one "pfile" layer is removed. A name with no extension yields an empty extension and
     * therefore the octet-stream fallback.
     */
    public static String getMimeTypeForFileName(String fileName) {
        String ext = FilenameUtils.getExtension(fileName);
        if ("pfile".equalsIgnoreCase(ext)) {
            fileName = FilenameUtils.removeExtension(fileName);
            ext = FilenameUtils.getExtension(fileName);
        }
        return getMimeTypeForExtension(ext);
    }

    public static String getMimeTypeForExtension(String ext) {
        String mimeType = null;
        if (!TextUtils.isEmpty(ext)) {
            // Lowercased once here, so both lookups below and the leading-"p" test in the pfile
            // lookup work on lowercase text.
            ext = ext.toLowerCase();
            mimeType = getMimeTypeForNormalExtension(ext);
            // Reached for extensions with no platform type and no override. Any such extension
            // starting with "p" is tried again without that letter.
            if (TextUtils.isEmpty(mimeType)) {
                //This is pfile extension.
                mimeType = getMimeTypeForPfileExtension(ext);
            }
        }
        // Covers a null or empty extension and a failed lookup, so the caller always gets a usable
        // type.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * Applies the same pfile rules as the MIME lookup but returns the resolved extension,
     * lowercased, instead of a type.
     */
    public static String getExtensionForFileName(String fileName){
        String fileExtension=FilenameUtils.getExtension(fileName);
        // FilenameUtils returns null for a null file name and an empty string when there is no
        // extension; both give "".
        if(fileExtension==null||TextUtils.isEmpty(fileExtension)){
            return "";
        }
        if ("pfile".equalsIgnoreCase(fileExtension)) {
            fileExtension = FilenameUtils.getExtension(FilenameUtils.removeExtension(fileName));
        }
        // Happens when "pfile" was the only extension, as in "report.pfile". The original "pfile"
        // text is then returned in its original case, not lowercased.
        if (fileExtension.isEmpty()) {
            return FilenameUtils.getExtension(fileName);  //This extension is not known
        }
        String mimeType = getMimeTypeForNormalExtension(fileExtension);
        // Example: "ppdf" has no type, starts with "p", and "pdf" has a type, so "pdf" is
        // returned. For "pxyz", "xyz" has no type, so "pxyz" is kept. The extension is not
        // lowercased yet at this point, so "PPDF" fails the startsWith("p") test and comes back as
        // "ppdf".
        if(TextUtils.isEmpty(mimeType) || "application/octet-stream".equalsIgnoreCase(mimeType)) {
            // check if the file is a P file
            if(fileExtension.startsWith("p")) {
                String fileExtensionNormal = fileExtension.substring(1);
                String fileExtensionNormalMime = getMimeTypeForNormalExtension(fileExtensionNormal);
                if(fileExtensionNormalMime == null) {
                    return fileExtension.toLowerCase();
                }
                if(fileExtensionNormalMime.equalsIgnoreCase("application/octet-stream")){
                    return fileExtension.toLowerCase();
                }else{
                    return fileExtensionNormal.toLowerCase();
                }
            }
        }
        return fileExtension.toLowerCase();
    }

    private static String getMimeTypeForNormalExtension(String ext) {
        String mimeType;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The overrides run after the platform lookup, so they take effect whatever MimeTypeMap
        // reports. For any other extension the platform result is returned as is and may be null.
        mimeType = mimeTypeMap.getMimeTypeFromExtension(ext.toLowerCase());
        if ("eml".equalsIgnoreCase(ext)) {
            mimeType = "message/rfc822";
        } else if ("msg".equalsIgnoreCase(ext)) {
            mimeType = "application/msg";
        } else if ("rpmsg".equalsIgnoreCase(ext)) {
            mimeType = "application/x-microsoft-rpmsg-message";
        }  else if("mkv".equalsIgnoreCase(ext)){
        	mimeType = "video/x-matroska";
        }  else if("webm".equalsIgnoreCase(ext)){
        	mimeType = "video/webm";
        } else if("flv".equalsIgnoreCase(ext)){
            mimeType = "video/flv";
        } else if("m4a".equalsIgnoreCase(ext)){
            mimeType = "audio/mp4";
        } else if("aac".equalsIgnoreCase(ext)){
            mimeType = "audio/aac"; 
        } else if("mp3".equalsIgnoreCase(ext)){
            mimeType = "audio/mpeg";
        } else if("sdtid".equalsIgnoreCase(ext)){
            mimeType = "application/sdtid";
        } else if("3cxconfig".equalsIgnoreCase(ext)){
            mimeType = "application/3cxconfig";
        } else if ("p7m".equalsIgnoreCase(ext)) {
            mimeType = "application/pkcs7-mime";
        } else if ("xlsm".equalsIgnoreCase(ext)) {
            mimeType = "application/vnd.ms-excel.sheet.macroEnabled.12";
        } else if("rar".equalsIgnoreCase(ext)) {
            mimeType = "application/x-rar-compressed";
        } else if("wbmp".equalsIgnoreCase(ext)){
            mimeType = "image/wbmp";
        }
        return mimeType;
    }

    /**
     * Only called with an already lowercased extension. At most one leading "p" is removed before
     * the normal lookup.
     */
    private static String getMimeTypeForPfileExtension(String ext) {
        String mimeType;
        if (ext.startsWith("p")) {
            ext = ext.substring(1);
        }
        mimeType = getMimeTypeForNormalExtension(ext);
        return mimeType;
    }

    public static String getExtensionFromMimeType(String mimeType) {
        // mimeType must be non-null because it is lowercased right away. The overrides below
        // compare without regard to case, and some types share an extension: "video/webm" and
        // "application/webm" both give "webm", and "audio/aac" and "application/aac" both give
        // "aac". The APK type gets an override here even though the forward lookup has none for
        // "apk".
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase());
        if ("message/rfc822".equalsIgnoreCase(mimeType)) {
            ext = "eml";
        } else if ("application/msg".equalsIgnoreCase(mimeType)) {
            ext = "msg";
        } else if ("application/x-microsoft-rpmsg-message".equalsIgnoreCase(mimeType)) {
            ext = "rpmsg";
        }
        else if("video/x-matroska".equalsIgnoreCase(mimeType)){
        	ext = "mkv";
        } else if("video/webm".equalsIgnoreCase(mimeType)){
        	ext = "webm";
        } else if("application/webm".equalsIgnoreCase(mimeType)){
        	ext = "webm";
        } else if("audio/mp4".equalsIgnoreCase(mimeType)){
            ext = "m4a";
        } else if("audio/aac".equalsIgnoreCase(mimeType)) {
        	ext = "aac";
        } else if("application/aac".equalsIgnoreCase(mimeType)) {
        	ext = "aac";
        }else if("audio/mpeg".equalsIgnoreCase(mimeType)) {
        	ext = "mp3";
        }else if("application/sdtid".equalsIgnoreCase(mimeType)) {
        	ext = "sdtid";
        }else if("application/3cxconfig".equalsIgnoreCase(mimeType)) {
        	ext = "3cxconfig";
        } else if("video/flv".equalsIgnoreCase(mimeType)){
            ext = "flv";
        } else if ("application/vnd.android.package-archive".equalsIgnoreCase(mimeType)) {
            ext = "apk";
        } else if ("application/pkcs7-mime".equalsIgnoreCase(mimeType)) {
            ext = "p7m";
        } else if("application/vnd.ms-excel.sheet.macroEnabled.12".equalsIgnoreCase(mimeType)) {
            ext = "xlsm";
        } else if("application/x-rar-compressed".equalsIgnoreCase(mimeType)) {
            ext = "rar";
        } else if ("image/wbmp".equalsIgnoreCase(mimeType)) {
            ext = "wbmp";
        } else if ("video/quicktime".equalsIgnoreCase(mimeType)) {
            ext = "mov";
        }
        return ext;
    }

    /**
     * Any value containing "threegp" becomes "3gp", other values are lowercased, and null is
     * returned unchanged.
     */
    public static String getCustomFileTypes(String fileType){
    	if(fileType != null) {
    		if(fileType.contains("threegp")) {
    			return "3gp";
    		}else {
    			return fileType.toLowerCase();
    		}
    	
    	}
    	return fileType;
    }

    public static boolean isApkFile(String mimeType) {
        // Relies on the reverse mapping, and the override above makes the APK MIME type map to
        // "apk" in any letter case.
        String ext = getExtensionFromMimeType(mimeType);
        return APK_EXTENSION.equals(ext);
    }

    public static boolean isAudioOrVideoData(String mimeType) {
        String ext = getExtensionFromMimeType(mimeType);
        // Types with no known extension give null, which neither set contains, so the result is
        // false.
        return AUDIO_EXTENSIONS.contains(ext) || VIDEO_EXTENSIONS.contains(ext);
    }

    /**
     * Exact, case-sensitive match, so "PDF" returns false. Callers should pass a lowercase
     * extension.
     */
    public static boolean isPdf(String ext) {
        return PDF_EXTENSIONS.contains(ext);
    }
    
    public static boolean isViewerSupportedType(String extension) {
    	if (TextUtils.isEmpty(extension)) {
    		return false;
    	}
    	// Null or empty input returns false, and any other input is lowercased, so "PDF" and "pdf"
    	// both match.
    	return VIEWER_SUPPORTED_TYPES.contains(extension.toLowerCase());
    }
}
