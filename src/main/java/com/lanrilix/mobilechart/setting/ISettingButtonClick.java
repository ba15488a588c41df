package com.lanrilix.mobilechart.setting;

/**
 * Confirm and reset of a settings page; editor dialogs report a confirmed change to their page.
 */
public interface ISettingButtonClick
{
	public void OnConfirm();

	public void OnReset();
}
