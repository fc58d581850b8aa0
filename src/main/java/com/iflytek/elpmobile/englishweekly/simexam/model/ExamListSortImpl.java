/*
 * Sorts paper rows so that numbered names order by value rather than by character. The comparator
 * turns Chinese numerals into digits and walks the digit runs of both names in step. As long as a
 * run sits at the same offset behind identical text, it compares the numbers and returns on the
 * first difference. Otherwise it falls back to a Chinese-locale Collator on the converted names.
 * For example, "Test 2" and "Test 10" share the prefix "Test ", and 2 − 10 = −8 puts "Test 2"
 * first, where plain collation would put "Test 10" first.
 */
package com.iflytek.elpmobile.englishweekly.simexam.model;

import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo.SimExamPaperInfo;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamListSortImpl {
	
	/**
	 * Sorts in place and returns the same list instance.
	 */
	public static List<SimExamPaperInfo> sortByName(List<SimExamPaperInfo> list) {
		Collections.sort(list, new SortName());
		return list;
	}
	
	private static class SortName implements Comparator<SimExamPaperInfo> {

		Collator cmp;
		
		public SortName() {
			cmp = Collator.getInstance(Locale.CHINA);
		}
		
		@Override
		public int compare(SimExamPaperInfo o1, SimExamPaperInfo o2) {
			String name1 = o1.examName;
			String name2 = o2.examName;
			
			// 先转城阿拉伯数字
			name1 = name1.replaceAll("一", "1");
			name1 = name1.replaceAll("二", "2");
			name1 = name1.replaceAll("三", "3");
			name1 = name1.replaceAll("四", "4");
			name1 = name1.replaceAll("五", "5");
			name1 = name1.replaceAll("六", "6");
			name1 = name1.replaceAll("七", "7");
			name1 = name1.replaceAll("八", "8");
			name1 = name1.replaceAll("九", "9");
			name1 = name1.replaceAll("十", "10");
			
			name2 = name2.replaceAll("一", "1");
			name2 = name2.replaceAll("二", "2");
			name2 = name2.replaceAll("三", "3");
			name2 = name2.replaceAll("四", "4");
			name2 = name2.replaceAll("五", "5");
			name2 = name2.replaceAll("六", "6");
			name2 = name2.replaceAll("七", "7");
			name2 = name2.replaceAll("八", "8");
			name2 = name2.replaceAll("九", "9");
			name2 = name2.replaceAll("十", "10");
			
			// Group 1 captures one digit run; the surrounding \D* also consumes the adjacent
			// non-digits, so successive find() calls step from one run to the next.
			Pattern p = Pattern.compile("\\D*(\\d+)\\D*");
			
			
			Matcher m2 = p.matcher(name2);
			Matcher m1 = p.matcher(name1);
			
			int index1_step = 0;
			int index2_step = 0;
			while (m1.find()) {
				String s1 = m1.group(1);
				// Searching from the previous run's offset locates this run inside the name, so
				// its position can be compared with the other name's.
				int index1 = name1.indexOf(s1, index1_step);
				
				String s2 = null;
				int index2 = -1;
				
				// If name2 has no further run, index2 stays −1 and can never equal index1, so the
				// loop ends in the collator fallback.
				if (m2.find()) {
					s2 = m2.group(1);
					index2 = name2.indexOf(s2, index2_step);
				}
				
				index1_step = index1;
				index2_step = index2;
				
				// Numbers count only at equal offsets with equal prefixes. "Unit 3 A" and "Unit 3
				// B" tie on 3, find no further runs, and are then ordered by the collator.
				if (index1 == index2) {
					String pre1 = name1.substring(0, index1);
					String pre2 = name2.substring(0, index2);
					
					if (pre1.equals(pre2)) {
						long num1 = Long.parseLong(s1);
						long num2 = Long.parseLong(s2);
						if (num1 == num2) {
							continue;
						} else {
							return (int) (num1 - num2);
						}
					
					} else {
						break;
					}
				} else {
					break;
				}
			}
			// The collator result is reduced to −1, 0 or 1.
			return cmp.compare(name1, name2) > 0 ? 1 : (cmp.compare(name1, name2) < 0 ? -1 : 0) ;
		}
		
	}
}
