/*
 * Checked exception that carries a numeric error code and a separate error message alongside the
 * standard Throwable message. Constructors that take a cause build errorMessage from it: a nested
 * FrameException passes on its own errorMessage, and any other throwable contributes its stack
 * frames, one per line, followed by its toString. Fields that are not set keep their defaults,
 * code -1 and an empty message.
 */
package com.syrera.common.exception;

public class FrameException extends Exception {

    private static final long serialVersionUID = -6910155356935097428L;
    
    private long errorCode = -1;
    
    private String errorMessage = "";
    
    public FrameException(){
        super();
    }
    
    public FrameException(Throwable e){
        super(e);
    }
    
    public FrameException(String errorMessage){
        super(errorMessage);
        this.errorMessage=errorMessage;
    }
    
    public FrameException(long errorCode,String errorMessage){
        super(errorMessage);
        this.errorCode=errorCode;
        this.errorMessage=errorMessage;
    }
    
    public FrameException(long errorCode,Throwable e){
        this.errorCode = errorCode;
        if(e instanceof FrameException){
            this.errorMessage=((FrameException) e).getErrorMessage();
        }else{
            // A cause with frames A and B gives A, a newline, B, a newline, and then the cause's
            // toString; a null cause throws NullPointerException here.
            StackTraceElement[] elements = e.getStackTrace();
            StringBuilder sbf = new StringBuilder();
            for (int i = 0; i < elements.length; i++) {
                sbf.append(elements[i].toString()).append("\n");
            }
            sbf.append(e.toString());
            this.errorMessage = sbf.toString();
        }
        
    }
    
    public FrameException(long errorCode, String errorMessage,Throwable e){
        super(errorMessage);
        this.errorCode=errorCode;
        StringBuilder sb = new StringBuilder();
        // Uses the same layout as above but prefixes the given message and a newline, and the
        // standard Throwable message is set to the given message as well.
        sb.append(errorMessage).append("\n");
        if(e instanceof FrameException){
            sb.append(((FrameException) e).getErrorMessage());
        }else{
            StackTraceElement[] elements = e.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                sb.append(elements[i].toString()).append("\n");
            }
            sb.append(e.toString());
        }
        this.errorMessage = sb.toString();
        
    }

    /**
     * @return the errorCode
     */
    public long getErrorCode() {
        return errorCode;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "FrameException [errorCode=" + errorCode + ", errorMessage=" + errorMessage + "]";
    }
    
}
