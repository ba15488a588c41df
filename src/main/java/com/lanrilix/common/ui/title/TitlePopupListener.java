/*
 * A single callback, with no arguments, for when a title popup is dismissed.
 */
package com.lanrilix.common.ui.title;

public interface TitlePopupListener {
	void onDismiss();
}
