package com.obmerex.ide.builder.jsp;

/**
 * Signals that an error has occurred while generating a JSP tag.
 *
 */
public class TagGeneratorException extends Exception {

	/**
	 * Constructs a new JSP tag generation exception with <code>null</code> as its
	 * detail message.
	 */
	public TagGeneratorException() {
		// JspTagBuilder throws this form, so callers get neither a message nor a cause.
		super();
	}

	/**
	 * Constructs a new JSP tag generation exception with the specified detail message.
	 *
	 * @param message the detail message.
	 */
	public TagGeneratorException(String message) {
		super(message);
	}

	/**
	 * Constructs a new JSP tag generation exception with the specified cause.
	 *
	 * @param cause the cause
	 */
	public TagGeneratorException(Throwable cause) {
		// Following Throwable, the detail message becomes the cause's toString, or null when the
		// cause is null.
		super(cause);
	}

	/**
	 * Constructs a new JSP tag generation exception with the specified detail message and cause.
	 *
	 * @param message the detail message
	 * @param cause the cause
	 */
	public TagGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}

}
