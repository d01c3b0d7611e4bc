/*
 * Creates one widget through the shadow AppWidgetManager and checks that its image follows
 * quick-silent. It shows widget_off at first, and widget_on once quick-silent is on and an update
 * broadcast names this widget. Clicking the image must start the QuickSilent activity.
 */
package com.rentavan;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import com.hw.silentfree.R;
import com.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Quick-silent is a stored setting, so it is switched back off after the test.
		Util.setQuickSilent(app, false);
	}

	@Test
	public void widgetShowsQuickSilentsStateAndOpensQuickSilent() {
		ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
		int id = awm.createWidget(Widget.class, R.layout.widget);
		ImageView v = (ImageView) awm.getViewFor(id);
		assertEquals(R.drawable.widget_off, shadowOf(v.getDrawable()).getCreatedFromResId());

		Util.setQuickSilent(app, true);
		// The update is addressed to Widget and carries this widget's id, as the system's own
		// update does, so the provider redraws it.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Widget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		idle();
		// The view is fetched again, since the update replaces the one read earlier.
		v = (ImageView) awm.getViewFor(id);
		assertEquals(R.drawable.widget_on, shadowOf(v.getDrawable()).getCreatedFromResId());

		v.performClick();
		Intent aberta = shadowOf(app).getNextStartedActivity();
		assertEquals("com.welnonex.QuickSilent", aberta.getComponent().getClassName());
	}
}
