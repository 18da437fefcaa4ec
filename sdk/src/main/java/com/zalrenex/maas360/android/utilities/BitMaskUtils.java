package com.zalrenex.maas360.android.utilities;

/**
 * Class with static functions that contain logic on how to maintain an
 * integer such that each bit within the integer represents some state or flag. <br>
 * ALL functionality is bitwise operations
 */
public class BitMaskUtils {

	/* ************************************************* Integer functions */

	/**
	 * Check if the bit is set in the given mask.
	 * 
	 * @param mask
	 *            a bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to check
	 * @return true if the bit is set false if the bit is not set
	 */
	public static boolean isBitSet(int mask, int flag) {
		// With a multi-bit flag, this is true only if all of its bits are set; a flag of 0 is
		// always reported as set.
		return (mask & flag) == flag;
	}

	/**
	 * Add a flag to the given bitmask
	 * 
	 * @param mask
	 *            a bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to insert into the mask
	 * @return the mask that has the given flag set
	 */
	public static int setBit(int mask, int flag) {
		return mask |= flag;
	}

	/**
	 * Remove a flag from the given bitmask
	 * 
	 * @param mask
	 *            A bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to remove from the mask
	 * @return the mask with the flag value removed from the mask
	 */
	public static int removeBit(int mask, int flag) {
		return mask &= ~flag;
	}

	/**
	 * Toggles the subject flag. If the flag is set in the mask, then it is
	 * removed. If the flag is not set in the mask, it is added.
	 * 
	 * @param mask
	 *            A bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to toggle in the bitmask
	 * @return the mask with the flag removed or the flag added depending on the
	 *         current condition
	 */
	public static int toggleBit(int mask, int flag) {
		// For a multi-bit flag that is partly set, the missing bits are added rather than the
		// whole flag being toggled.
		return isBitSet(mask, flag) ? removeBit(mask, flag) : setBit(mask, flag);
	}

	/* ************************************************* Long functions */

	/**
	 * Check if the bit is set in the given mask.
	 * 
	 * @param mask
	 *            a bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to check
	 * @return true if the bit is set false if the bit is not set
	 */
	public static boolean isBitSet(long mask, long flag) {
		return (mask & flag) == flag;
	}

	/**
	 * Add a flag to the given bitmask
	 * 
	 * @param mask
	 *            a bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to insert into the mask
	 * @return the mask that has the given flag set
	 */
	public static long setBit(long mask, long flag) {
		return mask |= flag;
	}

	/**
	 * Remove a flag from the given bitmask
	 * 
	 * @param mask
	 *            A bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to remove from the mask
	 * @return the mask with the flag value removed from the mask
	 */
	public static long removeBit(long mask, long flag) {
		return mask &= ~flag;
	}

	/**
	 * Toggles the subject flag. If the flag is set in the mask, then it is
	 * removed. If the flag is not set in the mask, it is added.
	 * 
	 * @param mask
	 *            A bitmask representing one or more bits that are set
	 * @param flag
	 *            the bit to toggle in the mask
	 * @return the mask with the flag removed or the flag added depending on the
	 *         current condition
	 */
	public static long toggleBit(long mask, long flag) {
		// The same partial-set rule holds as in the int version: a partly set flag is completed,
		// not cleared.
		return isBitSet(mask, flag) ? removeBit(mask, flag) : setBit(mask, flag);
	}
	
	/**
	 * Utility method to remove bit(s) from the given value
	 * @param i value of integer
	 * @param bitsTobeRemoved bit(s) that need to be removed from i
	 * @return Updated value of i
	 */
	public static int removeBits(int i, int... bitsTobeRemoved) {
	  // A null varargs array leaves the value unchanged.
	  if (bitsTobeRemoved != null) {
	    for (int bit : bitsTobeRemoved) {
	      i &= ~bit;
	    }
	  }
	  return i;
	}
}
