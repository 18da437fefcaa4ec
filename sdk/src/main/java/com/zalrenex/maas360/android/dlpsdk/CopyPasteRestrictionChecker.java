package com.zalrenex.maas360.android.dlpsdk;

import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;

/**
 * Copypaste restriction checker implementation.
 *
 */
public final class CopyPasteRestrictionChecker implements ICopypasteRestrictChecker {
	private static CopyPasteRestrictionChecker copyPasteRestrictionChecker;
	private CopyPasteRestrictionChecker()
	{		
	}
	
	
	/**
	 * Lazily creates the single instance on first call. The null check and assignment are not
	 * synchronized, so two threads racing here can each build an instance.
	 */
	public static CopyPasteRestrictionChecker getInstance() {
		if (null == copyPasteRestrictionChecker )
		{
			copyPasteRestrictionChecker = new CopyPasteRestrictionChecker();
		}
		return copyPasteRestrictionChecker;
	}	
	
	/**
	 * DataProcteciton will check for this method and do the appropriate action,
	 * custom or default.
	 */
	@Override
	public boolean isDataProtectionRestrictCopyPaste() 
	{
		
		// Before any MaaS360DLPSDK constructor has run there is no state to consult, so copy-paste
		// is treated as unrestricted.
		if(MaaS360DLPSDK.getInstance() == null) {
			//Not initialized yet. No restriction is applied.
			return false;
		}
		return MaaS360DLPSDK.getInstance().isRestrictCopyPaste();
	}

}
