/*
 * Stores ints in a growable array, and only the first _count slots of _data hold values. The array
 * grows only when add needs room, so the constructor's length is just the starting capacity.
 */
package com.fenlerel.list;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class IntArrayList implements Serializable {

   public int[] _data;
   public int _count;

   private static final long serialVersionUID = -5436321439824279811L;

   public void add(int v)
   {
      int nc = _count + 1;

      if (nc > _data.length)
      {
         // Capacity grows to 1.5 times plus one. For example, a full list of 10 grows to 16.
         int newLen = (_data.length * 3) / 2 + 1;

         if (newLen < nc)
            newLen = nc;

         int[] newData = new int[newLen];

         System.arraycopy(_data, 0, newData, 0, _count);

         _data = newData;
      }

      _data[_count] = v;

      _count = nc;
   }

   public IntArrayList()
   {
      this(10);
   }

   public IntArrayList(int length)
   {
      _data = new int[length];
   }

}
