/*
 * Parses the XML strings an evaluation engine returns into status events and a nested score tree.
 * buildElement runs first to get the DOM root. parserCallbackData then reads one live event from
 * it, while paresSEE50EvalResult locates the chapter, sentence or word result node and hands it to
 * parseChapter. parseChapter walks sentence, word, syllable and phone elements into ResultScore
 * objects, advancing index counters kept in fields, so one instance should not parse two results
 * at the same time. Silence and filler entries are dropped, and error bits are ORed upward from
 * phones to syllables to words.
 */
package com.iflytek.elpmobile.weeklyframework.engines.model;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SEResultParserCn implements ISEResultParser {

    public SEResultParserCn() {
    }

    /**
     * 根据SDK传入的XML字串创建Element
     *
     * @param data：SDK传入的XML字串
     * @return：返回Element实例
     */
    @Override
    public Element buildElement(String data) {
        // Stays null when parsing throws a checked exception, which is only printed, so callers
        // receive a null root. A null data string throws NullPointerException, which is not caught
        // here.
        Element docElements = null;

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE，避免解析外部实体；解析器不支持时忽略
        try {
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }

        try {
            // The string is encoded with the platform's default charset before it is parsed.
            InputStream myStream = new ByteArrayInputStream(data.getBytes());

            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            final Document doc = docBuilder.parse(myStream);
            docElements = doc.getDocumentElement();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }

        return docElements;
    }

    /**
     * 解析SDK实时返回的数据
     *
     * @param root：SDK传入的XML字串创建的Element
     * @return：返回解析后的ResultStatus类
     */
    @Override
    public SEResultParserEn.ResultStatus parserCallbackData(Element root) {
        // A null root does not fail: every lookup yields null, each parseInt gives 0, and a
        // ResultStatus with its constructed defaults is returned. A non-numeric value throws, is
        // caught, and the method returns null.
        SEResultParserEn.ResultStatus result = null;
        try {
            Element eevent_id = getElementFistByTagName(root, "eEventID");
            Element ewparam = getElementFistByTagName(root, "wParam");
            Element elparam = getElementFistByTagName(root, "lParam");

            int event_id = parseInt(eevent_id, "value");
            int wparam = parseInt(ewparam, "value");
            // The lParam value is discarded, but a non-numeric one still throws and makes the
            // method return null.
            parseInt(elparam, "value");

            result = new SEResultParserEn.ResultStatus();

            //以下各种类型，根据需要选择
            switch (event_id) {
                case EvalCallbackType.PROGRESS:
                    break;

                case EvalCallbackType.STATE:
                    result.State = wparam;
                    result.resultType = event_id;
                    break;
                case EvalCallbackType.ENDPOINT:
                    result.resultType = EvalCallbackType.ENDPOINT;
                    break;
                case EvalCallbackType.TRACKINFO:
                    // Track fields are read only when wParam is 7; any other wParam leaves the
                    // result as constructed.
                    if (wparam == 7) {
                        result.resultType = event_id;

                        Element eunit_index = getElementFistByTagName(root, "unit_index");
                        Element eunit_read_status = getElementFistByTagName(root, "unit_read_status");
                        Element eunit_type = getElementFistByTagName(root, "unit_type");

                        result.Index = parseInt(eunit_index, "value");
                        result.ReadStatus = parseInt(eunit_read_status, "value");
                        result.TrackType = parseInt(eunit_type, "value");
                    }
                    break;
                case EvalCallbackType.WARNING:
                case EvalCallbackType.SLIGHT_WARNING:
                case EvalCallbackType.ERROR:
                    // Warning, slight warning and error share one path: the event kind goes into
                    // resultType and the engine's wParam code into ErrorCode.
                    result.resultType = event_id;
                    result.ErrorCode = wparam;
                    break;
                case EvalCallbackType.RETELING:
                    result.resultType = EvalCallbackType.RETELING;
                    break;
                case EvalCallbackType.EVALINFO:
                case EvalCallbackType.RM_ACC_SCORE:
                case EvalCallbackType.RM_FLU_SCORE:
                case EvalCallbackType.RM_SCORE:
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }


    /**
     * 把SDk返回数据根据其返回的Score对象的实例创建具体的Scroe
     *
     * @param root：SDK传入的XML字串创建的Element
     * @return：返回封装好的Score实例
     */
    @Override
    public Object paresSEE50EvalResult(Element root) {
        // Tries the containers in a fixed order (chapter, then sentence, then word) and parses the
        // first that yields a node. The result is null when none match or any step throws,
        // including a NumberFormatException from an attribute.
        ResultScore results = null;

        try {
            //评测段落的情况
            Element read_chapter = getElementFistByTagName(root, "read_chapter");
            if (null != read_chapter) {
                // Matches a layout such as read_chapter > rec_paper > read_chapter. The helper
                // returns the inner read_chapter, and only when some rec_paper lies beneath the
                // outer one.
                read_chapter = getReadChapterNode(read_chapter);
            }

            //评测句子的情况
            if (null == read_chapter) {
                Element read_sentence = getElementFistByTagName(root, "read_sentence");
                if (null != read_sentence) {
                    read_chapter = getReadSentenceNode(read_sentence);
                }
            }

            //单音节的情况
            if (null == read_chapter) {
                Element read_syllable = getElementFistByTagName(root, "read_syllable");
                read_syllable = getElementFistByTagName(read_syllable, "rec_paper");
                read_syllable = getElementFistByTagName(read_syllable, "read_syllable");
            }

            //评测单词的情况
            if (null == read_chapter) {
                // Looks for read_word > rec_paper > read_word, then falls back to read_word >
                // rec_paper > read_chapter. A null at any step simply carries through, because the
                // lookup helper returns null for a null root.
                Element read_word = getElementFistByTagName(root, "read_word");
                read_word = getElementFistByTagName(read_word, "rec_paper");
                read_chapter = getElementFistByTagName(read_word, "read_word");

                if (null == read_chapter) {
                    read_word = getElementFistByTagName(root, "read_word");
                    read_word = getElementFistByTagName(read_word, "rec_paper");
                    read_chapter = getElementFistByTagName(read_word, "read_chapter");
                }
            }

            if (null != read_chapter) {
                results = parseChapter(read_chapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            results = null;
        }

        return results;
    }

    /**
     * Counters shared by parseChapter and the parse*Score helpers. _senIdx numbers sentences in
     * the chapter, _wordIdx numbers words within the current sentence, and _syllIdx numbers
     * syllables within the current word. The two global counters number words and syllables across
     * the whole chapter.
     */
    private int _senIdx;
    private int _wordIdx;
    private int _syllIdx;

    private int _gloablWordIdx;
    private int _gloablSyllIdx;

    /**
     * Builds the score tree depth first. A skipped element consumes no index, so indices stay
     * dense: sentences "sil" and "Hello world" give one SentenceScore with Index 0, holding two
     * words with Index and GlobalIndex 0 and 1.
     */
    private ResultScore parseChapter(Element readChapter) {
        ResultScore chapter = null;

        if (null == readChapter) {
            return chapter;
        }

        chapter = new ResultScore();

        chapter.ExceptInfo = parseInt(readChapter, "except_info");
        chapter.PhoneScore = parseDouble(readChapter, "phone_score");
        chapter.FluencyScore = parseDouble(readChapter, "fluency_score");
        chapter.ToneScore = parseDouble(readChapter, "tone_score");
        chapter.TotalScore = parseDouble(readChapter, "total_score");

        // Only the chapter-wide counters are reset here; _wordIdx is reset per sentence and
        // _syllIdx per word below, before their elements are parsed.
        _senIdx = 0;
        _gloablWordIdx = 0;
        _gloablSyllIdx = 0;

        final NodeList sentences = readChapter.getElementsByTagName("sentence");
        final int sLength = sentences.getLength();
        for (int i = 0; i < sLength; ++i) {
            final Element sentence = (Element) sentences.item(i);
            final SentenceScore senObj = parseSentenceScore(sentence);
            if (null != senObj) {
                _wordIdx = 0;
                final NodeList words = sentence.getElementsByTagName("word");
                final int wLength = words.getLength();
                for (int j = 0; j < wLength; ++j) {
                    final Element word = (Element) words.item(j);
                    final WordScore wordObj = parseWordScore(word);
                    if (null != wordObj) {
                        _syllIdx = 0;
                        final NodeList sylls = word.getElementsByTagName("syll");
                        final int syLength = sylls.getLength();
                        for (int k = 0; k < syLength; ++k) {
                            final Element syll = (Element) sylls.item(k);
                            final SyllScore syllObj = parseSyllScore(syll);
                            if (null != syllObj) {
                                final NodeList phones = syll.getElementsByTagName("phone");
                                final int pLength = phones.getLength();
                                for (int q = 0; q < pLength; ++q) {
                                    final Element phone = (Element) phones.item(q);
                                    final PhoneScore phoneObj = parsePhoneScore(phone);
                                    if (null != phoneObj) {
                                        syllObj.add(phoneObj);
                                        // A syllable's ErrorCode is the OR of its kept phones; for
                                        // example, phones with 0x2 and 0x4 give 0x6.
                                        syllObj.ErrorCode |= phoneObj.ErrorCode;
                                    }
                                }
                                wordObj.add(syllObj);
                                // A word's ErrorCode is the OR of its kept syllables. A syllable
                                // whose phones were all filtered out keeps ErrorCode 0 and is
                                // still added.
                                wordObj.ErrorCode |= syllObj.ErrorCode;
                            }
                        }
                        // Words are added even when they have no kept syllables, and sentences are
                        // added even when they have no kept words.
                        senObj.add(wordObj);
                    }
                }
                chapter.add(senObj);
            }
        }

        return chapter;
    }

    /**
     * Returns null for silence or filler content ("sil", "silv", "fil") and for dp_message 32 or
     * 64; otherwise it consumes the next sentence index. A missing content attribute reads as an
     * empty string, which passes the filter.
     */
    private SentenceScore parseSentenceScore(Element sentence) {
        SentenceScore senObj = null;

        if (null == sentence) {
            return senObj;
        }

        final String content = sentence.getAttribute("content");
        if (content.equals("sil") || content.equals("silv") || content.equals("fil")) {
            return senObj;
        }

        int dpMsg = parseInt(sentence, "dp_message");
        if ((dpMsg == 32) || (dpMsg == 64))
        {
            return null;
        }
        senObj = new SentenceScore();

        senObj.Index = (_senIdx++);
        senObj.TotalScore = parseDouble(sentence, "total_score");
        senObj.Content = content;
        // At sentence level phone_score fills AccuracyScore, while parseChapter stores the
        // chapter's phone_score in PhoneScore.
        senObj.AccuracyScore = parseDouble(sentence, "phone_score");
        senObj.FluencyScore = parseDouble(sentence, "fluency_score");
        senObj.ToneScore = parseDouble(sentence, "tone_score");

        // Positions are multiplied by 10, so beg_pos 25 becomes 250. Words, syllables and phones
        // use the same scaling.
        senObj.BegPos = parseInt(sentence, "beg_pos") * 10;
        senObj.EndPos = parseInt(sentence, "end_pos") * 10;

        return senObj;
    }

    /**
     * Uses the same filters as sentences. A kept word consumes both the per-sentence and the
     * chapter-wide word index, and its symbol attribute is copied verbatim.
     */
    private WordScore parseWordScore(Element word) {
        WordScore wordObj = null;

        if (null == word) {
            return wordObj;
        }

        final String word_content = word.getAttribute("content");
        if (word_content.equals("sil") || word_content.equals("silv") || word_content.equals("fil")) {
            return wordObj;
        }

        int dpMsg = parseInt(word, "dp_message");
        if ((dpMsg == 32) || (dpMsg == 64))
        {
            return null;
        }
        wordObj = new WordScore();

        wordObj.Index = _wordIdx++;
        wordObj.GlobalIndex = _gloablWordIdx++;
        wordObj.Content = word_content;

        wordObj.BegPos = parseInt(word, "beg_pos") * 10;
        wordObj.EndPos = parseInt(word, "end_pos") * 10;

        wordObj.Symbol = word.getAttribute("symbol");

        return wordObj;
    }

    /**
     * Also drops "sp", which the sentence and word filters keep. The stored DpMsg can therefore
     * never be 32 or 64.
     */
    private SyllScore parseSyllScore(Element syll) {
        SyllScore syllObj = null;

        if (null == syll) {
            return syllObj;
        }

        final String content = syll.getAttribute("content");
        if (content.equals("silv") || content.equals("sp") || content.equals("sil") || content.equals("fil")) {
            return syllObj;
        }

        int dpMsg = parseInt(syll, "dp_message");
        if ((dpMsg == 32) || (dpMsg == 64))
        {
            return null;
        }

        syllObj = new SyllScore();
        syllObj.Index = _syllIdx++;
        syllObj.GlobalIndex = _gloablSyllIdx++;
        syllObj.Content = content;

        syllObj.BegPos = parseInt(syll, "beg_pos") * 10;
        syllObj.EndPos = parseInt(syll, "end_pos") * 10;

        syllObj.DpMsg = dpMsg;

        return syllObj;
    }

    /**
     * Phones are filtered by content only, not by dp_message, so a phone with dp_message 32 or 64
     * is still kept.
     */
    private PhoneScore parsePhoneScore(Element phone) {
        PhoneScore phoneObj = null;

        if (null == phone) {
            return phoneObj;
        }

        final String content = phone.getAttribute("content");
        if (content.equals("silv") || content.equals("sp") || content.equals("sil") || content.equals("fil"))
            return phoneObj;

        phoneObj = new PhoneScore();

        phoneObj.BegPos = parseInt(phone, "beg_pos") * 10;
        phoneObj.EndPos = parseInt(phone, "end_pos") * 10;
        phoneObj.Content = content;
        phoneObj.RecName = phone.getAttribute("label_rec_name");
        phoneObj.Gop = phone.getAttribute("label_gop");
        phoneObj.PerrMsg = parseInt(phone, "perr_msg");
        phoneObj.DpMsg = parseInt(phone, "dp_message");

        // 设置单词读音错误标志
        // 1 声母错误, 2 韵母错误 ((dpMsg & 0x10)、(dpMsg & 0x8000) 或 (perrMsg & 1))
        // 4 调错误(perrMsg & 2)
        // 8 (perrMsg & 4)
        // 16 (perrMsg & 8)
        // 32 (dpMsg & 0x10)
        int dpMsg = phoneObj.DpMsg;
        int perrMsg = phoneObj.PerrMsg;

        // A missing is_yun parses as 0, so a read error on such a phone sets 0x1. A value other
        // than 0 or 1 sets neither 0x1 nor 0x2.
        final int isYun = parseInt(phone, "is_yun");

        //韵母的调为0或5~9时视为软声调，不标记调错误
        final String mono_tone = phone.getAttribute("mono_tone");
        // Every non-digit is stripped from mono_tone before it is parsed, so "a3" is reduced to
        // "3" before StringUtils.parseInt.
        final Pattern p = Pattern.compile("[^0-9]");
        final Matcher m = p.matcher(mono_tone);

        final int tone = StringUtils.parseInt(m.replaceAll(""));
        boolean softTone = false;
        // && binds tighter than ||, so the test reads tone == 0 || (tone > 4 && tone < 10), which
        // covers tone 0 or 5 through 9.
        if (isYun == 1 && (tone == 0 || tone > 4 && tone < 10)) {
            softTone = true;
        }

        int errCode = 0;

        // Worked example: is_yun 1, dp_message 16, perr_msg 2 and tone 3 give 0x2 | 0x20 | 0x4 =
        // 0x26. With tone 5 the tone counts as soft, 0x4 is left out, and the result is 0x22.
        if (dpMsg != 0 || perrMsg != 0) {
            if ((dpMsg & 16) != 0 || (dpMsg & 0x8000) != 0 || (perrMsg & 1) != 0) {
                if (isYun == 1) {
                    errCode |= 0x2;
                } else if (isYun == 0) {
                    errCode |= 0x1;
                }
                if ((dpMsg & 16) != 0) {
                    errCode |= 0x20;
                }
            }

            if (!softTone) {
                if ((perrMsg & 2) != 0) {
                    errCode |= 0x4;
                }
            }

            // perr_msg bits 4 and 8 map to 0x8 and 0x10 whatever is_yun or the tone is.
            if ((perrMsg & 0x4) != 0) {
                errCode |= 0x8;
            }

            if ((perrMsg & 0x8) != 0) {
                errCode |= 0x10;
            }
        }

        phoneObj.ErrorCode = errCode;

        return phoneObj;
    }

    /**
     * Returns the first descendant with the tag in document order, or null for a null root or no
     * match. The root itself is never matched.
     */
    private Element getElementFistByTagName(Element root, String name) {
        Element node = null;
        if (null != root) {
            final NodeList List = root.getElementsByTagName(name);
            if (List.getLength() != 0) {
                node = (Element) List.item(0);
            }
        }

        return node;
    }


    /**
     * Returns the first read_sentence nested below the given one, and only when some rec_paper
     * also exists below it. The search starts from readSentence, not from the rec_paper.
     */
    private Element getReadSentenceNode(Element readSentence) {
        Element node = null;

        if (null == readSentence) {
            return node;
        }

        final String key = "read_sentence";
        final Element rec_paper = getElementFistByTagName(readSentence, "rec_paper");
        if (null != rec_paper) {
            node = getElementFistByTagName(readSentence, key);
        }

        return node;
    }

    /**
     * Chapter counterpart of getReadSentenceNode, following the same rule for read_chapter.
     */
    private Element getReadChapterNode(Element readChapter) {
        Element node = null;

        if (null == readChapter) {
            return node;
        }

        final String key = "read_chapter";
        final Element rec_paper = getElementFistByTagName(readChapter, "rec_paper");
        if (null != rec_paper) {
            node = getElementFistByTagName(readChapter, key);
        }

        return node;
    }

    /**
     * A null node or an absent or empty attribute gives 0. A non-numeric value throws
     * NumberFormatException, which the public entry points catch and turn into a null result.
     */
    private int parseInt(Element node, String attr) {
        int ret = 0;

        if (null != node) {
            final String tmp = node.getAttribute(attr);
            if (!TextUtils.isEmpty(tmp)) {
                ret = Integer.parseInt(tmp);
            }
        }

        return ret;
    }

    /**
     * Follows the same rules as parseInt, yielding 0.0 for a null node or an empty attribute.
     */
    private double parseDouble(Element node, String attr) {
        double ret = 0.0;

        if (null != node) {
            final String tmp = node.getAttribute(attr);
            if (!TextUtils.isEmpty(tmp)) {
                ret = Double.parseDouble(tmp);
            }
        }

        return ret;
    }

    /**
     * Root of the score tree, holding chapter-level scores and sentences in document order.
     * getSentenceScore returns the live list itself.
     */
    public static class ResultScore {
        public int ExceptInfo = 0;
        public double PhoneScore = 0.0;
        public double FluencyScore = 0.0;
        public double ToneScore = 0.0;
        public double TotalScore = 0.0;
        public double AdditionalInfo = 0.0;

        public List<SentenceScore> Sentences = new ArrayList<SentenceScore>();

        public List<SentenceScore> getSentenceScore() {
            return Sentences;
        }

        public void add(SentenceScore sentence) {
            Sentences.add(sentence);
        }
    }

    public static class SentenceScore {
        public int Index = 0;
        public String Content = "";
        public double TotalScore = 0.0;
        public double FluencyScore = 0.0;
        public double AccuracyScore = 0.0;
        public double ToneScore = 0.0;

        public String SoundId = "";

        public List<WordScore> Words = new ArrayList<WordScore>();

        public int BegPos = 0;
        public int EndPos = 0;

        public void add(WordScore word) {
            Words.add(word);
        }

        public int size() {
            return Words.size();
        }
    }

    public static class WordScore {
        public int Index = 0;
        public int GlobalIndex = 0;
        public String Content = "";
        public int BegPos = 0;
        public int EndPos = 0;
        public String Symbol = "";

        public double Score = 0.0;
        public int ErrorCode = 0;

        public List<SyllScore> Sylls = new ArrayList<SyllScore>();

        public void add(SyllScore syll) {
            Sylls.add(syll);
        }

        public int size() {
            return Sylls.size();
        }
    }

    /**
     * ErrorCode is the OR of the kept phones' codes, and DpMsg holds the syllable's dp_message.
     */
    public static class SyllScore {
        public int BegPos = 0;
        public int EndPos = 0;
        public String Content = "";
        public int DpMsg = 0;
        public int GlobalIndex = 0;
        public int Index = 0;
        public int ErrorCode = 0;

        public List<PhoneScore> Phones = new ArrayList<PhoneScore>();

        public void add(PhoneScore phone) {
            Phones.add(phone);
        }

        public int size() {
            return Phones.size();
        }
    }

    /**
     * RecName and Gop keep the raw attribute text, while ErrorCode holds the bits derived in
     * parsePhoneScore from dp_message, perr_msg, is_yun and mono_tone.
     */
    public static class PhoneScore {
        public int BegPos = 0;
        public int EndPos = 0;
        public String Content = "";
        public int DpMsg = 0;
        public String RecName = "";
        public int PerrMsg = 0;
        public String Gop = "";
        public int ErrorCode = 0;
    }
}
