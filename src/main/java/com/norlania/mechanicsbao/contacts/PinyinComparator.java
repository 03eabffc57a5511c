/*
 * Orders SortModel items by their sort letters with plain string comparison, except that "@" sorts
 * before all others and "#" after all others. Equal letters return 0 before either special case is
 * checked.
 */
package com.norlania.mechanicsbao.contacts;

import java.util.Comparator;

/**
 * 按字母排序，"@" 在最前，"#" 在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
