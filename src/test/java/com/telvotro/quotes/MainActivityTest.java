package com.telvotro.quotes;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The _ids of the saved shuffled order, as the helper stores them. */
	private static String[] savedOrder() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(DatabaseHelper.PREF_NAME, Context.MODE_PRIVATE)
				.getString("sortOrderPref2", null).split(",");
	}

	/** The bundled database's row for an _id, in the helper's form. */
	private static String quote(final String id) {
		return "Quote number " + id + "\n\n\n~ Author " + id;
	}

	private static String shown(final ActivityController<MainActivity> controller) {
		return ((TextView) controller.get().findViewById(R.id.text1)).getText().toString();
	}

	@Test
	public void firstStartCopiesTheDatabaseAndSecondStartFindsIt() {
		final ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(3776, savedOrder().length);
		assertEquals(quote(savedOrder()[0]), shown(first));
		first.pause().stop().destroy();

		final ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(quote(savedOrder()[0]), shown(second));
	}
}
