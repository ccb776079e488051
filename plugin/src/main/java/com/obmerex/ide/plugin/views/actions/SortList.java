/*
 * Sorts a caller-supplied list of StorageActionInfo in place by one of three text keys: action ID,
 * MVC file name or group name. Collections.sort works on the list reference given to the
 * constructor. The caller's own list is therefore reordered, and no copy is made.
 */
package com.obmerex.ide.plugin.views.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortList {
	/**
	 * 
	 * @description: 自定义list排序比较器及排序方法
	 */
	private List           list         = new ArrayList();
	private ListSortMethoed comp = new ListSortMethoed();
	private ListMethoed comp2 = new ListMethoed();
	private ListMethoedGro comp3 = new ListMethoedGro();
	
    public SortList(List newList)
    {
        // The stored list is the caller's object, so sorting here changes the caller's list.
        list = newList;
    }
	
	/**
	 * 
	 * @description 按ActionID排序
	 */
	public void sortList() 
	{
		Collections.sort(list, comp);
	}
	
	public void sortListByMVC() 
	{
		Collections.sort(list, comp2);
	}
	
	public void sortListByGRO() 
	{
		Collections.sort(list, comp3);
	}
    /**
     * 
     * @description: 自定义list排序比较器
     */

	public class ListSortMethoed implements Comparator {
		/**
		 * Uses plain String.compareTo, which is case-sensitive. "Zeta" sorts before "alpha"
		 * because uppercase letters have lower code points.
		 */
		public int compare(Object o1, Object o2) {
			StorageActionInfo c1 = (StorageActionInfo) o1;
			StorageActionInfo c2 = (StorageActionInfo) o2;

			return c1.getActionID().compareTo(c2.getActionID());
		}
	}
	
	public class ListMethoed implements Comparator {
		public int compare(Object o1, Object o2) {
			StorageActionInfo c1= (StorageActionInfo) o1;
			StorageActionInfo c2= (StorageActionInfo) o2;
			
			// Orders by MVC file name. Equal names keep their previous relative order, because
			// Collections.sort is stable.
			return c1.getActionInMvcName().compareTo(c2.getActionInMvcName());
		}
	}
	
	public class ListMethoedGro implements Comparator {
		public int compare(Object o1, Object o2) {
			StorageActionInfo c1= (StorageActionInfo) o1;
			StorageActionInfo c2= (StorageActionInfo) o2;
			
			return c1.getActionInGroName().compareTo(c2.getActionInGroName());
		}
	}	
}
