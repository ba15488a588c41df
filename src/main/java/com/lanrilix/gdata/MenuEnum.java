package com.lanrilix.gdata;

/** Menu identifiers of a title bar; MENU_NULL: back goes through the listener or the observer root. */
public enum MenuEnum {
	MENU_NULL
}
