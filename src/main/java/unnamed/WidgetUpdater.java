// Draws the home-screen widgets (StatusWidget) with a tunnel status.
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import app.beldazo.android.R;
import app.beldazo.android.tunnel.StatusWidget;

public final class WidgetUpdater {
    /** Every StatusWidget on the home screens; linkDown and whiteLists as for StatusDisplay.describe. */
    public static void updateAllWidgets(Context context, TunnelStatus status, boolean linkDown, boolean whiteLists) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Without a widget manager, nothing is drawn.
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, StatusWidget.class));
        // When no widget is placed, no views are built.
        if (ids.length > 0) {
            updateWidgets(context, manager, ids, status, linkDown, whiteLists);
        }
    }

    public static void updateWidgets(Context context, AppWidgetManager manager, int[] ids, TunnelStatus status,
            boolean linkDown, boolean whiteLists) {
        // One RemoteViews is built and applied to every id, so all the widgets show the same text.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.status_widget);
        // The text follows StatusDisplay's choice: state "connected" with linkDown true and
        // whiteLists false gives NO_ANSWER, so the vpn_no_answer string.
        views.setTextViewText(R.id.status,
                context.getString(StatusText.labelRes(StatusDisplay.describe(status, linkDown, whiteLists).kind)));
        // This sets the whole view of each widget and replaces what it showed before.
        manager.updateAppWidget(ids, views);
    }

    private WidgetUpdater() {
    }
}
