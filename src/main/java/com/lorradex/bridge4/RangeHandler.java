/*
 * Declares range operations taking start and end indices, plus single-index selection.
 */
package com.lorradex.bridge4;

public interface RangeHandler {
   boolean isRangeValid(int start,int end,boolean flag);
   int measureRange(int start,int end);
   void selectIndex(int index);
   void updateRange(int start,int end,boolean flag);
}
