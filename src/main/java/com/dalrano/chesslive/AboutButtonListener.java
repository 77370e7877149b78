/*
 * Reuses HelpButtonListener's dialog with the about title and text resource ids.
 */
package com.dalrano.chesslive;

//About shows a short dialog
class AboutButtonListener extends HelpButtonListener {
	AboutButtonListener(MainActivity activity) {
		super(activity, R.string.about_title, R.string.about_text);
	}
}
