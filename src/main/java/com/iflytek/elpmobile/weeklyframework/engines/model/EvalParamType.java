/*
 * Mutable set of evaluation settings with declared defaults, plus a parser that overrides some of
 * them from a comma-separated key=value string. parseParam changes the passed object in place. It
 * ignores unknown keys, empty pieces and pieces that do not split into exactly two parts on "=".
 */
package com.iflytek.elpmobile.weeklyframework.engines.model;

import com.iflytek.elpmobile.utils.StringUtils;

public class EvalParamType {
    public static enum SeEvalType {
        read_word,
        read_sentence,
        read_chapter,
        simple_expression,
        topic,
        Follow_Sentence,
        Spelling_Word,
        Command_Rec
    };
    public static enum SeTraceType {
        easy
    };

    public  String SndId = "";
    public  String Ent = "en";
    public boolean AutoTrack = false;
    public SeTraceType TraceType = SeTraceType.easy;
    public SeEvalType EvalType = SeEvalType.read_chapter;
    public String ResultType = "common";
    public int VadEnable = 1;
    /**
     * VadBos, VadEos and VadSpeechTimeout are plain ints with defaults 5000, 5000 and 20000. Of
     * these, parseParam can change only VadEos, through the vadSpeechTail key.
     */
    public int VadBos = 5000;
    public int VadEos = 5000;
    public int VadSpeechTimeout = 20000;

    public boolean autoRecording = false;
    public int silenceTime = 5000;

    /**
     * Each piece is trimmed before splitting, so spaces after commas are fine, but spaces around
     * "=" are not removed: "autoTrack = true" matches no key. Example: "vadEnable=false,
     * vadSpeechTail=3000" sets VadEnable to 0 and VadEos to 3000. A non-numeric vadSpeechTail
     * throws NumberFormatException out of the method.
     */
    public static void parseParam(EvalParamType evalParam, String iseParam)
    {
        if (!StringUtils.isEmpty(iseParam))
        {
            String[] params = iseParam.split(",");
            for (String param : params)
            {
                if (!StringUtils.isEmpty(param))
                {
                    String[] pair = param.trim().split("=");
                    if (pair.length == 2)
                    {
                        if (pair[0].equals("vadEnable"))
                        {
                            // Any value other than exactly "true" gives 0, so "TRUE" or "1" turns
                            // detection off.
                            evalParam.VadEnable = pair[1].equals("true") ? 1 : 0;
                        }
                        else if (pair[0].equals("vadSpeechTail"))
                        {
                            evalParam.VadEos = Integer.parseInt(pair[1]);
                        }
                        else if (pair[0].equals("autoTrack"))
                        {
                            evalParam.AutoTrack = pair[1].equals("true");
                        }
                        else if (pair[0].equals("trackType"))
                        {
                            // A value other than "easy" leaves TraceType unchanged.
                            if (pair[1].equals("easy"))
                                evalParam.TraceType = SeTraceType.easy;
                        }
                    }
                }
            }
        }
    }
}
