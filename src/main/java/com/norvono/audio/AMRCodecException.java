package com.norvono.audio;

public class AMRCodecException extends Exception {
	public AMRCodecException() {
		super();
	}

	public AMRCodecException(String detailMessage) {
		super(detailMessage);
	}

	public AMRCodecException(Throwable throwable) {
		super(throwable);
	}
	
	public AMRCodecException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}	
}
