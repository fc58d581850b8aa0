/*
 * Checked exception that carries a message, meant for absent login information.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.exception;

public class NoLoginInfoException extends Exception{

    /**
     * A fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
     */
    private static final long serialVersionUID = -1490871524969202430L;
    
    public NoLoginInfoException(String message){
        super(message);
    }

}
