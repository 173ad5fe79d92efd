/*
 * Fixed-content FrameException that pairs the method-not-available code from MessageCode with the
 * matching message text from Constants.
 */
package com.syrera.common.exception;

import com.syrera.common.context.Constants;

public class MethodException extends FrameException{
	private static final long serialVersionUID = -3758591542001548215L;

	public MethodException(){
		super(MessageCode.METAHOD_NOT＿AVAILABLE,Constants.METAHOD_NOT＿AVAILABLE);
	}
}
