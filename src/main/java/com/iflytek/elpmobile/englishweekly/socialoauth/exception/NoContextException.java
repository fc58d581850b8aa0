/*
 * Checked exception that carries a message, meant for a missing Context.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.exception;

public class NoContextException extends Exception{

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = -5503886167951437610L;
	
	public NoContextException(String message){
		super(message);
	}

}
