package com.privaro.callrecorder2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rallenor.calreco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	@Test
	public void showsTheNameAndReturnsTheTypedOneOnDone() {
		// The name passed under EditActivity.NAME must prefill edtName.
		Intent intent = new Intent(Recordings.context(), EditActivity.class).putExtra(EditActivity.NAME, "Bob");
		EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		EditText edtName = (EditText) activity.findViewById(R.id.edtName);
		assertEquals("Bob", edtName.getText().toString());

		edtName.setText("Alice");
		// Done must return RESULT_OK with the typed name under the same extra key, and then
		// finish.
		activity.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Alice", shadowOf(activity).getResultIntent().getStringExtra(EditActivity.NAME));
		assertTrue(activity.isFinishing());
	}
}
