package com.ellebex.superoperty;

public class FinalOverrideException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FinalOverrideException(MetaProperty meta, String message) {
		super(meta.getName() + ": " + message);
	}

}
