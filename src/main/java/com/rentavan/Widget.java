/*
 * Redraws the widget through Util on each update. When the last instance is deleted and quick
 * silent is stored as on, it broadcasts WIDGET_RECEIVER with the off code so quick silent ends.
 */
package com.rentavan;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.utils.Constantes;
import com.utils.Util;

public class Widget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Util.atualizarAppWidget(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		ComponentName thisWidget = new ComponentName(context, Widget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);						
		// Only when no instance of this widget remains. Removing one of several leaves quick
		// silent as it is.
		if(allWidgetIds.length == 0) {
			SharedPreferences pref = Util.getPrivateSharedPreference(context);
			// If the preference was never written, it reads as true, so the off broadcast is still
			// sent.
			boolean quick_silent = pref.getBoolean("QUICK_SILENT", true);
			if(quick_silent) {
				Intent it = new Intent("WIDGET_RECEIVER").putExtra("QUICK_SILENT_OFF", Constantes.QUICK_SILENT_OFF_CODE);
				context.sendBroadcast(it);			
			}
		}
	}
	
}
