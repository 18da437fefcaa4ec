package com.zalrenex.maas360.android.utilities;

public enum DOCUMENT_TYPE  {
	
	
	/**  for directory */
	DIR,
	
	/**  for site defined by user */
	SITE,
	
	/**  for list defined in the site */	
	LIST,
	
	/**  For items defined in list */	
	LIST_ITEM,
	
	/** For Header (Up Parent)*/
	HEADER,
	
	/**  for files in given folder */
	FILE,
	
	/** dummy special kind of doc used just to display a message */
	DUMMY,
	
	/** sources page - special doc */
	SOURCE,

	/** Document types that are uder "From root site*/
	ROOT_SITE;

	public static DOCUMENT_TYPE getEnumFromInt(int i) {
	  DOCUMENT_TYPE[] documentTypes = DOCUMENT_TYPE.values();
	  // Maps an ordinal back to its constant; a value out of range throws
	  // ArrayIndexOutOfBoundsException, so the declaration order must not change.
	  return documentTypes[i];
	}
	
	
	
}
