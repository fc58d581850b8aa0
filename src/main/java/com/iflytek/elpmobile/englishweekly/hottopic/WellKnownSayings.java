/*
 * Supplies a random saying, each one an English line and a Chinese line joined by a newline.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

public class WellKnownSayings {
	
	/**
	 * Holds 21 entries, and each string has exactly one newline, between its English and Chinese
	 * text, so it displays as two lines.
	 */
	private static String[] Sayings = new String[]{
		"Where there's a will there is a way." + "\n" + "有志者事竟成",
		"Do one thing at a time, and do well." + "\n" + "一次只做一件事，做到最好！",
		"Never forget to say “thanks”." + "\n" + "永远不要忘了说“谢谢”!",
		"Keep on going never give up." + "\n" + "勇往直前， 决不放弃！",
		"Whatever is worth doing is worth doing well." + "\n" + "任何值得做的事就值得把它做好！",
		"Believe in yourself." + "\n" + "相信你自己！",
		"I can because i think i can." + "\n" + "我行，因为我相信我行！",
		"Action speak louder than words." + "\n" + "行动胜于言语！",
		"Never say die." + "\n" + "永不气馁！",
		"Never put off what you can do today until tomorrow." + "\n" + "今日事今日毕！",
		"The best preparation for tomorrow is doing your best today." + "\n" + "对明天做好的准备就是今天做到最好！",
		"Knowlegde can change your fate and English can accomplish your future." + "\n" + "知识改变命运，英语成就未来。",
		"Jack of all trades and master of none." + "\n" + "门门精通，样样稀松。",
		"Judge not from appearances." + "\n" + "人不可貌相，海不可斗量。",
		"Justice has long arms." + "\n" + "天网恢恢，疏而不漏。",
		"Keep good men company and you shall be of the number." + "\n" + "近朱者赤，近墨者黑。",
		"Kill two birds with one stone." + "\n" + "一箭双雕。",
		"Kings go mad, and the people suffer for it." + "\n" + "君王发狂，百姓遭殃。",
		"Kings have long arms." + "\n" + "普天之下，莫非王土。",
		"Knowledge is power." + "\n" + "知识就是力量。",
		"Knowledge makes humble, ignorance makes proud." + "\n" + "博学使人谦逊，无知使人骄傲。",
	};
	
	public static String getSaying(){
		// Math.random returns a value in [0, 1), so the product lies in [0, 21) and the cast
		// truncates it to an index from 0 to 20; e.g. 0.5 gives 10.5, which becomes index 10.
		int index = (int) (Sayings.length * Math.random());
		// The clamp keeps the index at most the last position, so the array access stays in range
		// whatever the product is.
		if(index >= Sayings.length){
			index = Sayings.length - 1;
		}
		return Sayings[index];
	}

}
