/*
 * Turns XML result text into plain Java result objects. buildElement parses the string into a DOM
 * root element. parserCallbackData reads an event id and its parameters into a ResultStatus.
 * paresSEE50EvalResult searches the root for several result layouts in a fixed order and returns
 * either a flat ResultScore or one holding sentences, words, syllables and phones. Absent elements
 * or attributes read as 0. A malformed number throws inside the public methods, which print the
 * stack trace and return null or the partial result.
 */
package com.iflytek.elpmobile.weeklyframework.engines.model;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no state, so one instance can parse any number of results; the caller passes the root
 * element from buildElement into the two parsing methods.
 */
public class SEResultParserEn implements ISEResultParser
{
	/**
	 * 解析回调数据XML
	 * 
	 * @param xmlResult XML文本
	 * @return 根元素，解析失败返回null
	 */
	public Element buildElement(String xmlResult)
	{
		DocumentBuilderFactory fatcory = DocumentBuilderFactory.newInstance();
	    try
	    {
	    	// A null xmlResult throws NullPointerException here, which none of the three catch
	    	// blocks handles, so it reaches the caller.
	    	InputStream is=new ByteArrayInputStream(xmlResult.getBytes());
			DocumentBuilder dombuilder = fatcory.newDocumentBuilder();
			Document document = dombuilder.parse(is);
			return document.getDocumentElement();
		}
	    catch (ParserConfigurationException e)
	    {
			e.printStackTrace();
		}
	    catch (SAXException e)
	    {
			e.printStackTrace();
		}
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
		// Reached only after a configuration, parse or I/O failure, so callers must check for null
		// before passing the root on.
		return null;
	}
	
	/*
	 * 解析SE返回结果状态
	 */
	public ResultStatus parserCallbackData(Element root)
	{
		ResultStatus eventsObj;
		try
		{
			// Each lookup may return null; parseInt then yields 0, so XML without eEventID falls
			// to the default branch and returns a ResultStatus whose fields are all 0.
			Element eeEventID= getElementFistByTagName(root, "eEventID");
			Element ewParam= getElementFistByTagName(root, "wParam");
			Element elParam= getElementFistByTagName(root, "lParam");
			
			int eEventID = parseInt(eeEventID, "value");
			int wParam = parseInt(ewParam, "value");
			parseInt(elParam, "value");
			
			eventsObj = new ResultStatus();
			// Only the listed codes set resultType; any other event id leaves it at 0, which
			// callers can use to tell that nothing was recognised.
			switch (eEventID)
			{
				case 2://SE_STATE_UPDATE
					eventsObj.State = wParam;
					eventsObj.resultType = eEventID;
					break;
				case 12://SE_ERROR
				case 3://SE_UPLOAD_DATA
				case 5://OE_ERROR
					eventsObj.ErrorCode = wParam;
					eventsObj.resultType = eEventID;
					break;
				case 7://SE_RESULT
					// For event 7, only wParam 7 fills the position fields; any other wParam
					// returns the object with resultType still 0.
					if(wParam == 7)//SE_RESULT_POINT
					{
						eventsObj.resultType = eEventID;
						Element eunit_index = getElementFistByTagName(root, "unit_index");
						Element eunit_read_status = getElementFistByTagName(root, "unit_read_status");
						Element eunit_type = getElementFistByTagName(root, "unit_type");
						
						eventsObj.Index = parseInt(eunit_index, "value");
						eventsObj.ReadStatus = parseInt(eunit_read_status, "value");
						eventsObj.TrackType = parseInt(eunit_type, "value");
					}
					break;
				case 14://RECORD_ERROR
					eventsObj.resultType = eEventID;
					break;
				case 6://SE_SHUTDOWN
					eventsObj.resultType = eEventID;
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// A non-numeric value attribute makes Integer.parseInt throw NumberFormatException,
			// which ends here and yields null rather than a partly filled status.
			eventsObj = null;
			e.printStackTrace();
		}
		return eventsObj;
	}
	
	/*
	 * 返回Element下的第一个和名称匹配的元素
	 */
	private Element getElementFistByTagName(Element root, String tagName)
	{
		// getElementsByTagName searches all descendants in document order, so this returns the
		// first match at any depth, not only a direct child, or null when root is null or nothing
		// matches.
		Element node = null;
		if(root != null)
		{
			NodeList nodelist = root.getElementsByTagName(tagName);
			if(nodelist.getLength() != 0)
			{
				node = (Element) nodelist.item(0);
			}
		}
		return node;
	}
	
	/*
	 * 返回Element下的所有和名称匹配的元素列表
	 */
	private NodeList getElementsByTagName(Element root, String tagName)
	{	
		// Returning null for a null root lets the caller chain lookups and test the result once
		// with a null check.
		return (root == null)?(null):root.getElementsByTagName(tagName);
	}
	
	/*
     * SEE50解析
     */
	public Object paresSEE50EvalResult(Element root)
	{
		// Tries layouts in order (read_chapter, read_sentence, topic, simple_expression,
		// read_choice, read_word), and the first one that yields a result wins; obj stays null if
		// none match.
		Object obj = null;
		try
		{
			Element echapter = null;
			// Passed to parseChapter as isTest; it stays true on every path except the read_word
			// fallback to a nested read_chapter.
			boolean flag = true;
			
			Element tmp = getElementFistByTagName(root, "read_chapter");
			if(tmp != null)
			{
				echapter = getReadChapterNode(tmp);
			}
			
			if(echapter == null)
			{
				tmp = getElementFistByTagName(root, "read_sentence");
				if(tmp != null)
				{
					echapter = getReadChapterNode(tmp);
				}
			}
			
			// The flat layouts are tried only when neither chapter path found a read_chapter
			// element.
			if(echapter == null)
			{
				tmp = getElementFistByTagName(root, "topic");
				tmp = getElementFistByTagName(tmp, "rec_paper");
				// Searches the descendants of the first rec_paper for further rec_paper elements.
				// With one nested match that element is used, and with two the second one; with
				// three or more, tmp stays on the outer rec_paper.
				NodeList tmplist = getElementsByTagName(tmp, "rec_paper");
				if(tmplist!=null &&tmplist.getLength()> 0)
				{
					if(tmplist.getLength() == 1)
					{
						tmp = (Element) tmplist.item(0);
					}
					else if(tmplist.getLength() == 2)
					{
						tmp = (Element) tmplist.item(1);
					}
					obj = parseTopic(tmp);
				}
				// obj is still null when topic, its rec_paper or a nested rec_paper is missing, so
				// the next layout is tried.
				if(obj == null)
				{
					tmp = getElementFistByTagName(root, "simple_expression");
					tmp = getElementFistByTagName(tmp, "rec_paper");
					NodeList prlist = getElementsByTagName(tmp, "rec_paper");
					if(prlist!=null &&prlist.getLength()> 0)
					{
						if(prlist.getLength() == 1)
						{
							tmp = (Element) prlist.item(0);
						}
						else if(prlist.getLength() == 2)
						{
							tmp = (Element) prlist.item(1);
						}
						obj = parseSimpleExpression(tmp);
					}
				}
				if(obj == null)
				{
					tmp = getElementFistByTagName(root, "read_choice");
					tmp = getElementFistByTagName(tmp, "rec_paper");
					tmp = getElementFistByTagName(tmp, "free_choice");
					// Any missing link in the chain passes null along, and parseReadChoice then
					// returns null.
					obj = parseReadChoice(tmp);
				}
				if(obj == null)
				{
					tmp = getElementFistByTagName(root, "read_word");
					tmp = getElementFistByTagName(tmp, "rec_paper");
					echapter = getElementFistByTagName(tmp, "read_word");
					// When read_word has no nested read_word, a read_chapter under it is used
					// instead. That path switches to the non-test attribute names, which are
					// divided by 20.
					if(echapter == null)
					{
						tmp = getElementFistByTagName(root, "read_word");
						tmp = getElementFistByTagName(tmp, "rec_paper");
						echapter = getElementFistByTagName(tmp, "read_chapter");
						flag = false;
					}
				}
			}	
			
			// For the flat layouts echapter is still null, so the object built above is kept; a
			// found chapter replaces obj with the full tree.
			if(echapter != null)
			{
				obj = parseChapter(flag, echapter);
			}
			
		}
		catch (Exception e)
		{
			// An exception, such as NumberFormatException from a bad attribute, leaves obj as it
			// was before the failing assignment, usually null.
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Follows node → first rec_paper → first read_chapter, returning null if either step finds
	 * nothing.
	 */
	private Element getReadChapterNode(Element node)
	{
		Element eChapter = null;
		if(node != null)
		{
			Element tmp = getElementFistByTagName(node,"rec_paper");
			if(tmp != null)
			{
				eChapter = getElementFistByTagName(tmp, "read_chapter");
			}
		}
		return eChapter;
	}
	
	private ResultScore parseTopic(Element topic)
	{
		ResultScore chapter = null;
		if(topic == null)
		{
			return chapter;
		}
		chapter = new ResultScore();
		chapter.TotalScore = parseDouble(topic, "total_score");
		
		// Positions are scaled by 10 here and for sentences, words, syllables and phones, e.g.
		// beg_pos 150 becomes 1500.
		chapter.BegPos = parseInt(topic, "beg_pos")*10;
		chapter.EndPos = parseInt(topic, "end_pos")*10;
		chapter.SpeekingSpeed = parseDouble(topic, "speeking_speed");
		chapter.ExceptInfo = parseInt(topic, "except_info"); 
		
		chapter.AccuracyScore = parseDouble(topic, "accuracy_score");

		// DOM getAttribute returns an empty string for an absent attribute, so LongPause is ""
		// rather than null.
		chapter.LongPause = topic.getAttribute("long_pause");
		return chapter;
	}
	
	private ResultScore parseSimpleExpression(Element senNode)
	{
		ResultScore chapter = null;
		if(senNode == null)
		{
			return chapter;
		}
		
		chapter = new ResultScore();
		chapter.TotalScore = parseDouble(senNode, "total_score");
		chapter.BegPos = parseInt(senNode, "beg_pos")*10;
		chapter.EndPos = parseInt(senNode, "end_pos")*10;
		chapter.ExceptInfo = parseInt(senNode, "except_info");
		return chapter;
	}
	
	private ResultScore parseReadChoice(Element senNode)
	{		
		ResultScore chapter = null;
		if(senNode == null)
		{
			return chapter;
		}
		
		chapter = new ResultScore();
		// total_score may carry a fractional value.
		chapter.TotalScore = parseDouble(senNode, "total_score");
		chapter.ExceptInfo = parseInt(senNode, "except_info");
		chapter.AccuracyScore = parseDouble(senNode, "accuracy_score");
		return chapter;
	}
	
	/**
	 * An absent or empty attribute, or a null node, gives 0. A non-numeric value throws
	 * NumberFormatException up to the public method's catch.
	 */
	private double parseDouble(Element node, String attrs)
	{
		double ret = 0;
		if(node != null)
		{
			String tmpstr = node.getAttribute(attrs);
			if(!TextUtils.isEmpty(tmpstr))
			{
				ret = Double.parseDouble(tmpstr);
			}
		}
		return ret;
	}
	
	private int parseInt(Element node , String attrs)
	{
		int ret = 0;
		if(node != null)
		{
			String tmpstr = node.getAttribute(attrs);
			if(!TextUtils.isEmpty(tmpstr))
			{
				ret = Integer.parseInt(tmpstr);
			}
		}
		return ret;
	}
	
	/**
	 * In test mode the *_score attributes are copied as they are. Otherwise acc_score, flu_score,
	 * comp_score and total_score are divided by 20, e.g. acc_score 80 becomes 4.0. Chapter
	 * positions are not scaled by 10, unlike the nested levels.
	 */
	private ResultScore parseChapter(boolean isTest, Element chaptNode)
	{
		ResultScore chapter = null;
		if(chaptNode == null)
		{
			return chapter;
		}
		
		chapter = new ResultScore();
		chapter.ExceptInfo = parseInt(chaptNode, "except_info");
		chapter.AccuracyScore = isTest?parseDouble(chaptNode, "accuracy_score"):parseDouble(chaptNode, "acc_score")/20.0;
		chapter.FluencyScore = isTest?parseDouble(chaptNode, "fluency_score"):parseDouble(chaptNode, "flu_score")/20.0;
		chapter.IntegrityScore = isTest?parseDouble(chaptNode, "integrity_score"):parseDouble(chaptNode, "comp_score")/20.0;
		chapter.TotalScore = isTest?parseDouble(chaptNode, "total_score"):parseDouble(chaptNode, "total_score")/20.0;
		chapter.BegPos = isTest?parseInt(chaptNode, "beg_pos"):parseInt(chaptNode, "beg_pos");
		chapter.EndPos = isTest?parseInt(chaptNode, "end_pos"):parseInt(chaptNode, "end_pos");
		
		// Counts only sentences that were kept, so skipped sil or fil entries take no slot; with
		// sil, A, B the sentences A and B get 0 and 1.
		int index = 0;
		SentenceScore senObj;
		// Finds sentence elements at any depth under the chapter, so nested sentences are visited
		// too.
		NodeList sentencelist = chaptNode.getElementsByTagName("sentence");
		for (int i = 0; i < sentencelist.getLength(); i++) 
		{
			Element senNode = (Element) sentencelist.item(i);
			senObj = parseSentenceScore(isTest, index, senNode);
			if(senObj != null)
			{
				index++;
				int wordIndex = 0;
				WordScore wordObj;
				NodeList wordlist = senNode.getElementsByTagName("word");
				for (int j = 0; j < wordlist.getLength(); j++) 
				{
					Element wordNode = (Element) wordlist.item(j);
					wordObj = parseWordScore(isTest, wordIndex, wordNode);
					if(wordObj != null)
					{
						// Test mode has no syllable level in the XML, so every phone under the
						// word goes into one SyllScore, which is added only when it holds at least
						// one phone.
						if(isTest)
						{
							SyllScore syllObj = new SyllScore();
							PhoneScore phoneObj;
							NodeList phonelist = wordNode.getElementsByTagName("phone");
							for (int k = 0; k < phonelist.getLength(); k++) 
							{
								Element phoneNode = (Element) phonelist.item(k);
								phoneObj = parsePhoneScore(isTest, phoneNode);
								if(phoneObj != null)
								{
									syllObj.add(phoneObj);
								}
							}
							if(syllObj.size()>0)
							{
								wordObj.add(syllObj);
							}
						}
						else
						{
							// parseWordScore has already used wordIndex, and words with DpMsg 32
							// do not advance it. With words A, B (DpMsg 32) and C, the indexes are
							// 0, 1 and 1.
							if(wordObj.DpMsg != 32)//略读
							{
								wordIndex++;
							}
							
							SyllScore syllObj;
							NodeList syolllist = wordNode.getElementsByTagName("syll");
							for (int q = 0; q < syolllist.getLength(); q++) 
							{
								Element syolllNode = (Element) syolllist.item(q);
								syllObj = parseSyllScore(isTest, syolllNode);
								if(syllObj != null)
								{
									PhoneScore phoneObj;
									NodeList phonelist = syolllNode.getElementsByTagName("phone");
									for (int a = 0; a < phonelist.getLength(); a++) 
									{
										Element phoneNode = (Element) phonelist.item(a);
										phoneObj = parsePhoneScore(isTest, phoneNode);
										if(phoneObj != null)
										{
											syllObj.add(phoneObj);
										}
									}
									// Unlike the test-mode path, a syllable is added even when it
									// has no phones.
									wordObj.add(syllObj);
								}
							}
							
						}
						
						
						senObj.add(wordObj);
					}
				}
				chapter.add(senObj);
			}
		}
		return chapter;
	}
	
	private SentenceScore parseSentenceScore(boolean isTest, int index, Element senNode)
	{
		SentenceScore sentence = null;
		if(senNode == null)
		{
			return sentence;
		}
		
		String tmpstr = senNode.getAttribute("content");
		// getAttribute yields "" for a missing content attribute, so equals cannot hit null here.
		// Sentences with no content are kept, with empty Content.
		if(tmpstr.equals("sil") || tmpstr.equals("fil"))//静音跳过
		{
			return sentence;
		}
		
		sentence = new SentenceScore();
		sentence.TotalScore = parseDouble(senNode, "total_score");		
		
		sentence.Content = tmpstr;
		// Test mode takes the index attribute from the XML; otherwise the running count from
		// parseChapter is used.
		sentence.Index = isTest?parseInt(senNode, "index"):index;
		sentence.AccuracyScore = isTest?parseDouble(senNode, "accuracy_score"):parseDouble(senNode, "acc_score")/20.0;
		sentence.FluencyScore = isTest?parseDouble(senNode, "fluency_score"):parseDouble(senNode, "flu_score")/20.0;
		sentence.BegPos = parseInt(senNode, "beg_pos")*10;
		sentence.EndPos = parseInt(senNode, "end_pos")*10;
		if(!isTest)
		{
			sentence.IntegrityScore = parseDouble(senNode, "comp_score")/20.0;
		}
		
		return sentence;
	}
	
	private WordScore parseWordScore(boolean isTest, int index, Element wordNode)
	{
		WordScore word = null;
		if(wordNode == null)
		{
			return word;
		}
		String word_content = wordNode.getAttribute("content");
		if(word_content.equals("sil") || word_content.equals("fil"))//静音跳过
		{
			return word;
		}
		
		word = new WordScore();
		word.Content = word_content;
		word.BegPos = parseInt(wordNode, "beg_pos")*10;
		word.EndPos = parseInt(wordNode, "end_pos")*10;
		
		// Read in both modes; parseChapter checks it for the value 32 before advancing the word
		// index.
		word.DpMsg = parseInt(wordNode, "dp_message");
		if(isTest)
		{
			word.Score = parseDouble(wordNode, "total_score");
			word.Index = parseInt(wordNode, "index");
			word.GlobalIndex = parseInt(wordNode, "global_index");
		}
		else
		{
			word.Score = parseDouble(wordNode, "word_score")/20.0;
			word.Index = index;
			// word_pos takes priority over global_index; when both are absent GlobalIndex stays 0.
			if(!TextUtils.isEmpty(wordNode.getAttribute("word_pos")))
			{
				word.GlobalIndex = parseInt(wordNode, "word_pos");
			}
			else if(!TextUtils.isEmpty(wordNode.getAttribute("global_index")))
			{
				word.GlobalIndex = parseInt(wordNode, "global_index");
			}
		}
		return word;
	}
	
	private SyllScore parseSyllScore(boolean isTest, Element syllNode)
	{
		SyllScore syll = null;
		if(syllNode == null)
		{
			return syll;
		}
		syll = new SyllScore();
		syll.BegPos = parseInt(syllNode, "beg_pos")*10;
		syll.EndPos = parseInt(syllNode, "end_pos")*10;
		syll.DpMsg = parseInt(syllNode, "dp_message");
		return syll;
	}
	
	private PhoneScore parsePhoneScore(boolean isTest, Element phoneNode)
	{
		PhoneScore phone = null;
		if(phoneNode == null)
		{
			return phone;
		}
		phone = new PhoneScore();
		phone.BegPos = parseInt(phoneNode, "beg_pos")*10;
		phone.EndPos = parseInt(phoneNode, "end_pos")*10;
		// Phone content is copied without the sil/fil filtering applied to sentences and words.
		phone.Content = phoneNode.getAttribute("content");
		phone.DpMsg = parseInt(phoneNode, "dp_message");
		return phone;
	}

	/**
	 * SE 返回结果状态
	 *
	 */
	public static class ResultStatus
	{
		public int resultType = 0;//回调类型
		
		public int State = 0;//状态码
		
		public int ErrorCode = 0;//错误代码
		
		public int Index = 0;//当前位置
		public int ReadStatus = 0;
		public int TrackType = 0;//跟踪精度
		public String Result = "";//返回数据
		
	}
	
	/**
	 * SE朗读结果
	 *
	 */
	public static class ResultScore
	{
		//整个短文解析部分
		public double TotalScore = 0;//该段落总得分
		public int BegPos = 0;//该段落开始点时间
		public int EndPos = 0;//该段落结束点时间
		public double SpeekingSpeed = 0;//说话速度
		public int ExceptInfo = 0;//出错信息
		public double FluencyScore = 0;//流畅度得分
		public double AccuracyScore = 0;//发音准确度得分
		public double IntegrityScore = 0;//完整度得分
		public String LongPause = "";
		
		/**
		 * Filled by parseChapter with kept sentences in document order; flat layouts leave it
		 * empty.
		 */
		public List<SentenceScore> Sentences = new ArrayList<SentenceScore>();
		public void add(SentenceScore sentence) 
		{
			Sentences.add(sentence);
		}
		public List<SentenceScore> getSentenceScore()
		{
			return Sentences;
		}
	}
	
	/**
	 * SE朗读句子
	 *
	 */
	public static class SentenceScore
	{
		public int Index = 0;//句子索引
		public String Content = "";//句子内容
		public double TotalScore = 0;//该句子总得分
		public double FluencyScore = 0;//流畅度得分
		public double AccuracyScore = 0;//发音准确度得分
		public double IntegrityScore = 0;//完整度得分
		public String SoundId = "";//该句子的唯一标识
		public int BegPos = 0;//该句子的开始点时间
		public int EndPos = 0;//该句子的结束点时间
		
		/**
		 * Holds only the words that survived sil/fil filtering, in document order.
		 */
		public List<WordScore> Words = new ArrayList<WordScore>();
		public void add(WordScore word) 
		{
			Words.add(word);
		}
		public int size()
		{
			return Words.size();
		}
	}
	
	/**
	 * SE读词结果
	 *
	 */
	public static class WordScore
	{
		public int Index = 0;//在单词组中的索引
		public int GlobalIndex = 0;//在单词数组中的索引
		public String Content = "";//该单词内容
		public int BegPos = 0;//该单词开始点时间
		public int EndPos = 0;//该单词结束点时间
		public int DpMsg = 0;
		public double Score = 0;//该单词得分
		
		/**
		 * In test mode this holds at most one syllable that groups all of the word's phones.
		 */
		public List<SyllScore> Sylls = new ArrayList<SyllScore>();
		public void add(SyllScore syll) 
		{
			Sylls.add(syll);
		}
		public int size()
		{
			return Sylls.size();
		}
	}
	
	/**
	 * SE朗读音节
	 *
	 */
	public static class SyllScore
	{
		public int BegPos = 0;//该音节开始点时间
		public int EndPos = 0;//该音节结束点时间
		public String Content = "";//该音节内容
		public int DpMsg = 0;
		
		public List<PhoneScore> Phones = new ArrayList<PhoneScore>();
		public void add(PhoneScore phone) 
		{
			Phones.add(phone);
		}
		public int size()
		{
			return Phones.size();
		}
	}
	
	/**
	 * SE朗读音素
	 *
	 */
	public static class PhoneScore
	{
		public int BegPos = 0;//音素开始点时间
		public int EndPos = 0;//音素结束点时间
		public String Content = "";//音素内容	
		public int DpMsg = 0;
	}
}
