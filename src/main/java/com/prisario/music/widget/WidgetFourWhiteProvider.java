/*
 * Refreshes the four white widget whenever the system asks for an update.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home screen widget of WidgetFourWhiteUpdater; MusicPlayService runs the updater again on each change.
 */
public class WidgetFourWhiteProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The updater gets the system manager and the ids to refresh, and runs through
		// BackgroundExecutor.execute rather than inline.
		BackgroundExecutor.execute(new WidgetFourWhiteUpdater(context, appWidgetManager, appWidgetIds));
	}
}
