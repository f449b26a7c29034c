/*
 * Robolectric tests that drive MainActivity only through clicks on its buttons and check the
 * result by the shown text and by the drawables behind the star and mode buttons. Before each test
 * a fresh activity is set up and the saved quote order is read back, so every check names a
 * position in that order rather than a row id. Restarts go through the full stop path, so what the
 * helper saves on stop is what the next activity sees.
 */
package com.telvotro.quotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives MainActivity through its buttons, over the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private String[] order;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Read after setup, when the preference is expected to hold the comma-separated order;
		// each test gets a fresh activity and a fresh read.
		order = RuntimeEnvironment.getApplication()
				.getSharedPreferences(DatabaseHelper.PREF_NAME, Context.MODE_PRIVATE)
				.getString("sortOrderPref2", null).split(",");
	}

	private void restart() {
		// Going through stop runs the activity's onStop, which calls the helper's onStop before
		// the new activity is built.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	private void press(final int id) {
		controller.get().findViewById(id).performClick();
	}

	/** Checks the shown quote, the row at a position of the saved order, and the star's state. */
	private void assertShown(final int position, final int star) {
		final String id = order[position];
		final MainActivity activity = controller.get();
		// The bundled rows are expected to pair "Quote number N" with "Author N", so the id alone
		// fixes the expected text.
		assertEquals("Quote number " + id + "\n\n\n~ Author " + id,
				((TextView) activity.findViewById(R.id.text1)).getText().toString());
		// Compares the resource id the background was created from, which is how star_on and
		// star_off are told apart.
		assertEquals(star, shadowOf(activity.findViewById(R.id.favButton1).getBackground()).getCreatedFromResId());
	}

	private void assertMode(final int background) {
		assertEquals(background,
				shadowOf(controller.get().findViewById(R.id.modeButton1).getBackground()).getCreatedFromResId());
	}

	/** Stars the quotes at positions 0, 1 and 2, then shows the favorites: the one at 1 shows. */
	private void showThreeFavorites() {
		press(R.id.favButton1);
		press(R.id.nextButton1);
		press(R.id.favButton1);
		press(R.id.nextButton1);
		press(R.id.favButton1);
		press(R.id.modeButton1);
		assertShown(1, R.drawable.star_on);
		assertMode(R.drawable.all);
	}

	@Test
	public void firstStartCopiesTheDatabaseAndSecondStartFindsIt() {
		// With 3776 entries, positions run from 0 to 3775, the bound the wrap test relies on.
		assertEquals(3776, order.length);
		assertShown(0, R.drawable.star_off);
		restart();
		assertShown(0, R.drawable.star_off);
	}

	@Test
	public void nextAndPrevWalkTheSavedOrder() {
		press(R.id.nextButton1);
		assertShown(1, R.drawable.star_off);
		press(R.id.prevButton1);
		assertShown(0, R.drawable.star_off);
	}

	@Test
	public void prevAndNextWrapAtEitherEnd() {
		press(R.id.prevButton1);
		assertShown(3775, R.drawable.star_off);
		press(R.id.nextButton1);
		assertShown(0, R.drawable.star_off);
	}

	@Test
	public void aNewStartGoesOnWhereTheLastStopped() {
		press(R.id.nextButton1);
		press(R.id.nextButton1);
		press(R.id.favButton1);
		restart();
		assertShown(2, R.drawable.star_on);
		press(R.id.nextButton1);
		assertShown(3, R.drawable.star_off);
	}

	@Test
	public void theStarAddsAndRemovesTheShownQuote() {
		press(R.id.favButton1);
		assertShown(0, R.drawable.star_on);
		press(R.id.favButton1);
		assertShown(0, R.drawable.star_off);
	}

	@Test
	public void theModeButtonWithoutFavoritesChangesNothing() {
		press(R.id.nextButton1);
		press(R.id.modeButton1);
		assertShown(1, R.drawable.star_off);
		assertMode(R.drawable.fav);
	}

	@Test
	public void favoritesModeWalksOnlyTheFavoritesAndKeepsARemovedOneShown() {
		// Favorites sit at positions 0, 1 and 2, with 1 shown. Next goes to 2, wraps to 0, Prev
		// goes back to 2, then to 1. Unstarring 1 keeps it shown with its star off, and after that
		// Next cycles only 2 and 0.
		showThreeFavorites();
		press(R.id.nextButton1);
		assertShown(2, R.drawable.star_on);
		press(R.id.nextButton1);
		assertShown(0, R.drawable.star_on);
		press(R.id.prevButton1);
		assertShown(2, R.drawable.star_on);
		press(R.id.prevButton1);
		press(R.id.favButton1);
		assertShown(1, R.drawable.star_off);
		press(R.id.nextButton1);
		assertShown(2, R.drawable.star_on);
		press(R.id.nextButton1);
		assertShown(0, R.drawable.star_on);
		press(R.id.nextButton1);
		assertShown(2, R.drawable.star_on);
	}

	@Test
	public void unstarStarUnstarInFavoritesModeRemovesOnlyTheShownQuote() {
		showThreeFavorites();
		press(R.id.favButton1);
		press(R.id.favButton1);
		assertShown(1, R.drawable.star_on);
		press(R.id.favButton1);
		assertShown(1, R.drawable.star_off);
		press(R.id.nextButton1);
		assertShown(2, R.drawable.star_on);
		press(R.id.nextButton1);
		assertShown(0, R.drawable.star_on);
	}

	@Test
	public void unstarringInAllModeLeavesTheFavoritesModeUsable() {
		// Next shows 2, and leaving favorites shows 3, one step past where all-quotes browsing was
		// at 2. Prev returns to 2 and unstars it, so the favorites now open on 0.
		showThreeFavorites();
		press(R.id.nextButton1);
		press(R.id.modeButton1);
		assertShown(3, R.drawable.star_off);
		assertMode(R.drawable.fav);
		press(R.id.prevButton1);
		press(R.id.favButton1);
		press(R.id.modeButton1);
		assertShown(0, R.drawable.star_on);
	}

	@Test
	public void removingTheLastFavoriteThenNextReturnsToAllQuotes() {
		// With its only favorite unstarred in favorites mode, the first Next falls back to all
		// quotes and shows position 1 again. The second Next moves on to 2.
		press(R.id.nextButton1);
		press(R.id.favButton1);
		press(R.id.modeButton1);
		assertShown(1, R.drawable.star_on);
		press(R.id.favButton1);
		assertShown(1, R.drawable.star_off);
		press(R.id.nextButton1);
		assertShown(1, R.drawable.star_off);
		assertMode(R.drawable.fav);
		press(R.id.nextButton1);
		assertShown(2, R.drawable.star_off);
	}
}
