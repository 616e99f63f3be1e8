/*
 * Refreshes the 2x2 transparent widget whenever the system asks for an update.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home screen widget of Widget2x2TransparentUpdater; MusicPlayService runs the updater again on each change.
 */
public class Widget2x2TransparentProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The updater gets the system manager and the ids to refresh, and runs through
		// BackgroundExecutor.execute rather than inline.
		BackgroundExecutor.execute(new Widget2x2TransparentUpdater(context, appWidgetManager, appWidgetIds));
	}
}
