/*
 * Main weather screen: a swipeable pager with one HomeFragment page per saved city, plus a
 * navigation drawer, an action-bar search box with live suggestions, a banner ad and a refresh
 * control. onCreate only builds the drawer entries and the location client. The rest of setup
 * happens in init, which first runs from onCreateOptionsMenu through startApp and then again
 * on every later onResume once this activity's isAppStarted flag is set. Saved cities come from the
 * inherited databaseHelper, and NUM_PAGES must match that list because the pager adapter reports
 * it as its page count. Device location flows through onConnected into retrieveHomeDetails, and
 * searches flow through AutoCompleteAsyncTask or searchLocation into retrieveDetails or
 * SearchFragmentActivity.
 */
package com.fenrorio.weatherapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevia.City;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.teltavex.ArrayAdapterFactory;
import com.teltavex.HttpConnectionClassHelper;
import com.teltavex.HttpConnectionTask;
import com.models.SearchResult;
import com.widgets.Weather_app_4_1;
import com.widgets.Weather_app_4_2;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for drawer entries and action-bar buttons, and as the
 * LocationClient's connection and location listener. It relies on inherited members such as
 * databaseHelper, mDrawerLayout, mDrawerList, mProgressDialog, response, clickedId,
 * retrieveDetails and retrieveHomeDetails.
 */
public class MainActivity extends BaseAcitivity implements View.OnClickListener,
		LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * Process-wide flag that init sets to true when a package named com.whatsapp is installed;
	 * nothing in this class resets it to false.
	 */
	public static boolean whatsappInstalled = false;
	
	
	/**
	 * After this activity's first startApp it makes every later onResume rerun init; a new
	 * activity starts without it, so its first init comes from the menu setup alone.
	 */
	private boolean isAppStarted=false;
	/**
	 * Holds the latest suggestion lookup so onQueryTextChange can cancel it before starting a new
	 * one for newer text.
	 */
	private AutoCompleteAsyncTask _autoCompleteAsyncTask;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Page count returned by ScreenSlidePagerAdapter.getCount; every place that reloads
	 * arrayListCities also resets this and installs a new adapter so the two stay in step.
	 */
	private int NUM_PAGES = 0;
	private ImageView refreshActionBar, searchActionBar;
	private SettingListAdapter adapter;
	private ArrayList<City> arrayList;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	String searchURL;
	SearchView.SearchAutoComplete searchAutoComplete;
	private MenuItem searchItem;
	SimpleCursorAdapter suggestionCursorAdapter;
	private int currentSelected;
	private Bundle bundle;
	private SearchView searchView;
	private MenuItem refreshItem;
	private LayoutInflater mLayoutInflater;
	private com.google.android.gms.ads.doubleclick.PublisherAdView publisherAdView;
	private LinearLayout adViewContainer;

	/**
	 * Sends a new ad request each time it is called; publisherAdView is created only in init, so
	 * this must not run before init.
	 */
	protected void loadAd() {
		publisherAdView.loadAd(new PublisherAdRequest.Builder().build());
	}

	private final String adUnit = "ca-app-pub-0000000000000000/0000000000";
	private SearchResult.SearchCity searchCity;
	/**
	 * Static, so the REFRESH_CALLED preference is cleared at most once per process by
	 * startApp.
	 */
	static boolean updateNeeded = true;
	private ArrayList<City> arrayListCities;
	private LinearLayout containerLayout;

	/**
	 * Exposes the city list currently backing the pager; the pager's page positions are indexes
	 * into this list.
	 */
	public ArrayList<City> getArrayListCities() {
		return arrayListCities;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mLayoutInflater = LayoutInflater.from(this);
		// The four drawer rows share one layout and are told apart only by the ids set here, which
		// onClick switches on.
		View sidebarSetting = mLayoutInflater.inflate(
				R.layout.sidebarsettingtext, null);
		sidebarSetting.setId(R.id.sidebarSettings);
		TextView textView = (TextView) sidebarSetting
				.findViewById(R.id.settingText);
		textView.setText("Settings");
		sidebarSetting.setOnClickListener(this);
		View sidebarManageLocations = mLayoutInflater.inflate(
				R.layout.sidebarsettingtext, null);
		sidebarManageLocations.setId(R.id.sidebarManageLocations);
		textView = (TextView) sidebarManageLocations
				.findViewById(R.id.settingText);
		textView.setText("Manage Locations");
		sidebarManageLocations.setOnClickListener(this);
		View inviteFriends = mLayoutInflater.inflate(
				R.layout.sidebarsettingtext, null);
		inviteFriends.setId(R.id.sidebarInvite);
		textView = (TextView) inviteFriends.findViewById(R.id.settingText);
		textView.setText("Invite Contacts");
		inviteFriends.setOnClickListener(this);
		View sideBarRate = mLayoutInflater.inflate(R.layout.sidebarsettingtext,
				null);
		sideBarRate.setId(R.id.sidebarRate);
		textView = (TextView) sideBarRate.findViewById(R.id.settingText);
		textView.setText("Rate this App");
		sideBarRate.setOnClickListener(this);

		

		mDrawerList.addView(sidebarSetting);
		mDrawerList.addView(sidebarManageLocations);
		mDrawerList.addView(inviteFriends);
		mDrawerList.addView(sideBarRate);
		// arrayList is still unset at this point because init, which loads it, runs later from
		// onCreateOptionsMenu.
		adapter = new SettingListAdapter(this, arrayList);

		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(1000);
		mUpdatesRequested = false;
		mLocationClient = new LocationClient(this, this, this);

	}

	/**
	 * Reloads cities, rebuilds the ad view and pager, and picks the starting page. With saved
	 * cities it wires the action-bar buttons, starts BroadcastService, shows the notification and
	 * refreshes location at most every three hours. With no saved cities it always tries to get a
	 * location, or asks the user to enable location services.
	 */
	private void init() {
		arrayList = (ArrayList<City>) databaseHelper.getCities();
		
		PackageManager pm = getPackageManager();
		// Scans every installed package, comparing names case-insensitively, to set
		// whatsappInstalled.
		List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for(int i=0;i<apps.size();i++)
		{
			if(apps.get(i).packageName.equalsIgnoreCase("com.whatsapp"))
			{
				whatsappInstalled=true;
			}
		}
		// The launching intent's extras decide the starting page: SET_CURRENT true jumps to the
		// last city, otherwise the home city is shown.
		bundle = getIntent().getExtras();
		
		arrayListCities = (ArrayList<City>) databaseHelper.getCities();
		
	
		
		NUM_PAGES = databaseHelper.getCities().size();
		// A new ad view is created on each call, because init can run on every resume; it replaces
		// the one in adContainer.
		publisherAdView = new PublisherAdView(this);
		 publisherAdView.setAdUnitId(adUnit);
		 publisherAdView.setAdSizes(AdSize.SMART_BANNER);
		// Instantiate a ViewPager and a PagerAdapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Any fragments still held by the support fragment manager are re-attached through this
		// new adapter, whose getItem builds a HomeFragment from the POSITION argument.
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setPageTransformer(true, new PagerAnimation());

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
			}
		});

		adViewContainer = (LinearLayout) findViewById(R.id.adContainer);
		adViewContainer.removeAllViews();
		adViewContainer.addView(publisherAdView);
		// The container is shown only once an ad has loaded; a failed load leaves it as the layout
		// defines it.
		publisherAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adViewContainer.setVisibility(View.VISIBLE);
				publisherAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}
		});
	
		if (databaseHelper.getCities().size() > 0) {

			if (bundle != null) {
				// The last index is NUM_PAGES minus one, so with three cities SET_CURRENT opens
				// page 2.
				if (bundle.getBoolean("SET_CURRENT", false)) {
					mViewPager.setCurrentItem(NUM_PAGES - 1);
				} else {

					City homeCity = databaseHelper
							.getHomeCity();
					// indexOf depends on City.equals. The loop after it overrides the result with
					// the first city whose isHome is "YES", ignoring case, so that flag decides
					// the page whenever any city carries it.
					int j = arrayListCities
							.indexOf(homeCity);
					for (int i = 0; i < arrayListCities.size(); i++) {
						if (arrayListCities.get(i).getIsHome()
								.equalsIgnoreCase("YES")) {
							j = i;
							break;
						}
					}

					mViewPager.setCurrentItem(j);
				}
			} else {
				if (databaseHelper.getCities().size() != 0) {

					City homeCity = databaseHelper
							.getHomeCity();

					int j = arrayListCities
							.indexOf(homeCity);
					for (int i = 0; i < arrayListCities.size(); i++) {
						if (arrayListCities.get(i).getIsHome()
								.equalsIgnoreCase("YES")) {
							j = i;
							break;
						}
					}

					mViewPager.setCurrentItem(j);
				}
			}
			refreshActionBar = (ImageView) findViewById(R.id.refreshActionBar);
			refreshActionBar.setOnClickListener(this);
			searchActionBar = (ImageView) findViewById(R.id.searchActionBar);
			searchActionBar.setOnClickListener(this);
			findViewById(R.id.settingActionBar).setOnClickListener(this);
			findViewById(R.id.inviteActionBar).setOnClickListener(this);
			AppRater.app_launched(this);
			NotificationBar.getInstance(this).showNotification();
			Intent intent = new Intent(this, BroadcastService.class);

			startService(intent);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"LOCATION_UPDATE_TIME", Context.MODE_PRIVATE);
			// Stored as epoch seconds, hence the divide by 1000 on toMillis. For example, a last
			// update at 1,000,000 and a current time of 1,010,801 gives 10,801, which is over
			// 10800 (three hours), so a new location is requested.
			lastLocationUpdateTime = sharedPreferences.getLong(
					"LOCATION_UPDATE_TIME", 0);
			Time time = new Time();
			time.setToNow();

			// Look up the location again at most every three hours
			if ((time.toMillis(true) / 1000 - lastLocationUpdateTime) > 10800) {
				if (isNetworkLocationEnabled() && !mLocationClient.isConnected()) {

					mLocationClient.connect();
					// The timestamp is written only when a connect is actually started, so a
					// disabled provider leaves the old time and the check passes again next time.
					SharedPreferences.Editor shEditor = sharedPreferences.edit();
					shEditor.putLong("LOCATION_UPDATE_TIME",
							time.toMillis(true) / 1000);
					shEditor.commit();

				}
			}
		} else {
			// With no saved cities, the update time is stamped unconditionally before deciding how
			// to get a first location.
			SharedPreferences sp = getSharedPreferences("LOCATION_UPDATE_TIME",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor shEditor = sp.edit();
			

			Time time = new Time();
			time.setToNow();
			shEditor.putLong("LOCATION_UPDATE_TIME", time.toMillis(true) / 1000);
			shEditor.commit();

			if (isNetworkLocationEnabled()) {
				// Always true inside this branch; the connect is skipped only if the client is
				// already connected.
				if (databaseHelper.getCities().size() == 0
						&& !mLocationClient.isConnected()) {
					mLocationClient.connect();
				}
			} else {
				final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// The network provider is off here; this re-check uses the GPS
				// provider, so the dialog appears only when both are off.
				if (!manager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);

					// set title
					alertDialogBuilder.setTitle("Location services");

					// set dialog message
					alertDialogBuilder
							.setMessage(
									"Location services not enabled. Enable now ?")

							.setPositiveButton("yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											startActivity(new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS));

										}
									});
					alertDialogBuilder.setNegativeButton("no",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining sends the user to FirstTimeUserActivity without
									// finishing this activity.
									Intent mIntent = new Intent(
											MainActivity.this,
											FirstTimeUserActivity.class);
									MainActivity.this.startActivity(mIntent);
									MainActivity.this.overridePendingTransition(
											android.R.anim.fade_in,
											android.R.anim.fade_out);

								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Only starts the connection; the fix arrives later through onConnected.
	 */
	public void getLocation() {

		mLocationClient.connect();

	}

	/**
	 * Returns whether the network location provider is enabled; all callers use it as the gate
	 * before connecting mLocationClient.
	 */
	private boolean isNetworkLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		super.onCreateOptionsMenu(menu);
        
		getMenuInflater().inflate(R.menu.main, menu);
		
		searchItem = menu.findItem(R.id.searchActionBar);
		refreshItem = menu.findItem(R.id.refreshActionBar);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// The text field is looked up inside the SearchView by the support library's
		// search_src_text id so suggestion adapters and hints can be set on it directly.
		searchAutoComplete = (SearchView.SearchAutoComplete) searchView
				.findViewById(R.id.search_src_text);
		searchAutoComplete.setHint("search and add city...");
		if (null != searchView) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			
		
			
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					
					// Submitting trims the query and runs a full search through searchLocation rather
					// than the suggestion task.
					searchLocation(query.trim());
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					
					// Empty text returns true, so no suggestions are shown. Non-empty text cancels
					// any running lookup, starts a new one, and returns false so the SearchView
					// shows suggestions by default.
					boolean result = true;
					if (!TextUtils.isEmpty(newText)) {

						if (_autoCompleteAsyncTask != null) {
							_autoCompleteAsyncTask.cancel(true);
						}

						_autoCompleteAsyncTask = new AutoCompleteAsyncTask();
						_autoCompleteAsyncTask.execute(newText);

						
						result = false;
					}
					return result;
				}
			
				
			});
		}

		// The refresh item is replaced by a layout that holds both a refresh button and a progress
		// spinner; refreshFlip toggles between them.
		refreshItem.setActionView(R.layout.progressbar);
		refreshProgressView = refreshItem.getActionView();
		refreshProgressView.findViewById(R.id.refreshActionLayout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshActionCall();

					}
				});
		startApp();
		return true;
	}

	@Override
	public void refreshFlip(boolean b) {
		if (refreshItem != null) {
			if (b) {
				refreshProgressView.findViewById(R.id.progress)
						.setVisibility(View.VISIBLE);
				refreshProgressView.findViewById(R.id.refreshActionLayout)
						.setVisibility(View.GONE);
			} else {
				refreshProgressView.findViewById(R.id.progress).setVisibility(
						View.GONE);
				refreshProgressView.findViewById(R.id.refreshActionLayout)
						.setVisibility(View.VISIBLE);

			}
		}
	}
	private View refreshProgressView;

	@Override
	protected void onPause() {
		Intent intent_1 = new Intent(this, Weather_app_4_1.class);
		intent_1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager appWidgetManager_1 = AppWidgetManager
				.getInstance(getApplication());
		int[] ids_1 = appWidgetManager_1.getAppWidgetIds(new ComponentName(
				getApplication(), Weather_app_4_1.class));
		intent_1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids_1);
		Intent intent_2 = new Intent(this, Weather_app_4_2.class);
		intent_2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager appWidgetManager_2 = AppWidgetManager
				.getInstance(getApplication());
		int[] ids_2 = appWidgetManager_2.getAppWidgetIds(new ComponentName(
				getApplication(), Weather_app_4_2.class));
		intent_2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids_2);
		sendBroadcast(intent_1);
		sendBroadcast(intent_2);
		super.onPause();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.sidebarInvite:
			clickedId = R.id.sidebarInvite;

			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();

			}

			break;
		case R.id.sidebarRate:
			clickedId = R.id.sidebarRate;

			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();

			}

			break;
		case R.id.sidebarSettings:
			clickedId = R.id.sidebarSettings;

			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();

			}

			break;
		case R.id.sidebarManageLocations:
			clickedId = R.id.sidebarManageLocations;

			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();

			}

			break;
		case R.id.settingActionBar: {

			Intent mIntent = new Intent(this, ManageLocationsActivity.class);
			startActivity(mIntent);

			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
		case R.id.refreshActionBar: {
			Time time = new Time();
			time.setToNow();
			// getUpdatedAt holds epoch seconds as a string. The current page's city is refetched
			// only if its data is more than 10800 seconds (three hours) old.
			if ((time.toMillis(true)/1000 - Long.valueOf(arrayListCities.get(
					mViewPager.getCurrentItem()).getUpdatedAt())) > 10800) {
				City city = arrayListCities.get(mViewPager
						.getCurrentItem());
				// Cities flagged "NO" are refetched by URL parameter and name; any other isHome
				// value is refetched as the home city by URL parameter alone.
				if (city.getIsHome().equalsIgnoreCase("NO")) {

					retrieveDetails(city.getUrlParam(), city.getCityName());

				} else {

					retrieveHomeDetails(city.getUrlParam());

				}
			} else {
				Toast.makeText(this, "Already updated. ", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}
		case R.id.searchActionBar: {

			Intent mIntent = new Intent(this, SearchFragmentActivity.class);
			mIntent.putExtra("search", "Search Location");
			startActivity(mIntent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
		case R.id.inviteActionBar: {

			InviteFriends.showInviteDialog(MainActivity.this);

			break;
		}
		default:
			break;
		}

	}

	/**
	 * Same three-hour staleness rule as the refresh button, but it stays silent when the data is
	 * still fresh.
	 */
	private void refresh() {

		Time time = new Time();
		time.setToNow();
		if ((time.toMillis(true)/1000 - Long.valueOf(arrayListCities.get(
				mViewPager.getCurrentItem()).getUpdatedAt())) > 10800) {
			City city = arrayListCities.get(mViewPager.getCurrentItem());
			if (city.getIsHome().equalsIgnoreCase("NO")) {

				retrieveDetails(city.getUrlParam(), city.getCityName());

			} else {

				retrieveHomeDetails(city.getUrlParam());

			}
		}

	}

	@Override
	protected void onResume() {
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Home");
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		super.onResume();
		
		if(isAppStarted){
			
		init();
		
		}
        
	}

	/**
	 * Runs init, then rebuilds the pager only if the database's city count has changed since
	 * NUM_PAGES was set. It then clears a set REFRESH_CALLED preference once per process, and
	 * finally marks the app as started so later resumes rerun init.
	 */
	private void startApp() {
		
		init();
		if (NUM_PAGES != databaseHelper.getCities().size()) {
			arrayListCities = (ArrayList<City>) databaseHelper.getCities();
			NUM_PAGES = arrayListCities.size();
			mPagerAdapter = new ScreenSlidePagerAdapter(
					getSupportFragmentManager());
			mViewPager.setAdapter(mPagerAdapter);
			mPagerAdapter.notifyDataSetChanged();
		}
		SharedPreferences sPreferences = getSharedPreferences("REFRESH_CALLED",
				Context.MODE_MULTI_PROCESS);
		boolean isupdatedNeeded = sPreferences.getBoolean("REFRESH_CALLED",
				false);

		if (isupdatedNeeded && updateNeeded) {
			SharedPreferences sPreferences2 = getSharedPreferences(
					"REFRESH_CALLED", Context.MODE_MULTI_PROCESS);

			SharedPreferences.Editor editor = sPreferences2.edit();
			editor.putBoolean("REFRESH_CALLED", false);
			editor.commit();
			updateNeeded = false;
		}
	isAppStarted=true;
	}

	@Override
	public void updateUi(String urlTag) {
		try {
			arrayListCities = (ArrayList<City>) databaseHelper.getCities();
			NUM_PAGES = arrayListCities.size();
			int i = mViewPager.getCurrentItem();
			mPagerAdapter = new ScreenSlidePagerAdapter(
					getSupportFragmentManager());
			mViewPager.setAdapter(mPagerAdapter);
			if (!isFROMHOME) {
				mViewPager.setCurrentItem(i);
			} else {
				mViewPager.setCurrentItem(NUM_PAGES - 1);
				isFROMHOME = false;
			}
			mPagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

		NotificationBar.getInstance(this).showNotification();
		super.updateUi(urlTag);
	}

	/**
	 * Builds pages on demand from the city positions. FragmentStatePagerAdapter keeps only saved
	 * state for pages that scroll away.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Holds the position of the most recently created page, which can be a preloaded
			// neighbour rather than the visible one.
			currentSelected = position;
			Bundle bundle = new Bundle();
			bundle.putInt("POSITION", position);
			HomeFragment fragment = new HomeFragment();

			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {

			// NUM_PAGES must be updated before a new adapter is set, or the pager will show a
			// stale number of pages.
			return NUM_PAGES;
		}

	}

	/**
	 * Fetches city-name suggestions off the main thread. It leaves the raw JSON in
	 * autoSearchResponse and the names in arrayString, which onPostExecute reads afterwards; the
	 * item-click handler parses the raw JSON that the task returns.
	 */
	public class AutoCompleteAsyncTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String newText = params[0];
			// Spaces become plus signs for the query string; for example, "new york " becomes
			// "new+york".
			newText = newText.trim().replace(" ", "+");
			searchURL = "http://autocomplete.wunderground.com/aq?query="
					+ newText.trim();
			HttpConnectionClassHelper helper = new HttpConnectionClassHelper(
					searchURL);
			autoSearchResponse = helper.run();
			try {
				JSONObject jsonObject = new JSONObject(autoSearchResponse);
				JSONArray jArray = jsonObject.getJSONArray("RESULTS");
				arrayString = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					arrayString[i] = jArray.getJSONObject(i).getString("name");
				}
			} catch (JSONException e) {
				// No suggestions rather than the previous query's.
				arrayString = new String[0];
				e.printStackTrace();
			}

			// The click on these rows parses this reply, not a later task's.
			return autoSearchResponse;
		}

		@Override
		protected void onPostExecute(final String result) {
			runOnUiThread(new Runnable() {
				public void run() {
					// CursorAdapter requires an _id column, so each row is numbered 0, 1, 2 and so
					// on next to its name.
					String[] columnNames = { "_id", "text" };
					MatrixCursor matrixCursor = new MatrixCursor(columnNames);
					int j = 0;
					String[] temp = new String[2];
					if (arrayString != null) {
						for (String item : arrayString) {
							temp[0] = Integer.toString(j);
							temp[1] = arrayString[j];
							// addRow copies the values into the cursor, which lets one temp array
							// be reused for every row.
							matrixCursor.addRow(temp);
							j++;
						}

						String[] from = { "text" };
						int[] to = { R.id.autoSearchText };

						suggestionCursorAdapter = new SimpleCursorAdapter(
								MainActivity.this,
								R.layout.item_search_auto_complete,
								matrixCursor, from, to,
								CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
						searchAutoComplete.setAdapter(suggestionCursorAdapter);

						searchAutoComplete
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> adapter, View view,
											int i, long l) {

										Gson gson = new GsonBuilder()
												.excludeFieldsWithModifiers(
														Modifier.STATIC,
														Modifier.PROTECTED)
												.registerTypeAdapterFactory(
														new ArrayAdapterFactory())
												.create();
										// The raw response is parsed again with Gson on click.
										// Position i in the suggestion list is assumed to match
										// position i in getSearchList, since both come from the
										// same RESULTS array in the same order.
										SearchResult searchResult = gson
												.fromJson(result,
														SearchResult.class);
										ArrayList<SearchResult.SearchCity> arrayList = searchResult
												.getSearchList();

										// Duplicates are detected by the l value together with the
										// name; only a new city is fetched, after which the search
										// box is collapsed and the keyboard hidden.
										if (databaseHelper.ifAlreadyExist(
												arrayList.get(i).getlValues(),
												arrayList.get(i).getName())) {
											Toast.makeText(
													getApplicationContext(),
													"Already in your list.",
													Toast.LENGTH_SHORT).show();
										} else {
											

											retrieveDetails(arrayList
													.get(i).getlValues(),
													arrayList.get(
															i)
															.getName());

											MenuItemCompat
													.collapseActionView(searchItem);
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													searchView.getWindowToken(),
													0);
											// Tells the next updateUi to jump to the last page
											// instead of keeping the current one.
											isFROMHOME = true;
										}

									}

								});
						searchView.setSuggestionsAdapter(suggestionCursorAdapter);
						suggestionCursorAdapter.notifyDataSetChanged();
					}

				}
			});
			super.onPostExecute(result);
		}
	}

	/**
	 * Same three-hour check as the refresh button, reached from the progress layout and menu item.
	 * Any exception, such as an empty city list at the current index, is swallowed so the tap does
	 * nothing.
	 */
	private void refreshActionCall() {
		try {
			Time time = new Time();
			time.setToNow();
			if ((time.toMillis(true) /1000 - Long.valueOf(arrayListCities.get(
					mViewPager.getCurrentItem()).getUpdatedAt())) > 10800) {
				City city = arrayListCities.get(mViewPager
						.getCurrentItem());
				if (city.getIsHome().equalsIgnoreCase("NO")) {

					retrieveDetails(city.getUrlParam(), city.getCityName());

				} else {

					retrieveHomeDetails(city.getUrlParam());

				}
			} else {
				Toast.makeText(this, "Already updated. ", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Written by AutoCompleteAsyncTask on a background thread and read later on the UI thread by
	 * its onPostExecute.
	 */
	String autoSearchResponse;
	String[] arrayString;
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();
			} else {

				mDrawerLayout.openDrawer(Gravity.START);
			}

			break;
		case R.id.refreshActionBar:
			refreshActionCall();
			break;
		case R.id.inviteActionBar:
			InviteFriends.showInviteDialog(this);
			break;
		default:
			break;

		}

		return true;

	}

	/**
	 * Runs a full search for the submitted text. A non-cancelable progress dialog stays up until
	 * completedInBackground dismisses it on every path. No results gives a toast, and otherwise
	 * the parsed SearchResult is passed to SearchFragmentActivity under SEARCH_LIST.
	 */
	private void searchLocation(String query) {

		mProgressDialog = ProgressDialog.show(MainActivity.this, "",
				"Searching....", true, false);

		searchURL = "http://autocomplete.wunderground.com/aq?query=" + query.trim().replace(" ", "+");
		HttpConnectionTask httpConnectionTask = new HttpConnectionTask(
				new HttpConnectionTask.BackgroudnTaskListener() {

					@Override
					public void toDoInBackground(String[] url) {
						HttpConnectionClassHelper helper = new HttpConnectionClassHelper(
								searchURL);
						// Stored in the inherited response field so completedInBackground can
						// parse it afterwards.
						response = helper.run();
					}

					@Override
					public void completedInBackground() {
						try {
							Gson gson = new GsonBuilder()
									.excludeFieldsWithModifiers(
											Modifier.STATIC, Modifier.PROTECTED)
									.registerTypeAdapterFactory(
											new ArrayAdapterFactory()).create();
							SearchResult searchResult = gson.fromJson(response,
									SearchResult.class);
							ArrayList<SearchResult.SearchCity> arrayList = searchResult
									.getSearchList();
							if (arrayList.size() == 0) {
								Toast.makeText(
										getApplicationContext(),
										"No result found. Search another location.",
										Toast.LENGTH_LONG).show();
							} else {
								MenuItemCompat.collapseActionView(searchItem);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										searchView.getWindowToken(), 0);
								Intent mIntent = new Intent(
										getApplicationContext(),
										SearchFragmentActivity.class);

								mIntent.putExtra("search", "Search Location");
								mIntent.putExtra("SEARCH_LIST", searchResult);
								startActivity(mIntent);
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);

							}
						} catch (NullPointerException | JsonSyntaxException e) {
							Toast.makeText(getApplicationContext(),
									"Check your internet connection.",
									Toast.LENGTH_LONG).show();

						}

						mProgressDialog.dismiss();
					}
				});
		httpConnectionTask.execute(searchURL);

	}

	/**
	 * Public entry to the silent three-hour refresh of the current page.
	 */
	public void onRefresh() {

		refresh();

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	/**
	 * Epoch seconds loaded from the LOCATION_UPDATE_TIME preference in init.
	 */
	long lastLocationUpdateTime = 0;
	boolean isFROMHOME = false;
	boolean mUpdatesRequested = false;
	/**
	 * Counts failed attempts to get a last known location, which caps how often onConnected
	 * reconnects.
	 */
	private int connectionCount = 0;

	@Override
	public void onConnected(Bundle arg0) {

		mUpdatesRequested = true;

		
		if (mUpdatesRequested) {
			mLocationClient.requestLocationUpdates(mLocationRequest, this);
		}

		if (servicesConnected()) {

			Location mCurrentLocation = mLocationClient.getLastLocation();

			if (mCurrentLocation == null) {

				mLocationClient.disconnect();
				if (connectionCount < 4) {
					mLocationClient.connect();
				} else if (databaseHelper.getCities().size() == 0) {
					final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if (!manager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								this);

						// set title
						alertDialogBuilder.setTitle("Location services");

						// set dialog message
						alertDialogBuilder
								.setMessage(
										"Unable to retrieve your current location. Search manually ?")

								.setPositiveButton("no",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												startActivity(new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS));

											}
										});
						alertDialogBuilder.setNegativeButton("yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent mIntent = new Intent(
												MainActivity.this,
												FirstTimeUserActivity.class);
										MainActivity.this
												.startActivity(mIntent);
										MainActivity.this
												.overridePendingTransition(
														android.R.anim.fade_in,
														android.R.anim.fade_out);

									}
								});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
						// Returning here skips the counter increment, so connectionCount stays at
						// 4 after the dialog.
						return;
					}
				} else {
					Toast.makeText(
							this,
							"Unable to retrieve your current location.",
							Toast.LENGTH_LONG).show();
				}
				connectionCount = connectionCount + 1;

			} else {
				mLocationClient.disconnect();
				retrieveHomeDetails(mCurrentLocation.getLatitude() + ","
						+ mCurrentLocation.getLongitude());
			}
		}
	}

	/**
	 * Returns true only when Google Play services reports SUCCESS. Otherwise it shows the
	 * library's error dialog, if one exists, inside FirstTimeUserActivity's dialog fragment and
	 * returns false, so onConnected skips reading a location.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, this, 0);
			if (errorDialog != null) {
				FirstTimeUserActivity.ErrorDialogFragment errorFragment = new FirstTimeUserActivity.ErrorDialogFragment();
				errorFragment.setDialog(errorDialog);
				errorFragment.show(getSupportFragmentManager(), "LocationSample");
			}
			return false;
		}

	}

	@Override
	public void onDisconnected() {

		
	}

	@Override
	public void onLocationChanged(Location mLocation) {

	}

	/**
	 * Shows the invite layout in a full-screen translucent dialog without a title. The email
	 * option opens GetContactsActivity with ISFROMFIRSTDIALOG set to true, and the later option
	 * closes both the dialog and this activity.
	 */
	void showInviteDialog(final SharedPreferences.Editor editor, String pStoreName) {

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.invite_friends);

		TextView inviteViaEmail = (TextView) dialog.findViewById(R.id.inviteViaEmail);
		inviteViaEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent mIntent = new Intent(MainActivity.this,
						GetContactsActivity.class);
				mIntent.putExtra("ISFROMFIRSTDIALOG", true);
				MainActivity.this.startActivity(mIntent);
				MainActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);

			}
		});

		dialog.findViewById(R.id.inviteLater).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});

		dialog.show();
	}
	
	/**
	 * Formats the current moment as a 19-character local string in the pattern year-month-day
	 * hour:minute:second, using a 24-hour clock and the default locale.
	 */
	public String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);

	}
}
