/*
 * Redraws home-screen widgets from the static fields that BobVpnService.publishStatus writes, so
 * it works without a live service.
 */
package app.beldazo.android.tunnel;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import unnamed.WidgetUpdater;

/**
 * Home screen widget showing the tunnel status last published by
 * [BobVpnService].
 */
public final class StatusWidget extends  AppWidgetProvider {

    /**
     * Always 0; it is assigned in the static block.
     */
    public static final int version;

    static {
        version = 0;
    }

    @Override
    public void onUpdate(
            final Context context,
            final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        // Reads the volatile fields at call time. Before any publish, lastStatus is
        // TunnelStatus.DEFAULT and both flags are false.
        WidgetUpdater.updateWidgets(context, appWidgetManager, appWidgetIds, BobVpnService.lastStatus, BobVpnService.linkDown, BobVpnService.whiteLists);
    }

    @Override
    public void onAppWidgetOptionsChanged(
            final Context context,
            final AppWidgetManager appWidgetManager,
            final int appWidgetId,
            final Bundle newOptions) {
        // A resize redraws only that one widget, passed as a one-element array.
        WidgetUpdater.updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, BobVpnService.lastStatus, BobVpnService.linkDown, BobVpnService.whiteLists);
    }

}
