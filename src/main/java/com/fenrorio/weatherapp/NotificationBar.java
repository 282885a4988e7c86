/*
 * Builds and posts a persistent home-city weather notification, or cancels it. showNotification
 * returns at once if the "NOTIFICATION_ON" preference is off. Otherwise it crops a background
 * drawable into a custom RemoteViews layout. It then deserializes two blobs from DatabaseHelper:
 * the home city's CityDetail and its HourlyModel. The current hour's forecast, or the current
 * observation, fills the title, condition and temperature text. IOException and
 * ClassNotFoundException are printed, and any other exception is swallowed, so a failure leaves no
 * notification posted.
 */
package com.fenrorio.weatherapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.dravevia.City;
import com.dravevia.CityHourlyForecast;
import com.dravevia.DatabaseHelper;
import com.models.CityDetail;
import com.models.HourlyModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Random;

public class NotificationBar {
	private Context mContext;
	/**
	 * Lazily created singleton; only the Context passed on the first getInstance call is kept, and
	 * later contexts are ignored.
	 */
	static NotificationBar mNotificationBar;
	public NotificationBar(Context _context) {
		mContext = _context;
	}
	public static NotificationBar getInstance(Context _context)
	{
		if(mNotificationBar==null)
		{
			mNotificationBar = new NotificationBar(_context);
		}
		return mNotificationBar;
	}
	RemoteViews remoteViews;
	public void showNotification()
	{
		try {
		SharedPreferences notification_preference = mContext.getSharedPreferences("NOTIFICATION_ON", Context.MODE_PRIVATE);
		// The preference defaults to true, so the notification is shown until something stores
		// false under this key.
		boolean notificaion_on = notification_preference.getBoolean("NOTIFICATION_ON",true);
        if(notificaion_on)
        {
        	remoteViews = new RemoteViews(mContext.getPackageName(),R.layout.notification_view);
            NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.drawable.new_new)
            .setContent(remoteViews);
			Random generator = new Random(); 
			// nextInt(41) yields 0 to 40, the index handed to ResourceId.getId.
 			int randomNumber = generator.nextInt(41); 
			SharedPreferences currentImageIdSP = mContext.getSharedPreferences("CURRENT_IMAGE_ID", Context.MODE_PRIVATE);
			// A stored CURRENT_IMAGE_ID wins; the random drawable is only the default when no id
			// was ever saved.
			int imgId = currentImageIdSP.getInt("CURRENT_IMAGE_ID",ResourceId.getId(randomNumber));
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			int w = metrics.widthPixels;
			InputStream is = mContext.getResources().openRawResource(imgId);
			Bitmap bitmap= BitmapFactory.decodeStream(is);
			is.close();
			// Keeps the full width but only the top strip, as tall as the platform's large-icon
			// height. The source image must be at least that tall, or createBitmap throws and the
			// outer catch drops the notification. The next line stretches that strip to the screen
			// width, e.g. a 1440-wide strip becomes 1080 wide on a 1080-pixel screen with its
			// height unchanged.
			bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
			
			bitmap = Bitmap.createScaledBitmap(bitmap , w, mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), false);
			remoteViews.setBitmap(R.id.containerImage, "setImageBitmap", bitmap);

			DatabaseHelper db=DatabaseHelper.getInstance(mContext);
			City homecity = db.getHomeCity();
			// With no home city set, homecity is null and the NullPointerException here ends up in
			// the outer catch.
			CityHourlyForecast cityForecasts=db.getCityHourlyForecast(homecity.getCityName());
			
			    // bais holds the serialized HourlyModel and bis the serialized CityDetail; each
			    // must deserialize to exactly that class or the casts below throw.
			    ByteArrayInputStream bais = new ByteArrayInputStream(cityForecasts.getCityforecastData());
		        ByteArrayInputStream bis = new ByteArrayInputStream(homecity.getCityforecastData());
		        ObjectInput in = null;

		        try {
		            in = new ObjectInputStream(bis);
		            CityDetail mcityDetail=(CityDetail) in.readObject();

		            CityDetail.CurrentObservation currentObservation =  mcityDetail.getCurrentObservation();
					

					ObjectInputStream objectInputStream = new ObjectInputStream(bais);
					HourlyModel hourly=(HourlyModel) objectInputStream.readObject();
					ArrayList<HourlyModel.HourlyForecast> hourlyForecasts = hourly.getHourlyForecasts();
					Time time=new Time();
					time.setToNow(); 
		            Intent resultIntent = new Intent(mContext, MainActivity.class);
		            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		            // Adds the back stack for the Intent (but not the Intent itself)
		            stackBuilder.addParentStack(MainActivity.class);
		            // Adds the Intent that starts the Activity to the top of the stack
		            stackBuilder.addNextIntent(resultIntent);
		            PendingIntent resultPendingIntent =  stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		            mBuilder.setContentIntent(resultPendingIntent);
		            Notification notification = mBuilder.build();
		            SharedPreferences sharedPreferences = mContext.getSharedPreferences("TEMPERATURE_IN_CENTIGRATE", Context.MODE_PRIVATE);
		            // Defaults to Celsius; the flag chooses both the ticker unit and the on-screen
		            // unit.
		            boolean tempInCentigrate=sharedPreferences.getBoolean("TEMPERATURE_IN_CENTIGRATE",true);
		            // With no hourly entries, the text falls back to the current observation from
		            // CityDetail.
		            if(hourlyForecasts.size() == 0){
						remoteViews.setTextViewText(R.id.titleText, homecity.getCityName());
						remoteViews.setTextViewText(R.id.conditionText, currentObservation.getWeather());
						remoteViews.setTextViewText(R.id.titleText, homecity.getCityName());
						if(tempInCentigrate)
							notification.tickerText=currentObservation.getTemp_c()+"\u00B0C";
						else 
							notification.tickerText=currentObservation.getTemp_f()+"\u00B0F";
						if(tempInCentigrate)
							remoteViews.setTextViewText(R.id.icon, currentObservation.getTemp_c()+"\u00B0C");
						else 
							remoteViews.setTextViewText(R.id.icon, currentObservation.getTemp_f()+"\u00B0F");
					}
		            else{
		            	for (int index = 0; index < hourlyForecasts.size(); index++) {

							HourlyModel.HourlyForecast  hourlyForecast = hourlyForecasts.get(index);
							
							// Both sides are compared as strings: the entry's trimmed day must
							// equal the numeric day of month, and its untrimmed hour must equal
							// time.hour (0 to 23). For example, at 14:20 on the 5th, an entry with
							// day "5" and hour "14" matches. A matching entry fills the views and
							// stops the loop.
							if(hourlyForecast.getFcttime().getMday().trim().equals(time.monthDay+"")) {
							if(hourlyForecast.getFcttime().getHour().equals(time.hour+""))

							{
							remoteViews.setTextViewText(R.id.titleText, homecity.getCityName());
							remoteViews.setTextViewText(R.id.conditionText, hourlyForecast.getCondition());
							if(tempInCentigrate)
							notification.tickerText=hourlyForecast.getTemp().getMetric()+"\u00B0C";
							else 
								notification.tickerText=hourlyForecast.getTemp().getEnglish()+"\u00B0F";
						if(tempInCentigrate)
							remoteViews.setTextViewText(R.id.icon, hourlyForecast.getTemp().getMetric()+"\u00B0C");
							else 
								remoteViews.setTextViewText(R.id.icon, hourlyForecast.getTemp().getEnglish()+"\u00B0F");
							break;
						}
							}
						else {
							// Forecast is not for today: show the first entry
							HourlyModel.HourlyForecast  firstForecast = hourlyForecasts.get(0);
							// This branch does not break, so every non-today entry rewrites the
							// same first-entry values. A later entry matching the current hour
							// still overwrites them before the loop ends.
							remoteViews.setTextViewText(R.id.titleText, homecity.getCityName());
							remoteViews.setTextViewText(R.id.conditionText, firstForecast.getCondition());

							if(tempInCentigrate)
							notification.tickerText=firstForecast.getTemp().getMetric()+"\u00B0C";
							else 
								notification.tickerText=firstForecast.getTemp().getEnglish()+"\u00B0F";
						if(tempInCentigrate)
							remoteViews.setTextViewText(R.id.icon, firstForecast.getTemp().getMetric()+"\u00B0C");
							else 
								remoteViews.setTextViewText(R.id.icon, firstForecast.getTemp().getEnglish()+"\u00B0F");

						}
					}
		            }
		           NotificationManager mNotificationManager =
				    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		            	// Set on the built Notification so the user cannot swipe it away; only
		            	// hideNotification removes it.
		            	notification.flags=Notification.FLAG_NO_CLEAR;
					 // Id 100 is shared with hideNotification, so each call replaces the previous
					 // notification instead of stacking a new one.
					 mNotificationManager.notify(100, notification);
		          
		        } catch (IOException ex) {
		            ex.printStackTrace();
		        } catch (ClassNotFoundException ex) {
		            ex.printStackTrace();
		        } finally {
		            try {
		                bis.close();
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
		} catch (Exception e) {
			// any other failure while building the notification is ignored
		}
				}
	
	/**
	 * Cancels the notification posted under id 100; it has no effect if none is showing.
	 */
	public void hideNotification()
	{
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(100);
	}
}
