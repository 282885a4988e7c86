/*
 * Fills each home-screen weather widget from the stored home city. onUpdate reads the city's
 * serialized CityDetail and HourlyModel from DatabaseHelper. It then picks the current-hour
 * forecast, the first hourly entry or the current observation, and writes temperature, conditions,
 * wind, humidity, visibility and a clock string into the RemoteViews. Unit choices come from
 * separate private preference files, while getRemoteViews and getID supply the layout and the
 * background branch. getDateTime(String) commits a REFRESH_CALLED flag through the editor that
 * onUpdate creates, so onUpdate must set that editor first.
 */
package com.fenrorio.weatherapp;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.dravevia.City;
import com.dravevia.CityHourlyForecast;
import com.dravevia.DatabaseHelper;
import com.models.CityDetail;
import com.models.HourlyModel;
import com.models.HourlyModel.HourlyForecast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WeatherWidget extends AppWidgetProvider {

	/**
	 * Layout obtained from getRemoteViews for each widget; every setTextViewText and setBitmap in
	 * onUpdate writes into it before it is pushed.
	 */
	private RemoteViews views;

	private Bitmap bgBitmap = null;

	/**
	 * Home city read from the database; its updatedAt seconds drive the stale check in
	 * getDateTime(String).
	 */
	private City city;

	private DatabaseHelper mDatabaseHelper;

	private SharedPreferences mSharedPreferences;
	/**
	 * Editor on the REFRESH_CALLED file; getDateTime(String) commits through it, so it is null
	 * until onUpdate assigns it.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Activity intent wrapped by the tap PendingIntent; it is rebuilt for each widget id.
	 */
	private Intent intent;

	/**
	 * All stored cities; only the size is used, as the gate for filling the widget and as the
	 * bound on read attempts.
	 */
	private ArrayList<City> arrayListCities;

	/**
	 * Layout selector taken from getID. A value of 1 or 2 picks the crop height for the
	 * background, and any other value leaves the background untouched. It starts at -1.
	 */
	private int ID = -1;

	/**
	 * Context of the current onUpdate call, reused by the helper methods and the preference
	 * lookups.
	 */
	public Context mContext;

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		mDatabaseHelper = DatabaseHelper.getInstance(context);

		mContext = context;

		// MODE_MULTI_PROCESS makes the platform reload this file when another process has changed
		// it.
		mSharedPreferences = mContext.getSharedPreferences("REFRESH_CALLED",
				Service.MODE_MULTI_PROCESS);

		editor = mSharedPreferences.edit();

		arrayListCities = (ArrayList<City>) mDatabaseHelper.getCities();

		// The result is discarded; the shown clock string is computed again each time the fields
		// are written.
		getCurrentTime();
		

		

		

		for (int i = 0; i < appWidgetIds.length; i++) {

			int currentWidgetId = appWidgetIds[i];

			intent = new Intent(context, MainActivity.class);

			views = getRemoteViews();

			ID = getID();

			// With no stored cities nothing is read and no background is set, but the widget still
			// gets its click intent and is pushed.
			if (arrayListCities.size() != 0) {

				// Each pass reads the home city, not city j. A successful read breaks out, so
				// extra passes run only after a caught read failure, up to one attempt per stored
				// city.
				for (int j = 0; j < arrayListCities.size(); j++) {

					city = mDatabaseHelper.getHomeCity();

					views.setTextViewText(R.id.cityname, city.getCityName());

					// The city blob is a Java-serialized CityDetail; its current observation also
					// supplies wind and visibility when hourly data is shown.
					InputStream ips = new ByteArrayInputStream(city.getCityforecastData());
					ObjectInput in = null;

					try {
						in = new ObjectInputStream(ips);

						CityDetail data = (CityDetail) in.readObject();

						CityHourlyForecast cityHourlyForecast = mDatabaseHelper.getCityHourlyForecast(city
								.getCityName());

						InputStream is = new ByteArrayInputStream(cityHourlyForecast.getCityforecastData());

						ObjectInput hourlyFoecastIn = null;

						ArrayList<HourlyForecast> hourlyForecasts;

						hourlyFoecastIn = new ObjectInputStream(is);
						HourlyModel hourlyModel = (HourlyModel) hourlyFoecastIn.readObject();
						hourlyForecasts = hourlyModel.getHourlyForecasts();

						SharedPreferences sharedPreferences = mContext
								.getSharedPreferences("TEMPERATURE_IN_CENTIGRATE", Service.MODE_PRIVATE);

						// A missing key defaults to Celsius.
						boolean preTEMPERATURE_IN_CENTIGRATE_BOOL = sharedPreferences.getBoolean(
								"TEMPERATURE_IN_CENTIGRATE", true);

						Time mTime = new Time();
						mTime.setToNow();

						// With no hourly entries, every field comes from the current observation.
						if (hourlyForecasts.size() == 0) {

							CityDetail.CurrentObservation currentObservation = data
									.getCurrentObservation();

							if (preTEMPERATURE_IN_CENTIGRATE_BOOL) {
								views.setTextViewText(R.id.tempText,
										new StringBuilder().append(currentObservation.getTemp_c())
												.append((char) 0x00B0).append("C").toString());
								
								views.setTextViewText(R.id.feelsLikes,"Feels: "+
										currentObservation.getFeelslike_c()+"°C");
							} else {
								views.setTextViewText(R.id.tempText,
										new StringBuilder().append(currentObservation.getTemp_f())
												.append((char) 0x00B0).append("F").toString());
								
								views.setTextViewText(R.id.feelsLikes,"Feels: "+
										currentObservation.getFeelslike_f()+"°F");
								}
							views.setTextViewText(R.id.weatherText,"Conditions: " +
									currentObservation.getWeather());

						views.setTextViewText(R.id.windText,"Wind: " +
										currentObservation.getWind_string());
								
								views.setTextViewText(R.id.humdityText,"Humidity: " +
										currentObservation.getRelative_humidity());
								
								SharedPreferences visibility_Preferences = mContext
										.getSharedPreferences("VISIBILITY_IN_KM", Service.MODE_PRIVATE);
								// A missing key defaults to miles.
								boolean preVisibilityBool = visibility_Preferences.getBoolean("VISIBILITY_IN_KM",
										false);
								if (preVisibilityBool) {

									views.setTextViewText(R.id.visiblityText,"Visibility: "+
											currentObservation.getVisibility_km()+" km");
								} else {
									views.setTextViewText(R.id.visiblityText,"Visibility: "+
											currentObservation.getVisibility_mi()+" mi");
								}
								
								// Shows "Update Weather" once the data is more than three hours
								// old, or an empty string otherwise; the call also commits the
								// REFRESH_CALLED flag.
								views.setTextViewText(R.id.updatedatText,getDateTime(city.getUpdatedAt()));	
								views.setTextViewText(R.id.timeText,getCurrentTime());
							
						}
					else
					{

						for (int i2 = 0; i2 < hourlyForecasts.size(); i2++) {
							HourlyForecast hourlyForecast = hourlyForecasts.get(i2);

							// The day test compares the trimmed mday text with the day number as
							// text, so " 7" matches day 7. An entry from another day falls to the
							// else branch and writes the first entry instead.
							if (hourlyForecast.getFcttime().getMday().trim()
									.equals(new StringBuilder().append(mTime.monthDay).toString())) {

								// The hour text is compared untrimmed. On a match, for example
								// "14" at 14:xx, this entry fills every field and the loop stops.
								if (hourlyForecast.getFcttime().getHour()
										.equals(new StringBuilder().append(mTime.hour).toString())) {

									if (preTEMPERATURE_IN_CENTIGRATE_BOOL) {
										views.setTextViewText(R.id.tempText,
												new StringBuilder()
														.append(hourlyForecast.getTemp().getMetric())
														.append((char) 0x00B0).append("C").toString());
										
										views.setTextViewText(R.id.feelsLikes,"Feels: "+
												hourlyForecast.getFeelsLike().getMetric()+"°C");
									} else {
										views.setTextViewText(R.id.tempText,
												new StringBuilder()
														.append(hourlyForecast.getTemp().getEnglish())
														.append((char) 0x00B0).append("F").toString());
										
										views.setTextViewText(R.id.feelsLikes,"Feels: "+
												hourlyForecast.getFeelsLike().getEnglish()+"°F");
										}
									views.setTextViewText(R.id.weatherText,"Conditions: " + hourlyForecast.getCondition());

								views.setTextViewText(R.id.windText,"Wind: " + data.getCurrentObservation().getWind_string());
											
										
											// A percent sign is added only when the value lacks
											// one: "65" shows as "Humidity: 65%", and "65%" is
											// kept as is.
											if (hourlyForecast.getHumidity()!=null && !hourlyForecast.getHumidity().contains("%")) {
											
												views.setTextViewText(R.id.humdityText,"Humidity: "+
														hourlyForecast.getHumidity()+"%");
											
											}
											else
											{
												views.setTextViewText(R.id.humdityText,"Humidity: "+
														hourlyForecast.getHumidity());	
											}
											
											SharedPreferences visibility_Preferences = mContext
													.getSharedPreferences("VISIBILITY_IN_KM", Service.MODE_PRIVATE);
											boolean preVisibilityBool = visibility_Preferences.getBoolean("VISIBILITY_IN_KM",
													false);
											if (preVisibilityBool) {

												views.setTextViewText(R.id.visiblityText,"Visibility: "+
														data.getCurrentObservation().getVisibility_km()+" km");
											} else {
												views.setTextViewText(R.id.visiblityText,"Visibility: "+
														data.getCurrentObservation().getVisibility_mi()+" mi");
											}
											
											views.setTextViewText(R.id.updatedatText,getDateTime(city.getUpdatedAt()));	
											views.setTextViewText(R.id.timeText,getCurrentTime());
										
										
									
								
												
										break;
										
								

								}
							} else {

								// This branch runs for each entry whose day differs from today, so
								// a later entry matching today and the current hour in the same
								// pass can still overwrite these fields.
								HourlyForecast firstForecast = hourlyForecasts.get(0);
								
								if (preTEMPERATURE_IN_CENTIGRATE_BOOL) {
									views.setTextViewText(R.id.tempText,
											new StringBuilder()
													.append(firstForecast.getTemp().getMetric())
													.append((char) 0x00B0).append("C").toString());
									
									views.setTextViewText(R.id.feelsLikes,"Feels: "+
											firstForecast.getFeelsLike().getMetric()+"°C");
								} else {
									views.setTextViewText(R.id.tempText,
											new StringBuilder()
													.append(firstForecast.getTemp().getEnglish())
													.append((char) 0x00B0).append("F").toString());
									
									views.setTextViewText(R.id.feelsLikes,"Feels: "+
											firstForecast.getFeelsLike().getEnglish()+"°F");
									}
								views.setTextViewText(R.id.weatherText,"Conditions: " + firstForecast.getCondition());

							views.setTextViewText(R.id.windText,"Wind: " + data.getCurrentObservation().getWind_string());
										
									
										if (firstForecast.getHumidity()!=null && !firstForecast.getHumidity().contains("%")) {
										
											views.setTextViewText(R.id.humdityText,"Humidity: "+
													firstForecast.getHumidity()+"%");
										
										}
										else
										{
											views.setTextViewText(R.id.humdityText,"Humidity: "+
													firstForecast.getHumidity());	
										}
										
										SharedPreferences visibility_Preferences = mContext
												.getSharedPreferences("VISIBILITY_IN_KM", Service.MODE_PRIVATE);
										boolean preVisibilityBool = visibility_Preferences.getBoolean("VISIBILITY_IN_KM",
												false);
										if (preVisibilityBool) {

											views.setTextViewText(R.id.visiblityText,"Visibility: "+
													data.getCurrentObservation().getVisibility_km()+" km");
										} else {
											views.setTextViewText(R.id.visiblityText,"Visibility: "+
													data.getCurrentObservation().getVisibility_mi()+" mi");
										}
										
										views.setTextViewText(R.id.updatedatText,getDateTime(city.getUpdatedAt()));	
										views.setTextViewText(R.id.timeText,getCurrentTime());
									
									
								
							
											
									

							}
						}
					
						}

						// the home city has been shown; no need to read it again
						break;

					} catch (StreamCorruptedException e) {
						// Read failures are only logged; the outer loop then tries the home city
						// again.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} finally {
						// Both streams are closed whether or not reading succeeded; in stays null
						// if the ObjectInputStream constructor threw.
						try {
							ips.close();
						} catch (IOException ex) {
							// ignore close exception
						}
						try {
							if (in != null) {
								in.close();
							}
						} catch (IOException ex) {
							// ignore close exception
						}
					}

				}

					// Background for layout 1. nextInt(41) plus low 0 gives an index from 0 to 40,
					// which ResourceId maps to a fallback image used only when CURRENT_IMAGE_ID
					// holds no stored id.
					if (ID == 1) {
						
						Random r = new Random();
						   int low = 0;
						   int high = 41;
						   int r2 = r.nextInt(high-low) + low;
						   
						   SharedPreferences currentImageIdSP = mContext
									.getSharedPreferences("CURRENT_IMAGE_ID", Service.MODE_PRIVATE);
							int imageID = currentImageIdSP.getInt("CURRENT_IMAGE_ID",
									ResourceId.getId(r2));
							
							DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
							int screenWidth = dm.widthPixels;
							
							InputStream imageStream = mContext.getResources().openRawResource(imageID);
							Bitmap bMap = BitmapFactory.decodeStream(imageStream);
							try {
								imageStream.close();
							} catch (IOException ex) {
							}
							
							// Crops from the top-left down to the widget's dimension height, then
							// stretches to full screen width at that height. Bitmap.createBitmap
							// throws IllegalArgumentException if the image is shorter than that
							// height.
							bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), mContext
									.getResources().getDimensionPixelSize(
											R.dimen.widget_four_one_dimen_height));
							
							bMap = Bitmap.createScaledBitmap(bMap, screenWidth,
									mContext
											.getResources()
											.getDimensionPixelSize(
													R.dimen.widget_four_one_dimen_height),
									false);
							
							views.setBitmap(R.id.layerLL2, "setImageBitmap",
									bMap);
						


					}

					// Same background steps as layout 1 but with the four-by-two height, followed
					// by an optional button image.
					if (ID == 2) {
						
						Random r = new Random();
						   int low = 0;
						   int high = 41;
						   int r2 = r.nextInt(high-low) + low;
						   
						   SharedPreferences currentImageIdSP = mContext
									.getSharedPreferences("CURRENT_IMAGE_ID", Service.MODE_PRIVATE);
							int imageID = currentImageIdSP.getInt("CURRENT_IMAGE_ID",
									ResourceId.getId(r2));
							
							DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
							int screenWidth = dm.widthPixels;
							
							InputStream imageStream = mContext.getResources().openRawResource(imageID);
							Bitmap bMap = BitmapFactory.decodeStream(imageStream);
							try {
								imageStream.close();
							} catch (IOException ex) {
							}
							
							bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), mContext
									.getResources().getDimensionPixelSize(
											R.dimen.widget_four_two_dimen_height));
							
							bMap = Bitmap.createScaledBitmap(bMap, screenWidth,
									mContext
											.getResources()
											.getDimensionPixelSize(
													R.dimen.widget_four_two_dimen_height),
									false);
							
							views.setBitmap(R.id.layerLL2, "setImageBitmap",
									bMap);
						
						
						
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						String previouslyEncodedImage = preferences.getString(
								"image_data", "");
						
						// An empty stored string means no image was saved, so button1 keeps its
						// layout image.
						if( !previouslyEncodedImage.equalsIgnoreCase("") ){
				            // image_data holds Base64-encoded image bytes, which are decoded back
				            // into a bitmap.
				            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
							Bitmap	bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
						    views.setBitmap(R.id.button1, "setImageBitmap", bitmap);
					     }

					}

				}

			

			// Request code 0 with the same MainActivity intent means the platform hands back one
			// matching PendingIntent for every widget.
			PendingIntent PI = PendingIntent.getActivity(context, 0, intent, 0);

			views.setOnClickPendingIntent(R.id.updateLayout, PI);



			appWidgetManager.updateAppWidget(currentWidgetId, views);

		}

		// Started once per onUpdate, after all widgets have been pushed.
		Intent intent = new Intent(context, BroadcastService.class);

		context.startService(intent);

		// Closed only after every widget has been filled, since each pass reads from the helper.
		mDatabaseHelper.close();

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Supplies the RemoteViews that onUpdate fills for every widget id; this version returns null.
	 */
	public RemoteViews getRemoteViews() {
		return null;
	}

	/**
	 * Supplies the layout selector that onUpdate stores into ID; this version returns the field
	 * itself, -1 at first.
	 */
	public int getID() {

		return ID;

	}

	/**
	 * Current local time formatted as yyyy-MM-dd HH:mm:ss in the default locale.
	 */
	public String getDateTime() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());

		Date date = new Date();

		return sdf.format(date);
	}

	/**
	 * Turns the format2445 stamp (yyyyMMddTHHmmss) into a 12-hour string by reading the hour and
	 * minute after the T. For example, 14:05 gives "2:05 PM", 00:30 gives "12:30 AM", 12:10 gives
	 * "12:10 PM" and 09:07 gives "9:07 AM".
	 */
	private String getCurrentTime() {

		Time mTime = new Time();
		mTime.setToNow();
		String time = mTime.format2445();
		String[] parts = time.split("T");
		int hrs;
		String hrsString;
		hrs = Integer.parseInt(parts[1].substring(0, 2));

		if (hrs > 12 && hrs < 24) {
			hrs = hrs - 12;
			hrsString = hrs + ":" + parts[1].substring(2, 4) + " PM";
		} else if (hrs == 0 || hrs == 24) {

			hrsString = "12:" + parts[1].substring(2, 4) + " AM";
		} else if (hrs == 12) {
			hrsString = hrs + ":" + parts[1].substring(2, 4) + " PM";
		} else {
			hrsString = hrs + ":" + parts[1].substring(2, 4) + " AM";
		}

		return hrsString;

	}

	/**
	 * Treats the stored update time as epoch seconds in text. At 4 hours old, diff is 14400 and
	 * mins is 240, which is above 180, so true is committed and "Update Weather" is returned.
	 * Anything up to 180 minutes commits false and returns an empty string. Non-numeric text
	 * throws NumberFormatException.
	 */
	private String getDateTime(String updatedAtSeconds) {

		Time now = new Time();
		now.setToNow();

		// Converts to epoch seconds; toMillis(true) ignores the isDst field.
		long nowSeconds = now.toMillis(true) / 1000;

		Long updatedSeconds = Long.valueOf(updatedAtSeconds);
		String timeText = "";
		long diff = nowSeconds - updatedSeconds;

		long mins = diff / 60;
		if (mins > 180) {
			// Committed synchronously so the flag is on disk before the widget is pushed.
			editor.putBoolean("REFRESH_CALLED", true);
			editor.commit();
			timeText = "Update Weather";
		} else {
			editor.putBoolean("REFRESH_CALLED", false);
			editor.commit();
			timeText = "";
		}
		return timeText;
	}

}
