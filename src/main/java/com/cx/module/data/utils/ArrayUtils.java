/*
 * Static helpers for Android SparseArray and List: merging one sparse array into another, testing
 * for a key by linear scan, collecting values into a list, and cutting a list into fixed-size
 * chunks. The methods share no state.
 */
package com.cx.module.data.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /**
     * 合并SparseArray，将A合并到B中SparseArray ,以键的值为基准
     *
     * @param map1 要合并的目标
     * @param map2 目标数组被合并的对象数组
     */
    public static <E> SparseArray<E> putAll(SparseArray<E> map1, SparseArray<E> map2) {
        // Returns map1 when map2 is null and map2 otherwise, so a null on either side skips the
        // merge; if both are null the result is null.
        SparseArray<E> map = map2 != null ? map2 : map1;
        if (map2 == null || map1 == null) {
            return map;
        }
        for (int i = 0; i < map1.size(); i++) {
            // Writes into map2 itself, so the caller's array changes; on a duplicate key the value
            // from map1 replaces the one in map2.
            map2.put(map1.keyAt(i), map1.valueAt(i));
        }
        return map2;
    }

    public static <E> boolean containsKey(SparseArray<E> map, int key) {
        // Linear scan over every key; map must be non-null.
        for (int i = 0; i < map.size(); i++) {
            if (map.keyAt(i) == key) {
                return true;
            }
        }
        return false;
    }

    public static <E> List<E> sparseArraytoList(SparseArray<E> mapList) {
        if (mapList == null) {
            return null;
        }
        List<E> list = new ArrayList<E>();
        for (int i = 0; i < mapList.size(); i++) {
            // valueAt walks indices, which follow ascending key order, so the list is ordered by
            // key.
            list.add(mapList.valueAt(i));
        }
        return list;
    }

    /**
     * 功能：根据每段的最大数来拆分集合列表
     *
     * @param resList  原始集合
     * @param groupMax 每段的最大数
     * @return 拆分完的集合
     */
    public static <T> List<List<T>> split(List<T> resList, int groupMax) {
        if (resList == null || groupMax < 1) {
            return null;
        }

        List<List<T>> subLists = new ArrayList<>();
        int listSize = resList.size();
        // 数据大小不超过每段的最大数，则直接装入到集合
        if (listSize <= groupMax) {
            // The input list itself goes in as the single chunk, with no copy.
            subLists.add(resList);
            return subLists;
        }

        // Example: 7 items with groupMax 3 gives s1 = 2 and s2 = 1, so the chunks hold items 0-2,
        // 3-5 and 6.
        int s1 = listSize / groupMax; // 可以分的段数
        int s2 = listSize % groupMax; // 剩余的元素数

        List<T> sub;
        int i, j;
        // 按可以拆分的段数遍历
        for (i = 0; i < s1; i++) {
            sub = new ArrayList<>();
            for (j = 0; j < groupMax; j++) {
                sub.add(resList.get(i * groupMax + j));
            }

            subLists.add(sub);
        }

        // 还有剩余，同样需要拆分
        if (s2 > 0) {
            sub = new ArrayList<>();
            for (i = 0; i < s2; i++) {
                sub.add(resList.get(s1 * groupMax + i));
            }

            subLists.add(sub);
        }

        return subLists;
    }
}
