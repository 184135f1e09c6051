package com.privaro.callrecorder2015;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.rallenor.calreco.R;

public class EditActivity extends Activity {

	public static final String NAME = "Name";

	private EditText edtName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.edit);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the edited text back as the NAME extra with RESULT_OK.
				String name = edtName.getText().toString();
				Intent intent2 = new Intent();
				intent2.putExtra(NAME, name);
				setResult(RESULT_OK, intent2);
				finish();
			}
		});

		// edtName is assigned after the listener is set, which works because the listener reads it
		// only when clicked.
		edtName = (EditText) findViewById(R.id.edtName);

		// Callers must supply the NAME extra; an empty string leaves the field blank.
		String name = getIntent().getStringExtra(NAME);

		if (!name.equals("")) {
			edtName.setText(name);
		}

	}

}
