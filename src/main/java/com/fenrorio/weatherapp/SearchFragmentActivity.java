/*
 * Shows a list of city search results and forwards a tapped city to the base activity. It also
 * decides where the user goes once a city's details are loaded. onCreate picks one of three states
 * from its launch extras and the stored cities. The result list may arrive in the intent, or it
 * may be fetched by an HTTP task and parsed with Gson. The updateUi and refreshFlip callbacks from
 * the base class drive the progress dialog and the exit navigation.
 */
package com.fenrorio.weatherapp;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.teltavex.ArrayAdapterFactory;
import com.teltavex.HttpConnectionClassHelper;
import com.teltavex.HttpConnectionTask;
import com.models.SearchResult;

import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SearchFragmentActivity extends BaseAcitivity implements View.OnClickListener{
	ArrayList<String> mArrayList;
	StringBuilder responseBuilder;
	ListView mListView;
	HttpURLConnection httpURLConnection;
	ProgressDialog mProgressDialog;
	ArrayList<SearchResult.SearchCity> searchList;
	SearchListAdapter searchListAdapter;
	String text;
	/**
	 * Set from the launch extras and read in updateUi; true means only this screen is closed after
	 * a city loads, instead of restarting MainActivity.
	 */
	private boolean IS_MANAGE_LOCATION_SCREEN=false;
	String searchURL = "";
	String response = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		TextView titleTextView=(TextView) findViewById(R.id.titleText);
		// With extras, a SearchResult is shown as passed. With none and no stored cities, this is
		// the first-run screen, so back is disabled. Otherwise MainActivity is started in this
		// screen's place.
		if(getIntent().getExtras()!=null){
		titleTextView.setText(getIntent().getExtras().getString("search"));
		findViewById(R.id.clickView).setOnClickListener(this);
		SearchResult searchResult = (SearchResult) getIntent().getExtras().getSerializable("SEARCH_LIST");
		initUi();
		// The search button of the main screen gives no list: the user types one in.
		if (searchResult != null) {
		// This local list shadows the searchList field, which therefore stays unset here and is
		// only assigned by searchLocation's completion step.
		ArrayList<SearchResult.SearchCity> searchList = searchResult.getSearchList();
		searchListAdapter=new SearchListAdapter(SearchFragmentActivity.this, searchList);
		mListView.setAdapter(searchListAdapter);
		searchListAdapter.notifyDataSetChanged();
		}
		IS_MANAGE_LOCATION_SCREEN = getIntent().getExtras().getBoolean("IS_MANAGE_LOCATION_SCREEN",false);
		}
		else if(databaseHelper.getCities().size()==0){
			findViewById(R.id.clickView).setClickable(false);
			findViewById(R.id.backarrow).setVisibility(View.GONE);
			initUi();
		}
		else{
			Intent mainIntent = new Intent(SearchFragmentActivity.this, MainActivity.class);
			startActivity(mainIntent);
			finish();
		}
		
	}
	
	@Override
	protected void onResume() {
		ActionBar mActionBar=getSupportActionBar();
		mActionBar.setTitle("Search");
		mActionBar.setDisplayShowCustomEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	    ColorDrawable colorDrawable=new ColorDrawable(getResources().getColor(R.color.black_alfa_40));
	    mActionBar.setBackgroundDrawable(colorDrawable);
	    // Turning off the drawer indicator lets the home button act as up, which
	    // onOptionsItemSelected routes to onBackPressed.
	    actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
		super.onResume();
	}
	
	
	
	private void initUi() {
		mListView= (ListView) findViewById(R.id.listView);
		mArrayList=new ArrayList<String>();
		((TextView) findViewById(R.id.searchEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				text = v.getText().toString().trim().replace(" ", "+");
				searchLocation();
				return true;
			}
		});
	}
	/**
	 * The search text is appended to the query URL as is. searchURL and response are fields
	 * because the background step and the completion step run as separate callbacks and share data
	 * through them.
	 */
	private void searchLocation() {
		
		mProgressDialog =  ProgressDialog.show(SearchFragmentActivity.this, "","Searching city", true, false);
		
		searchURL="http://autocomplete.wunderground.com/aq?query="+text;
		HttpConnectionTask httpConnectionTask = new HttpConnectionTask(new HttpConnectionTask.BackgroudnTaskListener() {
			
			@Override
			public void toDoInBackground(String[] url) {
				HttpConnectionClassHelper httpConnectionClassHelper = new HttpConnectionClassHelper(searchURL);
				response=httpConnectionClassHelper.run();		
				
			}
			
			@Override
			public void completedInBackground() {
				// Static and protected fields are excluded from parsing, and ArrayAdapterFactory
				// is registered for the array fields. A missing or non-JSON reply is told as a
				// connection problem, as the other searches tell it.
				Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC,Modifier.PROTECTED).
						registerTypeAdapterFactory(new ArrayAdapterFactory()).create();	
				try {
					SearchResult result=gson.fromJson(response, SearchResult.class);
					searchList = result.getSearchList();
				} catch (NullPointerException | JsonSyntaxException e) {
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Check your internet connection.", Toast.LENGTH_LONG).show();
					return;
				}
				mProgressDialog.dismiss();
				searchListAdapter =new SearchListAdapter(SearchFragmentActivity.this, searchList);
				mListView.setAdapter(searchListAdapter);
				searchListAdapter.notifyDataSetChanged();
			}
		});
		httpConnectionTask.execute(searchURL);
	}

	@Override
	public void refreshFlip(boolean isReload) {
		if (isReload) {
			mProgressDialog = ProgressDialog.show(SearchFragmentActivity.this, "","Loading weather details", true, false);
		} else {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clickView:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void updateUi(String referenceCode) {
		if(!IS_MANAGE_LOCATION_SCREEN){
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Reads how many activities sit in the current task, then calls finish once per activity,
		// applying the fade only on the last pass.
		int iNumActivity = activityManager.getRunningTasks(1).get(0).numActivities;
		// finish once per activity in the task, fading on the last one
		for (int i = 0; i < iNumActivity; i++) {
		    finish();
		    if (i == iNumActivity - 1) {
		        overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
		    }

		}
		Intent intent = new Intent(SearchFragmentActivity.this, MainActivity.class);
		// CLEAR_TOP with the SET_CURRENT extra brings MainActivity back to the top of its stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("SET_CURRENT", true);
		startActivity(intent);
		}
		else{
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		super.updateUi(referenceCode);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem mMenuItem) {
		switch (mMenuItem.getItemId()) {
		case android.R.id.home:
		onBackPressed();
		break;
		default:
			break;
		}
		// Always reports the item as handled, even for ids the switch ignores.
		return true;
	}
	
}
