/*
 * Sorts resource lists by name so that numbers inside names compare by value. The Chinese numerals
 * one to ten are first turned into digits, matching digit runs are compared numerically, and
 * whatever is left is ordered by a China-locale Collator.
 */
package com.iflytek.elpmobile.englishweekly.utils;

import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperResourceSortUtil {

	/**
	 * Sorts the given list in place and returns that same list. If any element is not a
	 * BaseResourceInfo, and a null element counts as not one, the list is returned in its original
	 * order.
	 */
	public static List sortByName(List list) {
		
		for (Object object : list) {
			if (!(object instanceof BaseResourceInfo)) {
                return list;
            }
		}
		Collections.sort(list, new SortChineseName());
		return list;
	}

	private static class SortChineseName implements Comparator<BaseResourceInfo> {
		Collator cmp = Collator.getInstance(Locale.CHINA);

		public int compare(BaseResourceInfo o1, BaseResourceInfo o2) {

			String first = o1.mResName;
			String second = o2.mResName;

			first = first.replaceAll("一", "1");
			first = first.replaceAll("二", "2");

			first = first.replaceAll("三", "3");
			first = first.replaceAll("四", "4");
			first = first.replaceAll("五", "5");
			first = first.replaceAll("六", "6");
			first = first.replaceAll("七", "7");
			first = first.replaceAll("八", "8");
			first = first.replaceAll("九", "9");
			first = first.replaceAll("十", "10");

			second = second.replaceAll("一", "1");
			second = second.replaceAll("二", "2");
			second = second.replaceAll("三", "3");
			second = second.replaceAll("四", "4");
			second = second.replaceAll("五", "5");
			second = second.replaceAll("六", "6");
			second = second.replaceAll("七", "7");
			second = second.replaceAll("八", "8");
			second = second.replaceAll("九", "9");
			second = second.replaceAll("十", "10");

			Pattern p = Pattern.compile("\\D*(\\d+)\\D*");
			Matcher numMatcher1 = p.matcher(first);
			Matcher numMatcher2 = p.matcher(second);

			int start1 = 0;
			int start2 = 0;

			// Walks the digit runs of both names in pairs. When both names have a run at the same
			// index with the same prefix before it, the numeric values decide. For example, 第2课 vs
			// 第10课 gives 2 - 10 = -8, so 2 sorts first, where plain collation would put 10 first.
			// Equal values move on to the next run.
			while (numMatcher1.find()) {
				String num1 = numMatcher1.group(1);
				start1 = first.indexOf(num1, start1);
				String num2 = null;
				if (numMatcher2.find()) {
					num2 = numMatcher2.group(1);
					start2 = second.indexOf(num2, start2);
				}else {
					// When the second name has no matching run, start2 is -1, which never equals
					// start1. The loop therefore breaks before num2, still null, is parsed.
					start2 = -1;
				}
				if (start1 != start2) {
					break;
				}
				String pre_1 = first.substring(0, start1);
				String pre_2 = second.substring(0, start2);
				if (!pre_1.equals(pre_2)) {
					break;
				}
				long n1 = Long.parseLong(num1);
				long n2 = Long.parseLong(num2);
				if (n1 != n2) {
					return (int) (n1 - n2);
				}
			}

			return cmp.compare(first, second) > 0 ? 1 : cmp.compare(first,
					second) < 0 ? -1 : 0;
		}
	}
}
