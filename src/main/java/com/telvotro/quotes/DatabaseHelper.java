/*
 * Serves quotes from a prebuilt read-only SQLite file copied out of the app assets, either
 * stepping through all rows in a shuffled order or through a user-kept favorites list. The
 * constructor restores the shuffled order, the position and the favorites from shared preferences,
 * and onStop writes them back. createDataBase must run before any quote is read so the file exists
 * at DB_PATH. Every quote read opens the database, queries one row and closes it again. Favorites
 * live in both a set and a list, and the two must change together.
 */
package com.telvotro.quotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	static final String PREF_NAME = "MyPreferences";
	private static final String FAVORITES_PREF_NAME = "favoritesPref2";
	private static final String CURRENT_INDEX_PREF_NAME = "currentIndexPref2";
	private static final String SORT_ORDER_PREF_NAME = "sortOrderPref2";
	private static final String DELIMITER = ",";

	private static final String DB_NAME = "mydb2";

	private SQLiteDatabase myDatabase;

	private final Context myContext;

	/**
	 * favorites answers membership checks and favoritesList gives indexed access through
	 * favoritesIndex; both hold the same row ids as strings.
	 */
	private final LinkedHashSet<String> favorites = new LinkedHashSet<String>();
	private final ArrayList<String> favoritesList = new ArrayList<String>();
	/**
	 * Set only when a favorite is removed in FAVORITES mode; navigation uses it to undo the list
	 * shift, and addCurrentToFavorites uses it to put the row back.
	 */
	private String removedFavoriteRow = null;
	private int favoritesIndex;

	/**
	 * Row ids run from 0 to NUM_RECORDS-1, and dbIndex wraps inside that range.
	 */
	private static final int NUM_RECORDS = 3776;
	private final String[] randomOrder;
	private Mode mode = Mode.ALL;

	private int dbIndex;

	private final String DB_PATH;
	
	public DatabaseHelper(Context context) {

		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		this.dbIndex = (int)settings.getLong(CURRENT_INDEX_PREF_NAME, 0);
		favoritesIndex = 0;

		// get the sort order
		String randomOrderString = settings.getString(SORT_ORDER_PREF_NAME, null);
		// On first run the shuffled ids are stored with a trailing comma, e.g. "5,2,0,"; split
		// later drops the trailing empty piece and gives ["5","2","0"].
		if (randomOrderString == null) {
			randomOrder = generateRandomOrder();
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < randomOrder.length; i++) {
				sb.append(randomOrder[i]).append(DELIMITER);
			}
			randomOrderString = sb.toString();
			final SharedPreferences.Editor editor = settings.edit();
			editor.putString(SORT_ORDER_PREF_NAME, randomOrderString);
			editor.commit();
		}
		else {
			randomOrder = randomOrderString.split(DELIMITER);
		}

		final String savedFavoritesString = settings.getString(FAVORITES_PREF_NAME, null);
		// Splitting "" would give one empty id, so an empty saved string is skipped.
		if (savedFavoritesString != null && !"".equals(savedFavoritesString)) {
			final String[] savedFavoritesArray = savedFavoritesString.split(DELIMITER);
			final List<String> savedFavoritesList = Arrays.asList(savedFavoritesArray);
			favorites.addAll(savedFavoritesList);
			this.favoritesList.addAll(savedFavoritesList);
		}

	}

	public void createDataBase() throws IOException {

		boolean dbExist = checkDatabase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are going to be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			try {

				copyDatabase();

			} catch (IOException e) {

				// A failed copy surfaces as an Error rather than as the declared IOException.
				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Tests for the file by trying to open it read-only; a SQLiteException is read as "not there
	 * yet".
	 */
	private boolean checkDatabase() {

		SQLiteDatabase checkDB = null;

		try {
			final String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (final SQLiteException e) {
			// database doesn't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDatabase() throws IOException {
		// Open your local db as the input stream
		final InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		final File f = new File(DB_PATH);
		if (!f.exists()) {
			f.mkdir();
		}
		final String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		final OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		final byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String getNextQuote() {
		// After a removal the list has shifted left, so favoritesIndex already points at the next
		// item; stepping back first makes the increment below land on it. Example: [4,9,7] at
		// index 1, 9 removed, giving [4,7]; index 1 becomes 0 and then 1 again, which shows 7.
		if (removedFavoriteRow != null) {
			removedFavoriteRow = null;
			if (!favorites.isEmpty()) {
				favoritesIndex--;
			}
			else if (mode == Mode.ALL) {
				dbIndex--;
			}
		}
		if (mode == Mode.ALL) {
			dbIndex++;
			if (dbIndex == NUM_RECORDS) {
				dbIndex = 0;
			}
		}
		else {
			favoritesIndex++;
			// Using >= also resets an index left past the end after the list shrank.
			if (favoritesIndex >= favorites.size()) {
				favoritesIndex = 0;
			}
		}
		return getQuote();
	}

	public String getPrevQuote() {
		// Going back needs no compensation: with [4,7] at index 1 after a removal, the decrement
		// lands on 4 as expected.
		if (removedFavoriteRow != null) {
			removedFavoriteRow = null;
		}
		if (mode == Mode.ALL) {
			dbIndex--;
			if (dbIndex < 0) {
				dbIndex = NUM_RECORDS -1;
			}
		}
		else {
			favoritesIndex--;
			if (favoritesIndex < 0) {
				favoritesIndex = favorites.size() -1;
			}
		}
		return getQuote();
	}

	public String getQuote() {

		openDatabase();
		// Ids are kept as strings and parsed back to the integer _id here.
		final int rowId = Integer.valueOf(getCurrentRow());
		final Cursor cursor = myDatabase.rawQuery("Select * from android_data where _id =  " + rowId, null);
		final int quoteIndex = cursor.getColumnIndex("Quote");
		final int authorIndex = cursor.getColumnIndex("Author");
		// Assumes the id matches exactly one row.
		cursor.moveToFirst();
		final String quote = cursor.getString(quoteIndex);
		final String author = cursor.getString(authorIndex);
		cursor.close();
		myDatabase.close();

		// The quote and author are joined with three line breaks and a tilde.
		return quote + "\n\n\n~ " + author;
	}

	public String getCurrentQuote() {
		return getQuote();
	}

	/**
	 * favoritesIndex is not saved, so favorites mode starts at its first item again. Favorites are
	 * written in the set's insertion order, which becomes the list order on the next start.
	 */
	void onStop() {

        final SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putLong(CURRENT_INDEX_PREF_NAME, dbIndex);

        final StringBuilder sb = new StringBuilder();
        for (final String favorite : favorites) {
            sb.append(favorite).append(DELIMITER);
        }

		editor.putString(FAVORITES_PREF_NAME, sb.toString());
		editor.commit();
		close();

	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Replaces myDatabase on each call; getQuote closes it after its query.
	 */
	public void openDatabase() throws SQLException {

		// Open the database
		final String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
	private String[] generateRandomOrder() {
		final List<String> randomOrder = new ArrayList<String>();
		// Produces the ids "0" to "3775" in shuffled order.
		for (int i = 0; i < NUM_RECORDS; i++) {
			randomOrder.add(String.valueOf(i));
		}
		Collections.shuffle(randomOrder);
		return randomOrder.toArray(new String[] {});
	}

	private String getCurrentRow() {
		// In FAVORITES mode this reads favoritesIndex, so the favorites list must not be empty
		// when it is called.
		return mode == Mode.ALL ? randomOrder[dbIndex] : favoritesList.get(favoritesIndex);
	}

	/**
	 * Re-adding restores the row remembered by removeCurrentFromFavorites, because getCurrentRow
	 * may now point at a different row. It goes back at favoritesIndex, where it was.
	 */
	public void addCurrentToFavorites() {
		// Without a remembered row, the current row is appended to the end of both collections.
		if (!isCurrentFavorite()) {
			if (removedFavoriteRow != null) {
				favorites.add(removedFavoriteRow);
				favoritesList.add(favoritesIndex, removedFavoriteRow);
				removedFavoriteRow = null;
			}
			else {
				favorites.add(getCurrentRow());
				favoritesList.add(getCurrentRow());
			}
		}
	}

	public void removeCurrentFromFavorites() {
		final String currentRow = getCurrentRow();
		// The row is remembered only in FAVORITES mode, because only there does removal shift what
		// getCurrentRow returns.
		if (mode == Mode.FAVORITES) {
			removedFavoriteRow = currentRow;
		}
		favorites.remove(getCurrentRow());
		// remove(Object) takes the first equal string, matching the single copy kept in the set.
		this.favoritesList.remove(getCurrentRow());
		if (favorites.isEmpty()) {
			favoritesIndex = 0;
		}
	}

	public boolean hasFavorites() {
		return !favorites.isEmpty();
	}

	public boolean isCurrentFavorite() {
		// While a removed row is remembered, the current position already shows the next favorite,
		// so the view must report "not a favorite".
		return removedFavoriteRow != null ? false : favorites.contains(getCurrentRow());
	}

	public Mode getMode() {
		return this.mode;
	}

	/**
	 * Switching modes keeps both indexes as they were.
	 */
	public void showFavorites() {
		this.mode = Mode.FAVORITES;
	}

	public void showAll() {
		this.mode = Mode.ALL;
	}

	public enum Mode {
		FAVORITES,
		ALL
	}

}
