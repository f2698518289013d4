/*
 * Unchecked exception whose message starts with the meta property's name and a colon.
 */
package com.ellebex.superoperty;

public class FinalOverrideException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public FinalOverrideException(final MetaProperty meta, final String message) {
		super( meta.getName() + ": " + message );
	}

}
