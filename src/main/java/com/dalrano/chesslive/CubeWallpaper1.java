/*
 * A live wallpaper service whose onCreateEngine returns a new WallpaperEngine built with this
 * service for each request. Its other fields hold a background bitmap, touch start and end points,
 * swipe directions, touch-zone numbers 1 to 3 and a Handler.
 */
package com.dalrano.chesslive;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

public class CubeWallpaper1
  extends WallpaperService
{
  Bitmap background = null;
  Point touchDown;
  Point touchUp;
  VerticalDirection swipeVertical;
  HorizontalDirection swipeHorizontal;
  VerticalDirection lastVertical;
  HorizontalDirection lastHorizontal;
  public final int leftTouchZone = 1;
  public final int centerTouchZone = 2;
  public final int rightTouchZone = 3;
  final Handler handler = new Handler();
  
  enum HorizontalDirection
  {
    LEFT,  RIGHT;
  }
  
  enum VerticalDirection
  {
    UP,  DOWN;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  
  @Override
  public WallpaperService.Engine onCreateEngine()
  {
    return new WallpaperEngine(this);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}
