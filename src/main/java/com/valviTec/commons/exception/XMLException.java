package com.valviTec.commons.exception;

/**
 * Thrown when an XML document can't be created or parsed; it carries the cause.
 */
public class XMLException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLException(Throwable cause) {
		super(cause);
	}
}
