/*
 * Fills a weather row entirely in its constructor: the forecast, today's date and today's Japanese
 * weekday name are set once when the holder is created, and there is no bind method.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.sydetor.WeatherInfo;

public class WeatherHolder extends RecyclerView.ViewHolder {

	public TextView dayOfWeekView;
	public TextView dateView;
	public ImageView weatherImageView;
	public TextView weatherDescView;
	public TextView highestView;
	public TextView lowestView;

	public WeatherHolder(View itemView) {
		super(itemView);
		this.dayOfWeekView = itemView.findViewById(R.id.day_of_week);
		dateView = itemView.findViewById(R.id.month_and_day);
		weatherImageView = itemView.findViewById(R.id.weather_img);
		weatherDescView = itemView.findViewById(R.id.weather_desc);
		highestView = itemView.findViewById(R.id.highest);
		lowestView = itemView.findViewById(R.id.lowest);

		// The forecast is requested with a fixed argument, and its high and low values go through
		// String.valueOf, so they show in their default string form.
		final WeatherInfo weatherInfo = new WeatherInfo(itemView.getContext()).getDayForecast(11);
		highestView.setText(String.valueOf(weatherInfo.getHighest()));
		lowestView.setText(String.valueOf(weatherInfo.getLowest()));
		weatherDescView.setText(weatherInfo.getWord());
		weatherImageView.setImageDrawable(weatherInfo.getIcon(itemView.getContext()));

		// Uses the device's default locale and time zone; for example, 7 March shows as 03/07.
		final String today = new SimpleDateFormat("MM/dd")
			.format(new Date());
		dateView.setText(today);

		// DAY_OF_WEEK runs from SUNDAY to SATURDAY and every value has a case, so the label is
		// always set; this reads the clock separately from the Date above.
		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				this.dayOfWeekView.setText("日曜日");
				break;
			case Calendar.MONDAY:
				this.dayOfWeekView.setText("月曜日");
				break;
			case Calendar.TUESDAY:
				this.dayOfWeekView.setText("火曜日");
				break;
			case Calendar.WEDNESDAY:
				this.dayOfWeekView.setText("水曜日");
				break;
			case Calendar.THURSDAY:
				this.dayOfWeekView.setText("木曜日");
				break;
			case Calendar.FRIDAY:
				this.dayOfWeekView.setText("金曜日");
				break;
			case Calendar.SATURDAY:
				this.dayOfWeekView.setText("土曜日");
				break;
		}
	}
}
