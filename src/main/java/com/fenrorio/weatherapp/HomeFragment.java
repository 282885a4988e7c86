/*
 * Shows one city's weather as a page: it builds the layout, picks a random background, and reads
 * cached weather that was stored with Java serialization. Current conditions come from the city
 * list held by MainActivity, and the 10-day and hourly forecasts come from DatabaseHelper. A
 * single ListView carries everything: its header view holds the current-condition text, the hourly
 * strip and the 5/10-day toggles, and its rows come from Forecast10DaysAdapter. Unit preferences
 * are read each time updateUi runs. The page at position 0 also stores its background image id and
 * its recoloured condition icon in shared preferences. Any failure that escapes the inner handlers
 * ends in MainActivity.getLocation().
 */
package com.fenrorio.weatherapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.format.Time;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevia.City;
import com.dravevia.City10DaysForecast;
import com.dravevia.CityHourlyForecast;
import com.dravevia.DatabaseHelper;
import com.horizontallistview.CustomHScrollView;
import com.horizontallistview.HorizontalListView;
import com.models.CityDetail;
import com.models.Forecast10DaysModel;
import com.models.HourlyModel;
import com.models.SearchResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Each instance renders the city found at index mPageNumber in MainActivity's city list, so the
 * host activity must be a MainActivity and that list must already be filled when the view is
 * created.
 */
public class HomeFragment extends Fragment {

    /**
     * This is the index into MainActivity's city list, read from the "POSITION" argument. Only
     * page 0 writes the background id and the encoded icon to preferences.
     */
    private int mPageNumber=0;
    private TextView locationText,detailsTextView,visibilityText,humidity_Text;
    private TextView currentTemp,windText,weatherStatus,weatherConditions,feelsLike,uvText;
    private ImageView cityWeatherIcon,backgroundImage;
    private View containerView;
    private TextView highLowTemp;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ActionBar actionBar;

    /**
     * This is the hourly strip inside the header. Its item views are produced on demand by the
     * recycle listener set in updateUi.
     */
    private CustomHScrollView customHorizontalScrollView;
    private ListView mForeCastListView;
    /**
     * This field is assigned only inside updateUi's 10-day block. The day5/day10 click handlers
     * resize it and then tell it to refresh.
     */
    private Forecast10DaysAdapter forecast10DaysAdapter;
    private TextView day5,day10;

    private View contentView;

    /**
     * This holds the "City" argument. It is stored but not read again in this class, because the
     * city actually shown is taken from MainActivity by page index.
     */
    private SearchResult.SearchCity searchCity;
    /**
     * This is deserialized in the first block of updateUi. The 10-day and hourly blocks fall back
     * to it for humidity and for the empty-hourly case.
     */
    CityDetail.CurrentObservation currentObservation;
    CityDetail cityDetail;
    private SharedPreferences currentImageId;


    /**
     * The temperature-unit flag is kept as a field because the hourly recycle listener reads it
     * later, each time it builds an item view.
     */
    private boolean tempInCentigrate;
    /**
     * The hourly list is shared with the recycle listener, which indexes into it by position
     * whenever the strip asks for a view.
     */
    private ArrayList<HourlyModel.HourlyForecast> hourlyForecasts;
    private DatabaseHelper databaseHelper;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment returns the view and
        // the framework attaches it.
        containerView = inflater.inflate(R.layout.home_layout, container, false);
        mContext = getActivity();
        mForeCastListView = (ListView) containerView.findViewById(R.id.forecastListView);
        mLayoutInflater = LayoutInflater.from(mContext);
        // The header is inflated without a parent since it only gets one when updateUi adds it to
        // mForeCastListView as a header view.
        contentView=mLayoutInflater.inflate(R.layout.weatherlistview_header,null);

        customHorizontalScrollView = (CustomHScrollView) contentView.findViewById(R.id.customHorizontalScrollView);
        customHorizontalScrollView.setOrientation(HorizontalListView.Orientation.VERTICAL);
        customHorizontalScrollView.setHorizontalScrollBarEnabled(false);

        databaseHelper=DatabaseHelper.getInstance(mContext);



        // Without arguments the page stays 0 and searchCity stays null, so the first city is shown
        // and page-0 side effects still run.
        if (getArguments() != null) {
            Bundle bundle=getArguments();
            searchCity = (SearchResult.SearchCity) bundle.getSerializable("City");
            mPageNumber = bundle.getInt("POSITION");
        }

        // nextInt(41) gives a value from 0 to 40 inclusive, so randomNum covers 0 to 40.
        // ResourceId maps it to the raw resource that is decoded below.
        Random rand = new Random();
        int min = 0;
        int max = 40;
        int randomNum = rand.nextInt((max - min) + 1) + min;
        int imageID=ResourceId.getId(randomNum);
        // Only the first page records the chosen background id, so the stored value follows page 0
        // and not whichever page was created last.
        if(mPageNumber==0){
          currentImageId=mContext.getSharedPreferences("CURRENT_IMAGE_ID", Context.MODE_PRIVATE);
          SharedPreferences.Editor imageIdEditor = currentImageId.edit();
          imageIdEditor.putInt("CURRENT_IMAGE_ID", imageID);
          // The write uses commit() rather than apply(), so it is synchronous and finishes before
          // the bitmap is decoded.
          imageIdEditor.commit();
        }

        backgroundImage = (ImageView) containerView.findViewById(R.id.backgroundImage);
        // The raw resource is decoded straight into a full bitmap, and the stream is closed right
        // after. A failure to close is ignored because the bitmap is already decoded.
        InputStream is  = getResources().openRawResource(imageID);
        Bitmap originalBitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException ex) {
        }
        backgroundImage.setImageBitmap(originalBitmap);

        locationText = (TextView) contentView.findViewById(R.id.locationText);
        currentTemp = (TextView) contentView.findViewById(R.id.currentTemp);
        feelsLike = (TextView) contentView.findViewById(R.id.feelsLike);
        weatherConditions = (TextView) contentView.findViewById(R.id.weatherConditions);
        humidity_Text = (TextView) contentView.findViewById(R.id.humidity_Text);
        windText = (TextView) contentView.findViewById(R.id.windText);
        visibilityText = (TextView) contentView.findViewById(R.id.visibilityText);
        // The field named uvText is bound to the windDirectionText view, and later it receives the
        // UV value.
        uvText = (TextView) contentView.findViewById(R.id.windDirectionText);
        highLowTemp = (TextView) contentView.findViewById(R.id.highLowTemp);
        weatherStatus = (TextView) contentView.findViewById(R.id.weatherStatus);
        detailsTextView = (TextView) contentView.findViewById(R.id.detailsTextView);
        cityWeatherIcon = (ImageView) contentView.findViewById(R.id.cityWeatherIcon);
        day5 = (TextView) contentView.findViewById(R.id.day5);
        // Day5 starts bold as the highlighted choice. Each toggle sets its own typeface to bold,
        // sets the other to normal, and resizes the adapter to 5 or 10 rows.
        day5.setTypeface(null, Typeface.BOLD);
        day5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                day10.setTypeface(null, Typeface.NORMAL);
                day5.setTypeface(null, Typeface.BOLD);
                forecast10DaysAdapter.setSize(5);
                forecast10DaysAdapter.notifyDataSetChanged();
            }
         });
         day10 = (TextView) contentView.findViewById(R.id.day10);
         day10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                day10.setTypeface(null, Typeface.BOLD);
                day5.setTypeface(null, Typeface.NORMAL);
                forecast10DaysAdapter.setSize(10);
                forecast10DaysAdapter.notifyDataSetChanged();
            }
         });
         // updateUi must run after every view lookup above, because it writes into all of those
         // fields.
         updateUi();

         return containerView;
     }

    /**
     * Fills the page in three stages, each with its own try/finally. First it deserializes current
     * conditions from the City blob, then the 10-day forecast, then the hourly forecast.
     * Exceptions inside a stage are printed and the next stage still runs. An exception outside
     * the stages, such as a page index past the end of the city list, reaches the outer catch and
     * calls getLocation().
     */
    private void updateUi() {

        try {
            SharedPreferences tempPreference = mContext.getSharedPreferences("TEMPERATURE_IN_CENTIGRATE", Context.MODE_PRIVATE);
            // The temperature unit defaults to Celsius when the preference was never written.
            tempInCentigrate=tempPreference.getBoolean("TEMPERATURE_IN_CENTIGRATE", true);
            final SharedPreferences visibility_Preferences = mContext.getSharedPreferences("VISIBILITY_IN_KM", Context.MODE_PRIVATE);
            // VISIBILITY_IN_KM defaults to false. Besides visibility, it also chooses between kph
            // and mph for wind below.
            boolean visibilityInKm = visibility_Preferences.getBoolean("VISIBILITY_IN_KM", false);

            City city = ((MainActivity)mContext).getArrayListCities().get(mPageNumber);
            ByteArrayInputStream bisCity = new ByteArrayInputStream(city.getCityforecastData());
            ObjectInput inCity = null;
            try {

                inCity = new ObjectInputStream(bisCity);
                // If the blob fails to deserialize, cityDetail and currentObservation keep their
                // previous values, which are null on first creation. Later stages that read
                // currentObservation then throw, and their own catch blocks handle it.
                cityDetail= (CityDetail) inCity.readObject();
                currentObservation=cityDetail.getCurrentObservation();
                locationText.setText(city.getCityName());
                locationText.setVisibility(View.VISIBLE);

                // Picasso loads the icon asynchronously, and the transform below runs before the
                // result reaches cityWeatherIcon.
                Picasso.with(mContext).load(currentObservation.getIcon_url()).
                        transform(new Transformation() {
                            @Override
                            public Bitmap transform(Bitmap source)
                            {
                                // Recolours the icon to white using only the blue channel as
                                // opacity. A pixel of -1 (opaque white) becomes 0, which is
                                // transparent. For any other pixel, shifting left by 8 moves blue
                                // into the top byte, the mask keeps only that byte, and the
                                // inversion gives alpha = 255 - blue with RGB all ones. For
                                // example, a blue byte of 0x40 gives 0xBFFFFFFF. Opaque black
                                // first becomes -1 and is then set to 0 by the next check.
                                int[] allpixels = new int[source.getHeight() * source.getWidth()];

                                source.getPixels(allpixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                                for(int i=0;i<source.getHeight()*source.getWidth();i++) {
                                    if(allpixels[i]==-1){
                                        allpixels[i]=allpixels[i]&0x00000000;
                                    }else{
                                        allpixels[i]=allpixels[i]<<8;
                                        allpixels[i]=allpixels[i]&0xff000000;
                                        allpixels[i]=~allpixels[i]&0xffffffff;
                                    }
                                    if(allpixels[i]==-1){
                                        allpixels[i]=0;
                                    }
                                    if(allpixels[i]==150994943){
                                        allpixels[i]=0xffffff00;
                                    }
                                }
                                // Create a new bitmap from int array
                                Bitmap destImage = Bitmap.createBitmap(allpixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

                                // Picasso expects a transformation that returns a new bitmap to
                                // recycle its source. source must not be used after this line.
                                source.recycle();
                                // On page 0 the recoloured icon is compressed to PNG,
                                // Base64-encoded and committed under "image_data" in the default
                                // shared preferences.
                                if(mPageNumber==0){
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    destImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] image = baos.toByteArray();
                                    String encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putString("image_data", encodedImage);
                                    edit.commit();
                                }
                                return destImage;
                            }

                            @Override
                            public String key() {
                                return "square()";
                            }
                        }).into(cityWeatherIcon);
                if(!visibilityInKm){
                    // The unit text is appended to whatever the layout already shows in windText,
                    // so the label comes from the layout and the value from the observation.
                    windText.setText(windText.getText()+currentObservation.getWind_mph()+" mph");
                }else{
                    windText.setText(windText.getText()+currentObservation.getWind_kph()+" kph");
                }
                windText.setVisibility(View.VISIBLE);
                if(!visibilityInKm){
                    // Visibility follows the same preference as wind, in miles when the flag is
                    // false and in kilometres when it is true.
                    visibilityText.setText(visibilityText.getText()+currentObservation.getVisibility_mi()+" mi");
                }else{
                    visibilityText.setText(visibilityText.getText()+currentObservation.getVisibility_km()+" km");
                }
                visibilityText.setVisibility(View.VISIBLE);
                uvText.setText(uvText.getText()+currentObservation.getUV());
                uvText.setVisibility(View.VISIBLE);

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }finally {
                // Both streams are closed separately, so a failure closing one does not skip the
                // other. Close errors are ignored.
                try {
                    if (bisCity != null) {
                        bisCity.close();
                    }
                } catch (IOException ex) {
                }
                try {
                    if (inCity != null) {
                        inCity.close();
                    }
                } catch (IOException ex) {
                }
            }

            // getDateTime runs twice here, once for the test and once for the text. With its empty
            // result the else branch runs and hides the status view.
            if(getDateTime(city.getUpdatedAt()).trim().length()>0){
                weatherStatus.setText(getDateTime(city.getUpdatedAt()));
                weatherStatus.setVisibility(View.VISIBLE);
            }else{
                weatherStatus.setVisibility(View.GONE);
            }
            detailsTextView.setVisibility(View.VISIBLE);
            day5.setVisibility(View.VISIBLE);
            day10.setVisibility(View.VISIBLE);

            // The 10-day forecast is looked up by city name. Its data is deserialized the same way
            // as the current conditions.
            City10DaysForecast city10DaysForecast=databaseHelper.getCity10DaysForecast(city.getCityName());
            ByteArrayInputStream bis = new ByteArrayInputStream(city10DaysForecast.getCityforecastData());
            ObjectInput in = null;
            try {
                in = new ObjectInputStream(bis);
                Forecast10DaysModel forecast10DaysModel= (Forecast10DaysModel) in.readObject();
                ArrayList<Forecast10DaysModel.Forecast.SimpleForeCast.ForeCastDay> foreCastDaysArrayList=forecast10DaysModel.getForecast().getSimpleForeCast().getForeCastDay();

                contentView.findViewById(R.id.weatherForecast).setVisibility(View.VISIBLE);
                // The header is added here, inside this try, so it is attached only when the
                // 10-day data deserializes. It is added before setAdapter, which older ListView
                // versions require, and with isSelectable false so the header is not clickable.
                mForeCastListView.addHeaderView(contentView, null, false);
                View view = new View(mContext);
                // The footer is an empty spacer whose height is the activity_vertical_margin
                // dimension, leaving a gap below the last forecast row.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
                mForeCastListView.addFooterView(view);

                forecast10DaysAdapter=new Forecast10DaysAdapter(mContext,foreCastDaysArrayList);
                mForeCastListView.setAdapter(forecast10DaysAdapter);
                forecast10DaysAdapter.notifyDataSetChanged();
                // Today's high/low come from element 0 of the 10-day list; an empty list throws
                // and is caught below, once the adapter is set, so the page and toggles still show.
                if(tempInCentigrate){
                    // 0x00B0 is the degree sign, so Celsius output reads like "High: 21°C  Low:
                    // 12°C".
                    highLowTemp.setText("High: "+foreCastDaysArrayList.get(0).getHighTemp().getCelsius()+(char) 0x00B0+"C"+"  Low: "+foreCastDaysArrayList.get(0).getLowTemp().getCelsius()+(char) 0x00B0+"C");
                }else{
                    highLowTemp.setText("High: "+foreCastDaysArrayList.get(0).getHighTemp().getFahrenheit()+(char) 0x00B0+"F"+"  Low: "+foreCastDaysArrayList.get(0).getLowTemp().getFahrenheit()+(char) 0x00B0+"F");
                }
                highLowTemp.setVisibility(View.VISIBLE);

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException ex) {
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                }catch (NullPointerException e) {
                    e. printStackTrace();
                }catch (Exception e){

                }
            }
            // The variable in is reused for the hourly stream. The 10-day finally has already
            // closed the previous stream it held.
            CityHourlyForecast cityHourlyForecast=databaseHelper.getCityHourlyForecast(city.getCityName());
            ByteArrayInputStream bishourly = new ByteArrayInputStream(cityHourlyForecast.getCityforecastData());
            try {

                in = new ObjectInputStream(bishourly);
                HourlyModel hourlyModel=(HourlyModel) in.readObject();
                hourlyForecasts=hourlyModel.getHourlyForecasts();

                // Time.setToNow fills monthDay (1 to 31) and hour (0 to 23) as ints. They are
                // compared as unpadded strings, so at 9 o'clock getHour() must be exactly "9" to
                // match.
                Time time=new Time();
                time.setToNow();
                if(hourlyForecasts.size()!=0){
                    // The loop scans every entry. An entry for today and the current hour fills
                    // the current values and stops the loop. An entry for another day writes
                    // element 0's values and lets the loop continue, so a later entry that matches
                    // today and this hour still overwrites them. Today's entries for other hours
                    // change nothing.
                    for(int z=0;z<hourlyForecasts.size();z++){
                        HourlyModel.HourlyForecast hourlyForecast=hourlyForecasts.get(z);
                        if(hourlyForecast.getFcttime().getMday().trim().equals(time.monthDay+"")){

                            if(hourlyForecast.getFcttime().getHour().equals(time.hour+"")){
                                if(tempInCentigrate){
                                    currentTemp.setText(hourlyForecast.getTemp().getMetric()+""+(char) 0x00B0+"C");
                                }else{
                                    currentTemp.setText(hourlyForecast.getTemp().getEnglish()+""+(char) 0x00B0+"F");
                                }
                                currentTemp.setVisibility(View.VISIBLE);
                                if(tempInCentigrate){
                                    feelsLike.setText("Feels: "+hourlyForecast.getFeelsLike().getMetric()+"°C");
                                }else{
                                    feelsLike.setText("Feels: "+hourlyForecast.getFeelsLike().getEnglish()+"°F");
                                }

                                feelsLike.setVisibility(View.VISIBLE);
                                weatherConditions.setText("Conditions: "+hourlyForecast.getCondition());
                                weatherConditions.setVisibility(View.VISIBLE);
                                // Humidity is shown in one of three ways. When the forecast has
                                // none, it falls back to the observation's relative humidity. A
                                // value that already contains "%" is shown as is. Anything else
                                // gets "%" appended, so "65" is shown as "Humidity: 65%".
                                if(hourlyForecast.getHumidity()==null || hourlyForecast.getHumidity().contains("%")){
                                    if(hourlyForecast.getHumidity()==null){
                                        humidity_Text.setText("Humidity: "+currentObservation.getRelative_humidity());
                                    }else{
                                        humidity_Text.setText("Humidity: "+hourlyForecast.getHumidity());
                                    }
                                }else{
                                    humidity_Text.setText("Humidity: "+hourlyForecast.getHumidity()+"%");
                                }

                                humidity_Text.setVisibility(View.VISIBLE);
                                break;
                            }
                        }else{

                            HourlyModel.HourlyForecast firstForecast=hourlyForecasts.get(0);
                            if(tempInCentigrate){
                                currentTemp.setText(firstForecast.getTemp().getMetric()+""+(char) 0x00B0+"C");
                            }else{
                                currentTemp.setText(firstForecast.getTemp().getEnglish()+""+(char) 0x00B0+"F");
                            }
                            currentTemp.setVisibility(View.VISIBLE);
                            if(tempInCentigrate){
                                feelsLike.setText("Feels: "+firstForecast.getFeelsLike().getMetric()+"°C");
                            }else{
                                feelsLike.setText("Feels: "+firstForecast.getFeelsLike().getEnglish()+"°F");
                            }

                            feelsLike.setVisibility(View.VISIBLE);
                            weatherConditions.setText("Conditions: "+firstForecast.getCondition());
                            weatherConditions.setVisibility(View.VISIBLE);
                            if(firstForecast.getHumidity()==null || firstForecast.getHumidity().contains("%")){
                                if(firstForecast.getHumidity()==null){
                                    humidity_Text.setText("Humidity: "+currentObservation.getRelative_humidity());
                                }else{
                                    humidity_Text.setText("Humidity: "+firstForecast.getHumidity());
                                }
                            }else{
                                humidity_Text.setText("Humidity: "+firstForecast.getHumidity()+"%");
                            }
                            humidity_Text.setVisibility(View.VISIBLE);
                        }

                    }
                }else{
                    // With no hourly entries, the current observation supplies every value.
                    // Feels-like, conditions and humidity are appended to the labels already in
                    // the layout rather than given their own prefixes.
                    if(tempInCentigrate){
                        currentTemp.setText(currentObservation.getTemp_c()+""+(char) 0x00B0+"C");
                    }else{
                        currentTemp.setText(currentObservation.getTemp_f()+""+(char) 0x00B0+"F");
                    }
                    currentTemp.setVisibility(View.VISIBLE);
                    if(tempInCentigrate){
                        feelsLike.setText(feelsLike.getText()+currentObservation.getFeelslike_c()+"°C");
                    }else{
                        feelsLike.setText(feelsLike.getText().toString()+currentObservation.getFeelslike_f()+""+(char) 0x00B0+"F");
                    }
                    feelsLike.setVisibility(View.VISIBLE);
                    weatherConditions.setText(weatherConditions.getText()+currentObservation.getWeather());
                    weatherConditions.setVisibility(View.VISIBLE);
                    humidity_Text.setText(humidity_Text.getText()+currentObservation.getRelative_humidity());
                    humidity_Text.setVisibility(View.VISIBLE);
                }


                customHorizontalScrollView.setOrientation(HorizontalListView.Orientation.VERTICAL);
                customHorizontalScrollView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // The strip is given the entry count and a callback. For each position the
                // callback builds or reuses a view, and it reads hourlyForecasts and
                // tempInCentigrate from the fields every time it runs.
                customHorizontalScrollView.setViewRecycleListner(hourlyForecasts.size(), new CustomHScrollView.ViewRecycleListner() {
                    @Override
                    public View getCompatibleView(int position, View view, ViewGroup viewGroup) {

                        // A non-null view is a recycled item view and is refilled in place.
                        // Otherwise a new one is inflated from the hourlyforecast layout.
                        if (view == null) {
                            view = mLayoutInflater.inflate(R.layout.hourlyforecast, null);
                        }

                        final HourlyModel.HourlyForecast hourlyForecast=hourlyForecasts.get(position);

                        ((TextView)view.findViewById(R.id.timeText)).setText(hourlyForecast.getFcttime().getHour()+":"+hourlyForecast.getFcttime().getMin()+"");
                        if(tempInCentigrate){
                            ((TextView)view.findViewById(R.id.tempText)).setText(hourlyForecast.getTemp().getMetric()+""+(char) 0x00B0+"C");
                        }else{
                            ((TextView)view.findViewById(R.id.tempText)).setText(hourlyForecast.getTemp().getEnglish()+""+(char) 0x00B0+"F");
                        }

                        ImageView imageView=(ImageView)view.findViewById(R.id.weatherimage);
                        Picasso.with(mContext).load(hourlyForecast.getIcon_url()).
                                transform(new Transformation() {

                                    @Override
                                    public Bitmap transform(Bitmap source)
                                    {

                                        int[] allpixels = new int[source.getHeight() * source.getWidth()];

                                        source.getPixels(allpixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                                        for(int i=0;i<source.getHeight()*source.getWidth();i++) {
                                            if(allpixels[i]==-1){
                                                allpixels[i]=allpixels[i]&0x00000000;
                                            }else{
                                                allpixels[i]=allpixels[i]<<8;
                                                allpixels[i]=allpixels[i]&0xff000000;
                                                allpixels[i]=~allpixels[i]&0xffffffff;
                                            }
                                            if(allpixels[i]==-1){
                                                allpixels[i]=0;
                                            }
                                            if(allpixels[i]==150994943){
                                                allpixels[i]=0xffffff00;
                                            }
                                        }
                                        // Create a new bitmap from int array
                                        Bitmap destImage = Bitmap.createBitmap(allpixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                                        source.recycle();
                                        return destImage;

                                    }

                                    @Override
                                    public String key() {
                                        return "square()";
                                    }
                                }).into(imageView);

                        // Item views are made non-clickable, so the strip only displays hours.
                        view.setClickable(false);
                        return view;
                    }
                });


            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // The hourly byte stream and the reused object stream are closed independently,
                // and their close errors are swallowed.
                try {
                    if (bishourly != null) {
                        bishourly.close();
                    }
                } catch (IOException ex) {
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                }catch (NullPointerException e) {
                    e. printStackTrace();
                }catch (Exception e){

                }
            }
        }catch (Exception e) {
            ((MainActivity)mContext).getLocation();
        }

    }

    // Computes the age of the stored data, but no status text is produced: always returns an empty string.
    private String getDateTime(String updatedAtSeconds) {
        // Time.toMillis(true) is in milliseconds and updatedAtSeconds is in seconds. Dividing by
        // 1000 puts both in seconds: now at 1,000,000 s with an update at 999,100 s gives 900 s,
        // which is 15 minutes.
        Time time=new Time();
        time.setToNow();
        // Long.valueOf throws NumberFormatException for a null or non-numeric value. That happens
        // outside the inner try blocks, so updateUi's outer catch handles it.
        Long timeDiffer=time.toMillis(true)/1000-Long.valueOf(updatedAtSeconds);

        long min = timeDiffer / 60;
        if (min > 180){
        }

        return "";
    }

    @Override
    public void onResume() {
        // MainActivity's onRefresh and loadAd run only after super.onResume() has finished.
        super.onResume();
        ((MainActivity)getActivity()).onRefresh();
        ((MainActivity)getActivity()).loadAd();

    }

    @Override
    public void onPause() {
        ((MainActivity)getActivity()).onRefresh();
        // onRefresh is called before super.onPause(), while the fragment is still in its resumed
        // state.
        super.onPause();
    }
}
