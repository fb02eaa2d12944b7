/*
 * A horizontal search bar view made of an icon button, a single-line text field and a clear button
 * that shows only while the field has text. Pressing Enter in the field starts JallaTixActivity
 * with type "baidu" and the typed keyword. Both constructors build the same three children. The
 * code-only one uses a white background and 20-pixel outer margins on the buttons; the XML one
 * uses the platform edit_text background, no margins and a field filling the bar's height.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public final class JallaTixBaiduBar extends LinearLayout {

	/**
	 * Kept so onStartBaiduSearch can launch the activity from the context that created the bar.
	 */
	private final Context context;
	private final ImageButton searchButton;
	private final EditText searchInput;
	private final ImageButton clearButton;
	private final InputTextWatcher inputWatcher;
	private final ClearClickListener clearListener;
	private final SearchKeyListener keyListener;
	
	public JallaTixBaiduBar(Context context) {
		super(context);
		
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		setBackgroundColor(Color.WHITE);
		searchButton = new ImageButton(context);
		try {
			searchButton.setScaleType(ScaleType.CENTER_INSIDE);
			// The icon is read from the app's assets; if the asset cannot be opened, the platform
			// search icon is used instead.
			InputStream icon = context.getAssets().open("jallatix/baidu.png");
			searchButton.setBackgroundDrawable(Drawable.createFromStream(icon, null));
			icon.close();
		} catch (IOException e) {
			searchButton.setBackgroundDrawable(null);
			searchButton.setImageResource(android.R.drawable.ic_search_category_default);
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 0, 0);
		params.gravity = Gravity.CENTER_VERTICAL;
		searchButton.setLayoutParams(params);
		addView(searchButton);
		searchInput = new EditText(context);
		// Weight 1.0 lets the field take all width left over between the two buttons.
		LayoutParams inputParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		searchInput.setBackgroundDrawable(null);
		searchInput.setLayoutParams(inputParams);
		searchInput.setSingleLine(true);
		searchInput.setHint("百度一下");
		addView(searchInput);
		inputWatcher = new InputTextWatcher();
		searchInput.addTextChangedListener(inputWatcher);
		keyListener = new SearchKeyListener();
		searchInput.setOnKeyListener(keyListener);
		clearButton = new ImageButton(context);
		try {
			clearButton.setScaleType(ScaleType.CENTER_INSIDE);
			// Same asset-or-fallback pattern as the search icon, using the platform delete icon.
			InputStream icon = context.getAssets().open("jallatix/clear.png");
			clearButton.setBackgroundDrawable(Drawable.createFromStream(icon, null));
			icon.close();
		} catch (IOException e) {
			clearButton.setBackgroundDrawable(null);
			clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clearParams.setMargins(0, 0, 20, 0);
		clearParams.gravity = Gravity.CENTER_VERTICAL;
		clearButton.setLayoutParams(clearParams);
		// Hidden at first because the field starts empty; InputTextWatcher toggles it from then
		// on.
		clearButton.setVisibility(View.GONE);
		clearListener = new ClearClickListener();
		clearButton.setOnClickListener(clearListener);
		addView(clearButton);
	}

	public JallaTixBaiduBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		// Attribute-based construction draws the bar like an edit box instead of the plain white
		// of the code-only constructor.
		setBackgroundResource(android.R.drawable.edit_text);
		searchButton = new ImageButton(context);
		try {
			searchButton.setScaleType(ScaleType.CENTER_INSIDE);
			InputStream icon = context.getAssets().open("jallatix/baidu.png");
			searchButton.setBackgroundDrawable(Drawable.createFromStream(icon, null));
			icon.close();
		} catch (IOException e) {
			searchButton.setBackgroundDrawable(null);
			searchButton.setImageResource(android.R.drawable.ic_search_category_default);
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		searchButton.setLayoutParams(params);
		addView(searchButton);
		searchInput = new EditText(context);
		// Unlike the code-only constructor, the field fills the bar's height as well as the spare
		// width.
		LayoutParams inputParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		searchInput.setBackgroundDrawable(null);
		searchInput.setLayoutParams(inputParams);
		searchInput.setSingleLine(true);
		searchInput.setHint("百度一下");
		addView(searchInput);
		inputWatcher = new InputTextWatcher();
		searchInput.addTextChangedListener(inputWatcher);
		keyListener = new SearchKeyListener();
		searchInput.setOnKeyListener(keyListener);
		clearButton = new ImageButton(context);
		try {
			clearButton.setScaleType(ScaleType.CENTER_INSIDE);
			InputStream icon = context.getAssets().open("jallatix/clear.png");
			clearButton.setBackgroundDrawable(Drawable.createFromStream(icon, null));
			icon.close();
		} catch (IOException e) {
			clearButton.setBackgroundDrawable(null);
			clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clearParams.gravity = Gravity.CENTER_VERTICAL;
		clearButton.setLayoutParams(clearParams);
		clearButton.setVisibility(View.GONE);
		clearListener = new ClearClickListener();
		clearButton.setOnClickListener(clearListener);
		addView(clearButton);
	}
	
	final class ClearClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Clearing the text fires afterTextChanged, which then hides this button.
			searchInput.setText("");
		}

	}
	
	final class SearchKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the Enter key's release starts a search and is consumed; the key-down event and
			// all other keys return false and go on to the field's normal handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					onStartBaiduSearch();
					return true;
				}
			}
			return false;
		}

	}
	
	final class InputTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so the clear button's visibility always follows whether the
			// field is empty.
			if (searchInput.length() == 0) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

	}
	
	/**
	 * Sends whatever text is in the field, including an empty string, as the "keyword" extra
	 * alongside type "baidu".
	 */
	protected final void onStartBaiduSearch() {
		String search = searchInput.getText().toString();
		Intent baiduIntent = new Intent(context, JallaTixActivity.class);
		baiduIntent.putExtra("type", "baidu");
		baiduIntent.putExtra("keyword", search);
		context.startActivity(baiduIntent);
		return;
	}
	
}
