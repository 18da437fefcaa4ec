package com.zalrenex.maas360.android.dlpsdk;

/**
 * Supplied by the host app to choose which policy restrictions the SDK applies by itself. Each
 * flag only matters when the matching policy is on.
 */
public interface IDLPPolicyAutoEnforceInfo {
	
	/**
	 * Should DLP SDK automatically enforce copy-paste restriction IF policy dictates?
	 */
	boolean shouldAutoEnforceRestrictCopyPaste();
	
	/**
	 * Should DLP SDK automatically enforce screen-shot restriction IF policy dictates?
	 */
	boolean shouldAutoEnforceRestrictScreenshot();
	
	/**
	 * Should DLP SDK automatically enforce Enterprise Gateway restrict policy IF policy dictates?
	 */
	boolean shouldAutoEnforceEnterpriseGateway();

	/**
	 * Should the SDK automatically enforce restrictions on export?
	 */
	boolean shouldAutoEnforceRestrictExport();
    
    /**
     * Should the SDK automatically enforce the rooted device restriction IF policy dictates?
     */
    boolean shouldAutoEnforceRootedDeviceRestriction();

	/**
	 * Should the SDK automatically enforce restrictions on Imports?
	 */
	boolean shouldAutoEnforceRestrictImport();

	/**
	 * Should the SDK automatically enforce restrictions on Print?
	 */
	boolean shouldAutoEnforceRestrictPrint();

	/**
	 * Should the SDK automatically enforce restrictions on Share (in native share options)?
	 */
	boolean shouldAutoEnforceRestrictShare();
	
}
