/*
 * Downloads current conditions, a 10-day forecast and an hourly forecast for a location, and
 * stores each in DatabaseHelper as the Java-serialized bytes of the parsed Gson model. A saved
 * city, keyed by a URL tag, takes the chain retrieveDetails, retrieve10DayForecast,
 * retrieveHourlyForecast. The home location, keyed by coordinates, takes retrieveHomeDetails,
 * retrieve10DayForecastHome, retrieveHourlyForecastHome. Each step starts the next from its
 * completion callback, and the last step calls updateUi and refreshFlip(false), two empty hooks
 * that subclasses can override. All six methods share urlDetails and mProgressDialog. The activity
 * also sets up a navigation drawer that opens another screen once it has closed.
 */
package com.fenrorio.weatherapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravevia.City;
import com.dravevia.City10DaysForecast;
import com.dravevia.CityHourlyForecast;
import com.dravevia.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.teltavex.HttpConnectionClassHelper;
import com.teltavex.HttpConnectionTask;
import com.models.CityDetail;
import com.models.Forecast10DaysModel;
import com.models.HourlyModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class BaseAcitivity extends ActionBarActivity
{
	/**
	 * The download tasks never write this field, because each listener declares its own response
	 * field that shadows it.
	 */
	protected String response = "";
	/**
	 * Set once in onCreate from DatabaseHelper.getInstance, and every download callback reads and
	 * writes rows through it.
	 */
	protected DatabaseHelper databaseHelper;
	/**
	 * Rebuilt by each of the six retrieve methods just before it calls execute, so it only holds
	 * the URL of the most recently started request.
	 */
	private String	urlDetails;
	public LinearLayout mDrawerList;
	public DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle actionBarDrawerToggle;
	/**
	 * Each request kind has its own task field, so starting a kind cancels only the earlier task
	 * of that same kind.
	 */
	private HttpConnectionTask	detailsTask, tenDayForecastTask, homeDetailsTask, tenDayForecastHomeTask, hourlyForecastHomeTask, hourlyForecastTask;
	/**
	 * Holds the id of the drawer entry to act on; onDrawerClosed reads it and then resets it to 0.
	 */
	int clickedId;
	/**
	 * Only checked and cleared here: while it is non-null and showing, retrieveDetails and
	 * retrieveHomeDetails do nothing, and the end of each forecast chain sets it back to null.
	 */
	protected ProgressDialog	mProgressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView. With the overlay feature
		// the content is drawn beneath the action bar, which setDrawerLayoutListener makes
		// see-through.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.list_slidermenu);

		databaseHelper = DatabaseHelper.getInstance(BaseAcitivity.this);
		// Must come after both findViewById calls, since the toggle it builds is bound to
		// mDrawerLayout.
		setDrawerLayoutListener();
	}


	/**
	 * This counts rows through getCities(), which holds the saved cities.
	 */
	public int getDatabaseSize()
	{
		return databaseHelper.getCities().size();
	}

	public DatabaseHelper getDatabaseHelper()
	{
		return databaseHelper;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Does nothing here. The chains call it with true when a request starts and with false when a
	 * chain ends or fails, so a subclass can override it to show progress.
	 */
	public void refreshFlip(boolean refresh)
	{
	}

	protected void retrieveDetails(final String urlTag, final String cityName)
	{
		// This guard lets a tap be ignored while a dialog is up, and stops a second conditions
		// chain from being started over the first.
		if (this.mProgressDialog == null || !this.mProgressDialog.isShowing())
		{
			if (detailsTask != null)
				detailsTask.cancel(true);
			refreshFlip(true);

			// urlTag is appended straight after the endpoint segment with no separator, so it has
			// to carry its own leading slash.
			urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/conditions" + urlTag + ".json";
			detailsTask = new HttpConnectionTask(new HttpConnectionTask.BackgroudnTaskListener()
			{
				String response;

				@Override
				public void toDoInBackground(String... param)
				{
					// param[0] is the URL that was handed to execute below.
					HttpConnectionClassHelper connectionHelper = new HttpConnectionClassHelper(param[0]);
					// The reply is kept by this task alone and read back in completedInBackground.
					response = connectionHelper.run();
				}

				@Override
				public void completedInBackground()
				{
					Gson gson = new Gson();
					CityDetail data = null;
					try
					{
						// Gson returns null for a null or empty reply, and the check below turns
						// that into the failure branch as well.
						data = gson.fromJson(response, CityDetail.class);
					}
					catch (JsonSyntaxException e)
					{
						// A reply that isn't JSON, such as an error page, is told as a failure below.
					}
					// A reply that parses but has no current observation is handled the same way
					// as no reply at all.
					if (data != null && data.getCurrentObservation() != null)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream out = null;
						try
						{
							out = new ObjectOutputStream(bos);
							// writeObject needs the whole CityDetail graph to be Serializable. The
							// resulting bytes are the blob that the City row stores.
							out.writeObject(data);
							byte[] dataSend = bos.toByteArray();
							Time time = new Time();
							time.setToNow();
							City city = new City();
							city.setCityforecastData(dataSend);
							city.setCityName(cityName);
							// The time is stored in seconds, as text. For example, 1700000000123
							// ms divided by 1000 gives 1700000000, which is stored as
							// "1700000000".
							city.setUpdatedAt(time.toMillis(true) / 1000L + "");
							city.setUrlParam(urlTag);
							// A row that matches both the tag and the name is overwritten in
							// place, so refreshing a city adds no second row.
							if (databaseHelper.ifAlreadyExist(urlTag, cityName))
							{
								databaseHelper.updateCity(cityName, city);
							}
							else
							{
								// The first city saved into an empty table becomes home ("YES"),
								// and any city added after it gets "NO".
								if (databaseHelper.getCities().size() == 0)
								{
									city.setIsHome("YES");
								}
								else
								{
									city.setIsHome("NO");
								}
								databaseHelper.createCity(city);
							}
							// The 10-day request starts only after the conditions row has been
							// written, so the screen never gets forecasts for a city that has no
							// row.
							retrieve10DayForecast(urlTag, cityName);
						}
						catch (IOException e)
						{
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
							refreshFlip(false);
						}
						catch (Exception e)
						{
							refreshFlip(false);
						}
						finally
						{
							// Closing happens only after toByteArray has copied the bytes. Any
							// error from closing is swallowed, so it cannot undo the row that was
							// saved or the request that was already started.
							try
							{
								if (out != null)
								{
									out.close();
								}
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
							try
							{
								bos.close();
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
						}
					}
					else
					{
						refreshFlip(false);
						Toast.makeText(BaseAcitivity.this.getApplicationContext(), "Unable to get data for this location.", Toast.LENGTH_LONG).show();
					}
				}
			});
			detailsTask.execute(urlDetails);

		}
	}

	protected void retrieve10DayForecast(final String urlTag, final String cityName)
	{
		// The task is handed the URL as it starts, so a later chain's URL doesn't reach it.
		urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/forecast10day" + urlTag + ".json";
		if (tenDayForecastTask != null)
			tenDayForecastTask.cancel(true);
		tenDayForecastTask = new HttpConnectionTask(new HttpConnectionTask.BackgroudnTaskListener()
		{
			String response;

			@Override
			public void toDoInBackground(String... param)
			{
				HttpConnectionClassHelper connectionHelper = new HttpConnectionClassHelper(param[0]);
				response = connectionHelper.run();
			}

			@Override
			public void completedInBackground()
			{
				Gson gson = new Gson();
				try
				{
					Forecast10DaysModel data = gson.fromJson(response, Forecast10DaysModel.class);
					// If the reply has no forecast or simple-forecast section, a
					// NullPointerException is thrown here and the outer catch takes the failure
					// branch.
					if (data != null && data.getForecast().getSimpleForeCast().getForeCastDay() != null)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream out = null;
						try
						{
							out = new ObjectOutputStream(bos);
							out.writeObject(data);
							byte[] dataSend = bos.toByteArray();
							City10DaysForecast city10DaysForecast = new City10DaysForecast();
							city10DaysForecast.setCityforecastData(dataSend);
							city10DaysForecast.setName(cityName);
							// Forecast rows are keyed by city name alone, unlike the conditions
							// rows, which also match on the URL tag.
							if (databaseHelper.ifAlreadyExist10DaysForecast(cityName))
								databaseHelper.updateCity10DaysForecast(city10DaysForecast);
							else
								databaseHelper.createCity10DaysForcast(city10DaysForecast);
							// The hourly request reuses the same tag and name, which keeps all
							// three rows for one city under one key.
							retrieveHourlyForecast(urlTag, cityName);
						}
						catch (IOException e)
						{
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
						}
						finally
						{
							try
							{
								if (out != null)
								{
									out.close();
								}
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
							try
							{
								bos.close();
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
						}
						// The dialog reference is cleared even though the hourly request started
						// above may still be running. The guard in retrieveDetails then allows a
						// new chain.
						mProgressDialog = null;
					}
					else
					{
						// On this path the chain stops: no hourly request is made and updateUi is
						// not called.
						refreshFlip(false);
						mProgressDialog = null;
					}
				}
				catch (Exception e)
				{
					refreshFlip(false);
					mProgressDialog = null;
				}
			}
		});
		tenDayForecastTask.execute(urlDetails);
	}

	/**
	 * Last link of the city chain. Whether the hourly data parses, fails to parse or throws, the
	 * chain still ends with updateUi and refreshFlip(false).
	 */
	protected void retrieveHourlyForecast(final String urlTag, final String cityName)
	{
		urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/hourly" + urlTag + ".json";
		if (hourlyForecastTask != null)
			hourlyForecastTask.cancel(true);
		hourlyForecastTask = new HttpConnectionTask(new HttpConnectionTask.BackgroudnTaskListener()
		{
			String response;

			@Override
			public void toDoInBackground(String... param)
			{
				HttpConnectionClassHelper connectionHelper = new HttpConnectionClassHelper(param[0]);
				response = connectionHelper.run();
			}

			@Override
			public void completedInBackground()
			{
				Gson gson = new Gson();
				try
				{
					HourlyModel data = gson.fromJson(response, HourlyModel.class);
					// Unlike the earlier steps, a bad hourly reply only skips the save and does
					// not stop the chain from finishing.
					if (data != null && data.getHourlyForecasts() != null)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream out = null;
						try
						{
							out = new ObjectOutputStream(bos);
							out.writeObject(data);
							byte[] dataSend = bos.toByteArray();
							CityHourlyForecast cityHourlyForecast = new CityHourlyForecast();
							cityHourlyForecast.setCityforecastData(dataSend);
							cityHourlyForecast.setName(cityName);
							if (databaseHelper.ifAlreadyExistHourlyForecast(cityName))
							{
								databaseHelper.updateCityHourlyForecast(cityHourlyForecast);
							}
							else
							{
								databaseHelper.createCityHourlyForcast(cityHourlyForecast);
							}

						}
						catch (IOException e)
						{
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
						}
						finally
						{
							try
							{
								if (out != null)
								{
									out.close();
								}
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
							try
							{
								bos.close();
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
						}
					}

					// Runs whether or not the hourly row was written, so the UI is refreshed from
					// whatever rows exist for this tag.
					updateUi(urlTag);
					refreshFlip(false);
					mProgressDialog = null;
				}
				catch (Exception e)
				{
					updateUi(urlTag);
					refreshFlip(false);
					mProgressDialog = null;
				}
			}
		});
		hourlyForecastTask.execute(urlDetails);
	}

	/**
	 * Like retrieveDetails, but the location is given as coordinates and the stored name is the
	 * one the reply reports.
	 */
	protected void retrieveHomeDetails(final String locationCordinates)
	{
		if (this.mProgressDialog == null || !this.mProgressDialog.isShowing())
		{
			if (homeDetailsTask != null)
				homeDetailsTask.cancel(true);
			refreshFlip(true);

			// The coordinates go after "/q/". For example, "37.77,-122.42" gives
			// ".../conditions/q/37.77,-122.42.json".
			urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/conditions/q/" + locationCordinates + ".json";
			homeDetailsTask = new HttpConnectionTask(new HttpConnectionTask.BackgroudnTaskListener()
			{
				String response;

				@Override
				public void toDoInBackground(String... param)
				{
					HttpConnectionClassHelper connectionHelper = new HttpConnectionClassHelper(param[0]);
					response = connectionHelper.run();
				}

				@Override
				public void completedInBackground()
				{
					Gson gson = new Gson();
					CityDetail data = null;
					try
					{
						data = gson.fromJson(response, CityDetail.class);
					}
					catch (JsonSyntaxException e)
					{
						// A reply that isn't JSON, such as an error page, is told as a failure below.
					}
					if (data != null && data.getCurrentObservation() != null)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream out = null;
						try
						{
							out = new ObjectOutputStream(bos);
							out.writeObject(data);
							byte[] dataSend = bos.toByteArray();
							Time time = new Time();
							time.setToNow();
							City city = new City();
							city.setCityforecastData(dataSend);
							// The city name comes from the reply's display location and not from
							// the caller. That same string also keys the forecast rows started
							// below.
							city.setCityName(data.getCurrentObservation().getDisplayLocation().getFull());
							city.setUpdatedAt(time.toMillis(true) / 1000L + "");
							city.setUrlParam(locationCordinates);
							// When the table already has cities, updateHome rewrites the home
							// entry under the reported name. An empty table instead gets this city
							// inserted as home.
							if (databaseHelper.getCities().size() != 0)
							{
								databaseHelper.updateHome(data.getCurrentObservation().getDisplayLocation().getFull(), city);
							}
							else
							{
								city.setIsHome("YES");
								databaseHelper.createCity(city);
							}
							// Hands on the reported name so the 10-day and hourly rows match the
							// name stored in the home City row.
							retrieve10DayForecastHome(locationCordinates, data.getCurrentObservation().getDisplayLocation().getFull());
						}
						catch (IOException e)
						{
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
							refreshFlip(false);
						}
						catch (Exception e)
						{
							refreshFlip(false);
						}
						finally
						{
							try
							{
								if (out != null)
								{
									out.close();
								}
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
							try
							{
								bos.close();
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
						}

					}
					else
					{
						refreshFlip(false);
						Toast.makeText(BaseAcitivity.this.getApplicationContext(), "Unable to get data for this location.", Toast.LENGTH_LONG).show();
					}
				}
			});
			homeDetailsTask.execute(urlDetails);

		}
	}

	/**
	 * Second link of the home chain. It fetches by coordinates but saves under the display name
	 * that retrieveHomeDetails passed in.
	 */
	protected void retrieve10DayForecastHome(final String locationCordinates, final String cityName)
	{
		urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/forecast10day/q/" + locationCordinates + ".json";
		if (tenDayForecastHomeTask != null)
			tenDayForecastHomeTask.cancel(true);
		tenDayForecastHomeTask = new HttpConnectionTask(new HttpConnectionTask.BackgroudnTaskListener()
		{
			String response;

			@Override
			public void toDoInBackground(String... param)
			{
				HttpConnectionClassHelper connectionHelper = new HttpConnectionClassHelper(param[0]);
				response = connectionHelper.run();
			}

			@Override
			public void completedInBackground()
			{
				Gson gson = new Gson();
				try
				{
					Forecast10DaysModel data = gson.fromJson(response, Forecast10DaysModel.class);
					// A missing forecast section throws here, and the outer catch then ends the
					// chain.
					if (data != null && data.getForecast().getSimpleForeCast().getForeCastDay() != null)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream out = null;
						try
						{
							out = new ObjectOutputStream(bos);
							out.writeObject(data);
							byte[] dataSend = bos.toByteArray();
							City10DaysForecast city10DaysForecast = new City10DaysForecast();
							city10DaysForecast.setCityforecastData(dataSend);
							city10DaysForecast.setName(cityName);

							if (databaseHelper.ifAlreadyExist10DaysForecast(cityName))
							{
								databaseHelper.updateCity10DaysForecast(city10DaysForecast);
							}
							else
							{
								databaseHelper.createCity10DaysForcast(city10DaysForecast);
							}
							// The hourly request is started only after the 10-day row has been
							// saved.
							retrieveHourlyForecastHome(locationCordinates, cityName);
						}
						catch (IOException e)
						{
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
						}
						finally
						{
							try
							{
								if (out != null)
								{
									out.close();
								}
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
							try
							{
								bos.close();
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
						}
					}
					else
					{
						refreshFlip(false);
						mProgressDialog = null;
					}
				}
				catch (Exception e)
				{
					refreshFlip(false);
					mProgressDialog = null;
				}
			}
		});
		tenDayForecastHomeTask.execute(urlDetails);
	}

	/**
	 * Last link of the home chain. Like retrieveHourlyForecast, it always ends with updateUi,
	 * refreshFlip(false) and clearing the dialog.
	 */
	protected void retrieveHourlyForecastHome(final String locationCordinates, final String cityName)
	{
		urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/hourly/q/" + locationCordinates + ".json";
		if (hourlyForecastHomeTask != null)
			hourlyForecastHomeTask.cancel(true);
		hourlyForecastHomeTask = new HttpConnectionTask(new HttpConnectionTask.BackgroudnTaskListener()
		{
			String response;

			@Override
			public void toDoInBackground(String... param)
			{
				HttpConnectionClassHelper connectionHelper = new HttpConnectionClassHelper(param[0]);
				response = connectionHelper.run();
			}

			@Override
			public void completedInBackground()
			{
				Gson gson = new Gson();
				try
				{
					HourlyModel forecasthourlyModel = gson.fromJson(response, HourlyModel.class);
					if (forecasthourlyModel != null && forecasthourlyModel.getHourlyForecasts() != null)
					{
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream out = null;
						try
						{
							out = new ObjectOutputStream(bos);
							out.writeObject(forecasthourlyModel);
							byte[] dataSend = bos.toByteArray();
							CityHourlyForecast cityhourlyForecast = new CityHourlyForecast();
							cityhourlyForecast.setCityforecastData(dataSend);
							cityhourlyForecast.setName(cityName);

							if (databaseHelper.ifAlreadyExistHourlyForecast(cityName))
							{
								databaseHelper.updateCityHourlyForecast(cityhourlyForecast);
							}
							else
							{
								databaseHelper.createCityHourlyForcast(cityhourlyForecast);
							}

						}
						catch (IOException e)
						{
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
						}
						finally
						{
							try
							{
								if (out != null)
								{
									out.close();
								}
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
							try
							{
								bos.close();
							}
							catch (IOException ex)
							{
							}
							catch (NullPointerException k)
							{
								k.printStackTrace();
							}
							catch (Exception k)
							{
							}
						}
					}

					// Passes the coordinates instead of a URL tag, because these are the urlParam
					// that retrieveHomeDetails stored on the home City row.
					updateUi(locationCordinates);
					refreshFlip(false);
					mProgressDialog = null;
				}
				catch (Exception e)
				{
					updateUi(locationCordinates);
					refreshFlip(false);
					mProgressDialog = null;
				}
			}
		});
		hourlyForecastHomeTask.execute(urlDetails);
	}
	
	

	/**
	 * Does nothing here. It is called at the end of both hourly steps, on success and on error,
	 * with the tag or coordinates of the location that was just fetched.
	 */
	public void updateUi(String urlTag)
	{
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	protected void setDrawerLayoutListener()
	{
		ActionBar actionBar = getSupportActionBar();
		// Gives the action bar a colour-resource background; with the overlay window feature, the
		// content stays visible under it.
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.black_alfa_40));
		actionBar.setBackgroundDrawable(colorDrawable);

		// Needs mDrawerLayout to be set already. onPostCreate uses this toggle to sync the drawer
		// icon.
		actionBarDrawerToggle = new ActionBarDrawerToggle(
				this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.app_name, /* "open drawer" description for accessibility */
				R.string.app_name /* "close drawer" description for accessibility */
		)
		{
			public void onDrawerClosed(View view)
			{
				// The chosen entry is handled here, once the drawer has fully closed, instead of
				// at the moment it is tapped.
				switch (clickedId)
				{
					case R.id.sidebarSettings:
						Intent settings = new Intent(BaseAcitivity.this, SettingsActivity.class);
						startActivity(settings);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					case R.id.sidebarManageLocations:
						Intent manageLocations = new Intent(BaseAcitivity.this, ManageLocationsActivity.class);
						startActivity(manageLocations);  
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					case R.id.sidebarRate:
						// Opens this app's own store listing, built from the package name.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						break;
					case R.id.sidebarInvite:
						InviteFriends.showInviteDialog(BaseAcitivity.this);
						break;
				}

				// Resetting to 0, which matches none of the cases, makes sure a later close with
				// no selection does nothing and an entry is handled only once.
				clickedId = 0;
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}

			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				super.onDrawerSlide(drawerView, slideOffset);
			}

			public void onDrawerStateChanged(int newState)
			{
				super.onDrawerStateChanged(newState);
			}
		};

		actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
		// Registers the toggle so its callbacks, including onDrawerClosed, get the drawer's
		// events.
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer's restored open or closed state. The
		// toggle was created in onCreate, which runs before this.
		actionBarDrawerToggle.syncState();
	}

}
