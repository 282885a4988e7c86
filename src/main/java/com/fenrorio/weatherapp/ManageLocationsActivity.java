/*
 * Shows the saved cities in a list and lets the user find new ones through the search view. Each
 * text change starts a suggestion task and cancels the one before it; the names it parses go into
 * a cursor adapter on the search box. Picking a suggestion checks for a duplicate, then calls
 * retrieveDetails, and updateUi later reloads the list. Submitting the query runs a full search
 * and passes the parsed SearchResult to SearchFragmentActivity. The fields searchURL,
 * autoSearchResponse and arrayString are written by background work; arrayString is read later on
 * the UI thread.
 */
package com.fenrorio.weatherapp;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravevia.City;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.teltavex.ArrayAdapterFactory;
import com.teltavex.HttpConnectionClassHelper;
import com.teltavex.HttpConnectionTask;
import com.models.SearchResult;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageLocationsActivity extends BaseAcitivity implements View.OnClickListener {

	/**
	 * Rows from databaseHelper.getCities(); it is reloaded from the database in onResume,
	 * refreshManageCity and updateUi.
	 */
	private ArrayList<City> arrayList;
	private ProgressDialog mProgressDialog;
	private ListView listView;
	private SettingListAdapter adapter;
	private SearchView searchView;
	private SearchView.SearchAutoComplete searchAutoComplete;
	private SimpleCursorAdapter suggestionCursorAdapter;
	/**
	 * Holds the latest suggestion task so the next keystroke can cancel it before starting
	 * another.
	 */
	private AutoCompleteAsyncTask _autoCompleteAsyncTask;
	/**
	 * Raw suggestion JSON, which the task returns so the item click can parse it again with Gson
	 * to get the chosen city.
	 */
	private String autoSearchResponse;
	/**
	 * Suggestion names in the order of the RESULTS array; a click position indexes this same
	 * order.
	 */
	private String[] arrayString;
	private String searchURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		searchView = (SearchView) findViewById(R.id.searchview_actionbar);
		searchAutoComplete = (SearchView.SearchAutoComplete) searchView
				.findViewById(R.id.search_src_text);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView
				.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Submit runs the full search, while text changes only fetch suggestions.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchLocation(query.trim());
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returns true only for empty text; for non-empty text it returns false after
				// starting a suggestion fetch.
				boolean autoSearch = true;
				if (!TextUtils.isEmpty(newText)) {
					if (_autoCompleteAsyncTask != null) {
						_autoCompleteAsyncTask.cancel(true);
					}
					_autoCompleteAsyncTask = new AutoCompleteAsyncTask();

					_autoCompleteAsyncTask.execute(newText);

					autoSearch = false;

				}
				return autoSearch;
			}
		});

		// The add-location view is hidden while the search view is open and shown again when it
		// closes.
		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.addLocation).setVisibility(View.INVISIBLE);
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				findViewById(R.id.addLocation).setVisibility(View.VISIBLE);
				return false;
			}
		});

		arrayList = (ArrayList<City>) databaseHelper.getCities();
		// The adapter is not built here; onResume creates it, so refreshManageCity needs onResume
		// to have run first.
		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * Reloads the saved cities from the database into the list adapter.
	 */
	void refreshManageCity(City city) {
		// Swaps fresh rows into the existing adapter instead of building a new one; the argument
		// is not read.
		arrayList = (ArrayList<City>) databaseHelper.getCities();
		adapter.setArrayList(arrayList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Manage Locations");
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.black_alfa_40));
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
		// Builds a new adapter on every resume, so the list also shows cities added on other
		// screens.
		arrayList = (ArrayList<City>) databaseHelper.getCities();
		adapter = new SettingListAdapter(ManageLocationsActivity.this, arrayList);
		listView.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * Blocking search for a submitted query, for example "New York" becomes the query "New+York".
	 * The dialog cannot be cancelled and is dismissed at the end of completedInBackground on both
	 * paths.
	 */
	private void searchLocation(String query) {
		mProgressDialog = ProgressDialog.show(ManageLocationsActivity.this, "",
				"Searching....", true, false);
		searchURL = "http://autocomplete.wunderground.com/aq?query="
				+ query.trim().replace(" ", "+");
		HttpConnectionTask httpConnectionTask = new HttpConnectionTask(
				new HttpConnectionTask.BackgroudnTaskListener() {
					@Override
					public void toDoInBackground(String[] params) {
						HttpConnectionClassHelper httpConnectionClassHelper = new HttpConnectionClassHelper(searchURL);
						// Stores the reply in response, which completedInBackground parses after
						// the background step ends.
						response = httpConnectionClassHelper.run();
					}

					@Override
					public void completedInBackground() {
						try {
							Gson gson = new GsonBuilder()
									.excludeFieldsWithModifiers(Modifier.STATIC,
											Modifier.PROTECTED)
									.registerTypeAdapterFactory(
											new ArrayAdapterFactory()).create();
							// A null or non-JSON reply or a missing result list throws, which the
							// catch below reports as a connection problem.
							SearchResult searchResult = gson.fromJson(response,
									SearchResult.class);
							ArrayList<SearchResult.SearchCity> searchList = searchResult
									.getSearchList();
							if (searchList.size() == 0) {
								Toast.makeText(
										getApplicationContext(),
										"No result found. Search another location.",
										Toast.LENGTH_LONG).show();
							} else {
								// Before the next screen opens, the search view is reset to its
								// closed state and the keyboard is hidden.
								findViewById(R.id.addLocation).setVisibility(View.VISIBLE);
								searchAutoComplete.setText("");
								searchView.onActionViewCollapsed();
								InputMethodManager imm = (InputMethodManager) getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										searchView.getWindowToken(), 0);
								Intent intent = new Intent(getApplicationContext(),
										SearchFragmentActivity.class);
								intent.putExtra("search", "Search Location");
								// The whole parsed result is passed on so the next screen can show
								// the matches without searching again.
								intent.putExtra("SEARCH_LIST", searchResult);
								intent.putExtra(
										"IS_MANAGE_LOCATION_SCREEN", true);
								startActivity(intent);
								overridePendingTransition(android.R.anim.fade_in,
										android.R.anim.fade_out);
							}
						} catch (NullPointerException | JsonSyntaxException e) {
							Toast.makeText(getApplicationContext(),
									"Check your internet connection.",
									Toast.LENGTH_LONG).show();
						}
						// Runs after both the toast and the navigation branch, so the dialog never
						// stays on screen after a reply.
						mProgressDialog.dismiss();
					}
				});
		httpConnectionTask.execute(searchURL);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.clickView:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return true;
	}

	public class AutoCompleteAsyncTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... key) {
			String newText = key[0];
			// Spaces become '+', for example "San Jose" becomes "San+Jose". This overwrites
			// searchURL, which searchLocation also uses.
			newText = newText.trim().replace(" ", "+");
			searchURL = "http://autocomplete.wunderground.com/aq?query="
					+ newText.trim();
			HttpConnectionClassHelper httpConnectionClassHelper = new HttpConnectionClassHelper(searchURL);
			autoSearchResponse = httpConnectionClassHelper.run();
			JSONArray jArray = null;
			try {
				jArray = new JSONObject(autoSearchResponse)
						.getJSONArray("RESULTS");

				// A fresh array is sized to the results; if parsing fails, it is left empty.
				arrayString = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject object = jArray.getJSONObject(i);
					arrayString[i] = object.getString("name");
				}

			} catch (JSONException e) {
				arrayString = new String[0];
				e.printStackTrace();
			}
			// The names go through the arrayString field; the reply is returned so that a click
			// on these rows parses it, not a later task's.
			return autoSearchResponse;
		}

		@Override
		protected void onPostExecute(final String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// SimpleCursorAdapter needs a "_id" column, so each row gets its index as its
					// id next to the name.
					String[] columnNames = {"_id", "text"};
					MatrixCursor matrixCursor = new MatrixCursor(columnNames);
					String temp[] = new String[2];
					int id = 0;
					if (arrayString != null) {
						for (String item : arrayString) {
							temp[0] = Integer.toString(id);
							// id equals the loop index, so item and arrayString[id] hold the same
							// name.
							temp[1] = arrayString[id];
							matrixCursor.addRow(temp);
							id++;
						}
						String[] from = {"text"};
						int[] to = {R.id.autoSearchText};
						suggestionCursorAdapter = new SimpleCursorAdapter(
								ManageLocationsActivity.this,
								R.layout.item_search_auto_complete, matrixCursor,
								from, to,
								CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
						searchAutoComplete.setAdapter(suggestionCursorAdapter);
						searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The Gson setup matches the one in searchLocation, so both paths
								// read SearchResult the same way.
								Gson gson = new GsonBuilder()
										.excludeFieldsWithModifiers(Modifier.STATIC,
												Modifier.PROTECTED)
										.registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
								SearchResult searchResult = gson.fromJson(result, SearchResult.class);
								ArrayList<SearchResult.SearchCity> searchList = searchResult.getSearchList();
								// Position works as an index because the suggestion rows follow
								// the same RESULTS order that Gson reads here.
								if (databaseHelper.ifAlreadyExist(searchList.get(position).getlValues(), searchList.get(position).getName())) {
									Toast.makeText(
											getApplicationContext(),
											"Already in your list.",
											Toast.LENGTH_SHORT).show();
								} else {
									searchAutoComplete.setText("");
									searchView.onActionViewCollapsed();
									findViewById(R.id.addLocation).setVisibility(View.VISIBLE);
									retrieveDetails(searchList.get(position).getlValues(), searchList.get(position).getName());
									// This dialog stays open until updateUi dismisses it.
									mProgressDialog = ProgressDialog.show(ManageLocationsActivity.this,
											"", "Searching....", true, false);
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											searchView.getWindowToken(), 0);
								}
							}
						});
						// The same adapter is set on both the text box and the suggestions view,
						// so both show these rows.
						searchView.setSuggestionsAdapter(suggestionCursorAdapter);
						suggestionCursorAdapter.notifyDataSetChanged();
					}
				}
			});
			super.onPostExecute(result);
		}
	}

	@Override
	public void updateUi(String urlTag) {
		super.updateUi(urlTag);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		arrayList = (ArrayList<City>) databaseHelper.getCities();
		adapter = new SettingListAdapter(this, arrayList);
		listView.setAdapter(adapter);
	}
}
