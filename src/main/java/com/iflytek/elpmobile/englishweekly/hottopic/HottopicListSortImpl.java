/*
 * Sorts topic lists by resource name, comparing the numbers inside names by value so that "Unit 2"
 * comes before "Unit 10". sortByName returns the list untouched if any element is not a
 * ReadListInfo; otherwise it sorts the list in place with SortName and returns that same list.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HottopicListSortImpl {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List sortByName(List list) {
        for (Object o : list) {
            if (!(o instanceof ReadListInfo)) {
                return list;
            }
        }
        Collections.sort(list, new HottopicListSortImpl.SortName());
        return list;
    }

    /**
     * 根据资源名称进行排序
     *
     */
    private static class SortName implements Comparator<ReadListInfo> {
        /**
         * Chinese-locale collator used as the final tie-break.
         */
        Collator cmp = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(ReadListInfo o1, ReadListInfo o2) {
            String str1 = o1.getResourceInfo().mResName;
            String str2 = o2.getResourceInfo().mResName;
            // 1、2、3、4、5、6、7、8、9、10、
            str1 = str1.replaceAll("一", "1");
            str1 = str1.replaceAll("二", "2");
            str1 = str1.replaceAll("三", "3");
            str1 = str1.replaceAll("四", "4");
            str1 = str1.replaceAll("五", "5");
            str1 = str1.replaceAll("六", "6");
            str1 = str1.replaceAll("七", "7");
            str1 = str1.replaceAll("八", "8");
            str1 = str1.replaceAll("九", "9");
            str1 = str1.replaceAll("十", "10");
            str2 = str2.replaceAll("一", "1");
            str2 = str2.replaceAll("二", "2");
            str2 = str2.replaceAll("三", "3");
            str2 = str2.replaceAll("四", "4");
            str2 = str2.replaceAll("五", "5");
            str2 = str2.replaceAll("六", "6");
            str2 = str2.replaceAll("七", "7");
            str2 = str2.replaceAll("八", "8");
            str2 = str2.replaceAll("九", "9");
            str2 = str2.replaceAll("十", "10");
            // Each find() returns the next run of digits in group 1, together with the non-digits
            // around it.
            Pattern r = Pattern.compile("\\D*(\\d+)\\D*");//非数字用“*”，数字用“+”
            Matcher m1 = r.matcher(str1);
            Matcher m2 = r.matcher(str2);

            int b1 = 0;
            int b2 = 0;
            // Walks the digit runs of both names in step. While both runs start at the same index
            // after the same prefix, they are compared as numbers and the first unequal pair
            // decides: in "Unit 2 A" and "Unit 10 A" both runs start at index 5 after "Unit ", and
            // 2 minus 10 gives -8.
            while (m1.find()) {
                String s1 = m1.group(1);
                b1 = str1.indexOf(s1, b1);
                int index2 = -1;
                String s2 = null;
                if (m2.find()) {
                    s2 = m2.group(1);
                    index2 = str2.indexOf(s2, b2);
                }
                // When str2 has no further digit run, b2 becomes -1, which differs from b1 and
                // ends the numeric pass.
                b2 = index2;
                if (b1 != b2) {
                    //如果metcher过程中第一次开始匹配的位置不同，说明有数字开头的串，或如aaa、bbb
                    break;
                }
                //取数字开头串之前的所有字符串，判断是否相等
                String pre1 = str1.substring(0, b1);
                String pre2 = str2.substring(0, b2);
                if (!pre1.equals(pre2)) {
                    break;
                }
                //拿两个数字进行比较
                long l1 = Long.parseLong(s1);
                long l2 = Long.parseLong(s2);
                if (l1 != l2) {
                    int result = (int) (l1 - l2);
                    return result;
                }

            }
            // Otherwise the collator decides, with its result narrowed to -1, 0 or 1.
            return (cmp.compare(str1, str2) > 0) ? 1 : (cmp
                    .compare(str1, str2) < 0) ? -1 : 0;

        }

    }
}
