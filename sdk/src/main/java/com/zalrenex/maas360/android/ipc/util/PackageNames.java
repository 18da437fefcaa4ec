/*
 * Maps each of eight known control-app package names to a constant, and finds the constant for a
 * package string regardless of letter case.
 */
package com.zalrenex.maas360.android.ipc.util;

public enum PackageNames{
    STANDARD("com.zalrenex.maas360.android.control"),
    LG("com.zalrenex.maas360.android.control.lg"),
    SAMSUNG("com.zalrenex.maas360.android.control.samsung"),
    AMAZON("com.zalrenex.maas360.android.control.kindle"),
    STANDARD_OP("com.zalrenex.maas360.android.control.mop"),
    LG_OP("com.zalrenex.maas360.android.control.mop.lg"),
    SAMSUNG_OP("com.zalrenex.maas360.android.control.mop.samsung"),
    AMAZON_OP("com.zalrenex.maas360.android.control.mop.kindle");

    String packageName;

    PackageNames(String packageName){
        this.packageName = packageName;
    }

    public String getPackageName(){
        return packageName;
    }
    
    /**
     * Scans the constants in declaration order and returns the first whose name matches ignoring
     * case, so an upper-case form of the LG name still yields LG; a null or unknown name returns
     * null.
     */
    public static PackageNames getEnumForValue(String packageName){
    	for(PackageNames name : PackageNames.values()){
    		if(name.getPackageName().equalsIgnoreCase(packageName)){
    			return name;
    		}
    	}
    	return null;
    }
}
