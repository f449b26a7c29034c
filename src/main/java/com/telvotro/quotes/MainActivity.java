package com.telvotro.quotes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;

public class MainActivity extends Activity {

	private DatabaseHelper myDbHelper;

	private TextView quoteText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (final IOException e) {
			throw new Error("Unable to create database");
		}

		quoteText = (TextView) findViewById(R.id.text1);
		showQuote(myDbHelper.getCurrentQuote());
	}

	@Override
	protected void onStop() {
		super.onStop();
		myDbHelper.onStop();
	}

	private void showQuote(final String quote) {
		quoteText.setText(quote);
	}
}
