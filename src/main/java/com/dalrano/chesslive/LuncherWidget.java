package com.dalrano.chesslive;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LuncherWidget
  extends AppWidgetProvider
{
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    // One RemoteViews serves every widget id. An empty id array updates nothing.
    int N = appWidgetIds.length;
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shortcut_layout);
    
    Intent intent = new Intent();
    
    intent.setClass(context, MainActivity.class);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setAction(Intent.ACTION_MAIN);
    
    // FLAG_CANCEL_CURRENT: any matching earlier PendingIntent is cancelled and a new one is
    // created. The MAIN action and LAUNCHER category match a launcher start.
    views.setOnClickPendingIntent(R.id.shortcut_wgt_button, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    
    for (int i = 0; i < N; i++) {
      appWidgetManager.updateAppWidget(appWidgetIds[i], views);
    }
  }
}
