/*
 * Builds the whole screen in code in onCreate from the launching Intent's extras, each with a
 * default when absent; the confirm button is the only path that sets a result, returning the
 * field's text and finishing.
 */
package com.lanrilix.dxplatform.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The keypad screen of DXSecureEdit: a title, a masked entry field and a confirm button. It answers
 * RESULT_OK with the entered password in EXTRA_PASSWORD; Back cancels. Key type 1 gives a digit
 * pad, any other a full keyboard.
 */
public class DXSecureKeyPadActivity extends Activity
{
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TITLE_SIZE = "titleSize";
	public static final String EXTRA_TITLE_COLOR = "titleColor";
	public static final String EXTRA_BACK_COLOR = "backColor";
	public static final String EXTRA_KEY_TYPE = "keyType";
	public static final String EXTRA_MAX_LENGTH = "maxLength";
	public static final String EXTRA_PASSWORD = "password";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Without EXTRA_BACK_COLOR the background is opaque white.
		root.setBackgroundColor(in.getIntExtra(EXTRA_BACK_COLOR, 0xffffffff));

		TextView title = new TextView(this);
		title.setText(in.getStringExtra(EXTRA_TITLE));
		// The title size is taken as raw pixels, not sp; it is 13 px when the extra is missing.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, in.getIntExtra(EXTRA_TITLE_SIZE, 13));
		title.setTextColor(in.getIntExtra(EXTRA_TITLE_COLOR, 0xff000000));
		root.addView(title);

		final EditText edit = new EditText(this);
		// The default key type is 3, not 1, so without the extra the field gets a masked text
		// keyboard.
		edit.setInputType(in.getIntExtra(EXTRA_KEY_TYPE, 3) == 1
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// LengthFilter stops typing at EXTRA_MAX_LENGTH characters, which is 30 when the extra is
		// absent.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(in.getIntExtra(EXTRA_MAX_LENGTH, 30)) });
		root.addView(edit);

		Button ok = new Button(this);
		ok.setText("확인");
		ok.setOnClickListener(v -> {
			// edit is final so this lambda can read it, and the text is returned exactly as typed,
			// limited only by the length cap.
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PASSWORD, edit.getText().toString()));
			finish();
		});
		root.addView(ok);
		setContentView(root);
	}
}
