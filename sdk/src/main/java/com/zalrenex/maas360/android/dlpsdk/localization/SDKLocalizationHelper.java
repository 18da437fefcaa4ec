/*
 * Looks up a localized string by key in an XML file bundled on the classpath. It picks the file
 * from the default locale's language, falls back to the English file, and then to the caller's
 * default text. Both public methods delegate to one private reader; they differ only in which file
 * name it opens. Each call reopens and reparses the whole file, with no caching.
 */
package com.zalrenex.maas360.android.dlpsdk.localization;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.InputStream;
import java.util.Locale;

import maas360.org.apache.commons.io.IOUtils;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SDKLocalizationHelper {
	
	private static final String LOG_TAG = SDKLocalizationHelper.class.getSimpleName();
	/**
	 * Directory of the English files; other locales append a dash and a code, e.g.
	 * values-fr/sdk_strings.xml for French.
	 */
	private static final String PATH_PREFIX = "/com/zalrenex/maas360/android/dlpsdk/localization/values";
	private static final String PATH_FILENAME = "/sdk_strings.xml";
	private static final String AM_PATH_FILENAME = "/sdk_share_strings.xml";
	
	public static String getLocalizedString(String identifier, String defaultValue) {
		return getStringFromXML(identifier, defaultValue, false);
	}

	public static String getLocalizedStringForAM(String identifier, String defaultValue) {
		return getStringFromXML(identifier, defaultValue, true);
	}
	
	/**
	 * Returns defaultValue when no resource exists, when no string element has a matching name, or
	 * when anything throws. Otherwise it returns the text of the first matching element's first
	 * child.
	 */
	private static String getStringFromXML(String identifier, String defaultValue, boolean isAMString) {
		String localizedVal = defaultValue;
		String currentLocale = Locale.getDefault().getLanguage();
		
		// Czech and Chinese files carry a region suffix, so only the language code is extended
		// here, e.g. "zh" for a locale containing "Hant", or for Taiwan or Hong Kong without a
		// script, reads values-zh-rTW.
		if (currentLocale.equals("cs")) {
			currentLocale += "-rCZ";
		} else if (currentLocale.equals("zh")) {
			String typeOfChinese = Locale.getDefault().toString();
			String country = Locale.getDefault().getCountry();
			if (typeOfChinese.contains("Hant") || (!typeOfChinese.contains("Hans") && (country.equals("TW") || country.equals("HK")))) {
				currentLocale += "-rTW";
			} else {
				currentLocale += "-rCN";
			}
		}
        String fileToRead = "";
        if (isAMString){
            fileToRead = AM_PATH_FILENAME;
        } else {
            fileToRead = PATH_FILENAME;
        }

		String resourcePath = "";
		// English files live in the unsuffixed values directory, so "en" gets no suffix.
		if(currentLocale.equals("en")){
			resourcePath = PATH_PREFIX + fileToRead; //default locale English 
		}else{
			resourcePath = PATH_PREFIX+"-"+currentLocale + fileToRead;
		}
		
		InputStream resourceInputStream = null;
		try {
			resourceInputStream = SDKLocalizationHelper.class.getResourceAsStream(resourcePath);
			
			// A missing locale file is not an error: the English file is tried next, and only if
			// that is also missing is the default returned.
			if (resourceInputStream == null) {
				Maas360Logger.d(LOG_TAG,"SDK Stream not found for locale "+ currentLocale);
			
				//use the default SDK strings
				resourceInputStream = SDKLocalizationHelper.class.getResourceAsStream(PATH_PREFIX + fileToRead);
				
				if (resourceInputStream == null) {
					Maas360Logger.d(LOG_TAG,"Default SDK Stream not found");
					return localizedVal;
				}
			}
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(resourceInputStream);
			Element rootElement = doc.getDocumentElement();
			rootElement.normalize();
			NodeList nList = doc.getElementsByTagName("string"); 
			for (int i=0;i<nList.getLength();i++) {
				Node node = nList.item(i);
				
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					String attributeName = element.getAttribute("name");
					// The first match wins, so later entries with the same name are ignored.
					if (attributeName.equals(identifier)) {
						// An empty string element has no first child, so this throws; the catch
						// below then returns the default.
						localizedVal = element.getFirstChild().getTextContent();
						break;
					}
				}
			}
		} catch (Exception e) {
			Maas360Logger.e(LOG_TAG,e, "Parsing exception");
			return localizedVal;
		} finally {
			// Runs on every path, including the early returns, so the stream is closed whether or
			// not the lookup succeeded.
			IOUtils.closeQuietly(resourceInputStream);
		}
		return localizedVal;
	}
	
}
