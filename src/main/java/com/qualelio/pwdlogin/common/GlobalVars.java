/*
 * Holds the constants shared by the password login code.
 */
package com.qualelio.pwdlogin.common;

public class GlobalVars {
	/** What a phone code is requested for; VfcodeManager picks the command by it. */
	public enum VfCodeType {
		regPhone, bindPhone, changePwd
	}
}
