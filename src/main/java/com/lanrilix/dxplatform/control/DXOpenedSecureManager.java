package com.lanrilix.dxplatform.control;

import android.content.Intent;

import com.lanrilix.observer.ObserverManager;

/**
 * Runs the secure keypad for the secure edit that was clicked: the keypad screen is started for
 * result 12312312, and its answer (handed back by DXScriptActivity) goes to that editor.
 */
public class DXOpenedSecureManager
{
	protected static DXOpenedSecureManager m_instance;
	protected DXSecureEdit m_editor;

	public static DXOpenedSecureManager GetInstance()
	{
		if (m_instance == null)
			m_instance = new DXOpenedSecureManager();
		return m_instance;
	}

	public void SetCurrentEditor(DXSecureEdit editor)
	{
		m_editor = editor;
		Intent intent = new Intent(ObserverManager.getObserverRoot(), DXSecureKeyPadActivity.class);
		intent.putExtra(DXSecureKeyPadActivity.EXTRA_TITLE, editor.m_padTitleText);
		intent.putExtra(DXSecureKeyPadActivity.EXTRA_TITLE_SIZE, editor.m_padTitleTextSize);
		intent.putExtra(DXSecureKeyPadActivity.EXTRA_TITLE_COLOR, editor.m_padTitleTextColor);
		intent.putExtra(DXSecureKeyPadActivity.EXTRA_BACK_COLOR, editor.m_padBackgroundColor);
		intent.putExtra(DXSecureKeyPadActivity.EXTRA_KEY_TYPE, editor.m_padkeyType);
		intent.putExtra(DXSecureKeyPadActivity.EXTRA_MAX_LENGTH, editor.m_padPasswordLength);
		ObserverManager.getObserverRoot().startActivityForResult(intent, 12312312);
	}

	/**
	 * On success the editor keeps the password (by its password type) and shows it masked;
	 * either way it reports event 1900.
	 */
	public void ProcessActivityResult(Intent data, boolean ok)
	{
		if (m_editor == null)
			return;
		String pwd = ok && data != null ? data.getStringExtra(DXSecureKeyPadActivity.EXTRA_PASSWORD) : null;
		if (pwd != null)
		{
			m_editor.SetPwdString(pwd);
			m_editor.SetPwdStringDisplayOnly(pwd);
			m_editor.SendCallback(true, pwd.length());
		}
		else
			m_editor.SendCallback(false, 0);
		m_editor = null;
	}
}
