package com.telvotro.quotes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class MainActivity extends Activity {

	private DatabaseHelper myDbHelper;

	private TextView quoteText;
	private Button favButton;
	private Button modeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (final IOException e) {
			// Without the copied database no quote can be shown, so startup stops here.
			throw new Error("Unable to create database");
		}

		quoteText = findViewById(R.id.text1);
		favButton = findViewById(R.id.favButton1);
		modeButton = findViewById(R.id.modeButton1);

		findViewById(R.id.prevButton1).setOnClickListener(v -> {
			// The check runs before the step, so an emptied favorites list is left and the step
			// moves through all quotes.
			leaveEmptyFavorites();
			showQuote(myDbHelper.getPrevQuote());
		});
		findViewById(R.id.nextButton1).setOnClickListener(v -> {
			leaveEmptyFavorites();
			showQuote(myDbHelper.getNextQuote());
		});
		favButton.setOnClickListener(v -> {
			if (myDbHelper.isCurrentFavorite()) {
				myDbHelper.removeCurrentFromFavorites();
			}
			else {
				myDbHelper.addCurrentToFavorites();
			}
			// The quote text stays as it is; only the star changes.
			updateButtons();
		});
		// getNextQuote, not getCurrentQuote: after a removal in FAVORITES mode only the helper's
		// step brings favoritesIndex back into the list.
		modeButton.setOnClickListener(v -> {
			if (myDbHelper.getMode() == DatabaseHelper.Mode.FAVORITES) {
				myDbHelper.showAll();
				showQuote(myDbHelper.getNextQuote());
			}
			else if (myDbHelper.hasFavorites()) {
				myDbHelper.showFavorites();
				showQuote(myDbHelper.getNextQuote());
			}
		});

		// The helper's current quote, so a new start shows where the last one stopped.
		showQuote(myDbHelper.getCurrentQuote());
	}

	@Override
	protected void onStop() {
		super.onStop();
		myDbHelper.onStop();
	}

	/**
	 * Once the last favorite is removed in FAVORITES mode, Prev and Next go back to all quotes, where
	 * the helper comes back to the position that all-quotes browsing left.
	 */
	private void leaveEmptyFavorites() {
		if (myDbHelper.getMode() == DatabaseHelper.Mode.FAVORITES && !myDbHelper.hasFavorites()) {
			myDbHelper.showAll();
		}
	}

	private void showQuote(final String quote) {
		quoteText.setText(quote);
		updateButtons();
	}

	private void updateButtons() {
		favButton.setBackgroundResource(myDbHelper.isCurrentFavorite() ? R.drawable.star_on : R.drawable.star_off);
		modeButton.setBackgroundResource(myDbHelper.getMode() == DatabaseHelper.Mode.ALL ? R.drawable.fav : R.drawable.all);
	}
}
