/*
 * Checked exception that carries a message, meant for a missing app ID.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.exception;

public class NoAppIdException  extends Exception{

    /**
     * A fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
     */
    private static final long serialVersionUID = -6679482262850928055L;
    
    public NoAppIdException(String message){
        super(message);
    }

}
