package com.dalrano.chesslive;

import android.app.Activity;

//The base activity of the main screen
public class DoodleGame extends Activity {
}
