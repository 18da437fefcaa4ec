/*
 * Keeps up to maxObjects cleared StringBuilders in an array used as a stack. newObject pops the
 * top builder, or allocates a fresh one when the stack is empty. freeObject clears a returned
 * builder and pushes it while room remains, and otherwise drops it. Both methods lock the pool.
 */
package com.zalrenex.maas360.util;

// Pool of StringBuilders, to cut down on allocations
public class StringBuilderPool
{
 
  private StringBuilder freeObjects[];
  private final int MAX_FREE_OBJECT_INDEX;
  /**
   * -1 means no free builder is held; otherwise it indexes the top one.
   */
  private int freeObjectIndex = -1;
  private static final int MAX_OBJECT_SIZE = 5000;
  public StringBuilderPool(int maxObjects){
	  this.freeObjects=new StringBuilder[maxObjects];
	  MAX_FREE_OBJECT_INDEX = maxObjects-1;
  }
  public synchronized StringBuilder newObject(){
      StringBuilder result = null;
      if (freeObjectIndex == -1){
    	  result = new StringBuilder();
      }
      else {
          result = freeObjects[freeObjectIndex]; freeObjectIndex--;
      }
      return result;
  }
  public synchronized void freeObject(StringBuilder builder){
    if(builder!=null){
    	builder.setLength(0);
    	if (freeObjectIndex < MAX_FREE_OBJECT_INDEX){
    		freeObjectIndex++;
    		freeObjects[freeObjectIndex] = builder;
    		// A builder whose capacity grew past 5000 is trimmed down to its cleared length before
    		// it is reused.
    		if (builder.capacity() > MAX_OBJECT_SIZE){
    			builder.trimToSize();
    		}
    	}
    }
  }
  
  

}
