package com.evvevex.homedisk.onlineplayer;

/** Thrown when the player engine cannot be created (see lib.Util.getLibVlcInstance). */
public class LibVlcException extends Exception {
	/**
	 * Fixed version id; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;
}
