/*
 * Reads a JSON sentence file from disk and turns it into a list of TtsSentenceInfo. The file is
 * read whole as UTF-8 and stripped of byte-order marks by formatString. It is then parsed as JSON,
 * and each element of its "Sentences" array that has a positive time span becomes one entry.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTSReader {
	
	private static String readExternalTxt(String fileName) {
		String res = null;
		File fn = new File(fileName);
		try {
			FileInputStream fin = new FileInputStream(fn);
			// Sizes the buffer from available() and fills it with one read; any failure, including
			// a missing file, returns null.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static List<TtsSentenceInfo> parseSentenceInFromTts(String xmlPath) {

		List<TtsSentenceInfo> senInfos = new ArrayList<TtsSentenceInfo>();
		String readContent = formatString(readExternalTxt(xmlPath));
		
		if(!StringUtils.isEmpty(readContent)){
			JSONObject contentObj;
			try {
				contentObj = new JSONObject(readContent);
				String sentenceList = contentObj.getString("Sentences");
				JSONArray sentencesArray = new JSONArray(sentenceList);
				JSONObject tmpObj;
				for (int i = 0; i < sentencesArray.length(); i++)
				{
					tmpObj = sentencesArray.getJSONObject(i);
					TtsSentenceInfo info = new TtsSentenceInfo();
					
					try {
						String tmp = tmpObj.getString("Text");
						if(!StringUtils.isEmpty(tmp)){
							// Both prefixes are four characters, so "[W:]Hello" yields text
							// "Hello" with CHARACTOR_WOMAN. Text without either prefix is kept
							// whole with CHARACTOR_NONE, and an empty Text leaves mText null.
							if(tmp.startsWith("[W:]") || tmp.startsWith("[w:]")) {
								info.mText = tmp.substring("[W:]".length());	
								info.charactor = SpokeSentenceInfo.CHARACTOR_WOMAN;
							} else if (tmp.startsWith("[M:]") || tmp.startsWith("[m:]")){
								info.mText = tmp.substring("[M:]".length());	
								info.charactor = SpokeSentenceInfo.CHARACTOR_MAN;
							} else {
								info.charactor = SpokeSentenceInfo.CHARACTOR_NONE;
								info.mText = tmp;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						info.startTime = Float.parseFloat(tmpObj.getString("ST"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						info.endTime = Float.parseFloat(tmpObj.getString("ET"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						info.duration = Float.parseFloat(tmpObj.getString("Dur"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Keeps only sentences with a positive span; a missing ET leaves endTime at 0
					// and drops that sentence.
					if(info.endTime > info.startTime)
						senInfos.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSONException deletes the source file; sentences already added are still
				// returned.
				deleteFile(xmlPath);
			} 	
		}

		return senInfos;
	}
	
	/**
	 * 去掉文件头"\ufeff"
	 * @param inString
	 * @return
	 */
	public static String formatString(String inString) {
		if(inString == null) {
			return inString;
		}
		// Removes every U+FEFF in the text, not only a leading one; null passes through unchanged.
		return inString.replaceAll("\ufeff", "");
	}
	
	public static void deleteFile(String xmlPath) {
		File file = new File(xmlPath);
		if (file.exists()) {
			file.delete();
		}
	}

}
