/*
 * Turns engine XML into a DOM root, then reads status events or final scores from it.
 */
package com.iflytek.elpmobile.weeklyframework.engines.model;

import org.w3c.dom.Element;

public interface ISEResultParser {

	public Element buildElement(String data);
	
	public SEResultParserEn.ResultStatus parserCallbackData(Element root);

	public Object paresSEE50EvalResult(Element root);
}
