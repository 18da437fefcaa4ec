/*
 * Finds %name% placeholders in text and substitutes user values for them.
 * getSetOfPossibleCustomAttributesInString collects the placeholders. replaceCustomAttributes and
 * doesStringContainCustomAttributes then look each one up in a custom attribute map by its
 * lowercased name without the percent signs. replacePlaceHolderInPolicy instead looks up a plain
 * string map by the lowercased placeholder with its percent signs kept, and XML-escapes each value
 * it inserts.
 */
package com.zalrenex.maas360.android.ipc.util;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import maas360.org.apache.commons.lang3.StringEscapeUtils;

public class MaaS360UserCustomAttributesUtils {

    /**
     * The lookahead lets matches overlap: "%a%b%" yields both "%a%" and "%b%", where a plain match
     * would stop after "%a%".
     */
    private static final String CUSTOM_ATTRIBUTE_PATTERN = "(?=(%.*?%))";
    
    /**
     * Non-overlapping: "%a%b%" matches only "%a%".
     */
    private static final String PLACE_HOLDER_PATTERN_IN_POLICY = "(%.*?%)";

    public static Set<String> getSetOfPossibleCustomAttributesInString(
            String stringToCheck) {
        if (stringToCheck == null || stringToCheck.isEmpty()) {
            // Null or empty input gives null, not an empty set, and callers check for both.
            return null;
        }
        Set<String> customAttributesSet = new HashSet<String>();
        Pattern pattern = Pattern.compile(CUSTOM_ATTRIBUTE_PATTERN,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(stringToCheck);
        while (matcher.find()) {
            customAttributesSet.add(matcher.group(1));
        }
        return customAttributesSet;
    }

    public static String replaceCustomAttributes(String stringToReplace,
            Map<String, MaaS360UserCustomAttribute> userCustomAttributeMap) {
        if (userCustomAttributeMap == null || userCustomAttributeMap.isEmpty()) {
            return stringToReplace;
        }
        Set<String> customAttributesInString = getSetOfPossibleCustomAttributesInString(stringToReplace);
        if (customAttributesInString == null || customAttributesInString.isEmpty()) {
            return stringToReplace;
        }
        for (String occurrence : customAttributesInString) {
            // "%Dept%" becomes the key "dept", so map keys must be lowercase to match.
            final String keyToCompare = occurrence.toLowerCase().substring(1,
                    occurrence.length() - 1);
            if (userCustomAttributeMap.containsKey(keyToCompare)) {
                String value = userCustomAttributeMap.get(keyToCompare)
                        .getValue();
                // Replaces every literal occurrence of the placeholder, keeping its original case.
                stringToReplace = stringToReplace.replace(occurrence, value);
            }
        }
        
        return stringToReplace;
    }
    
    public static String replacePlaceHolderInPolicy(Map<String,String> userContextMap, String textToReplace){
        
        if(null == userContextMap || userContextMap.isEmpty()){
            return textToReplace;
        }
        
        Pattern pattern = Pattern.compile(PLACE_HOLDER_PATTERN_IN_POLICY, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(textToReplace);
        StringBuffer stringBuffer = new StringBuffer();
        while(matcher.find()){
            // The key keeps its percent signs: "%Dept%" is looked up as "%dept%".
            String matchedGroup = matcher.group(1).toLowerCase();
            // A placeholder with no map entry gets no appendReplacement call, so it is copied
            // unchanged into the output by the next append.
            if(userContextMap.containsKey(matchedGroup)){
                // Quote the value so '$' and '\' are inserted literally
                matcher.appendReplacement(stringBuffer,
                        Matcher.quoteReplacement(StringEscapeUtils.escapeXml(userContextMap.get(matchedGroup))));
            }
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    public static boolean doesStringContainCustomAttributes(
            String stringToCheck,
            Map<String, MaaS360UserCustomAttribute> userCustomAttributeMap) {
        Set<String> possibleCustomAttributes = getSetOfPossibleCustomAttributesInString(stringToCheck);
        if (possibleCustomAttributes == null || possibleCustomAttributes.isEmpty()) {
            return false;
        }
        if (userCustomAttributeMap == null || userCustomAttributeMap.isEmpty()) {
            return false;
        }
        for (String occurrence : possibleCustomAttributes) {
            final String keyToCompare = occurrence.toLowerCase().substring(1,
                    occurrence.length() - 1);
            if (userCustomAttributeMap.containsKey(keyToCompare)) {
                // The first placeholder found in the map is enough to answer true.
                return true;
            }
        }
        return false;
    }

}
