/*
 * Shows another player's id and head icon. setUser must come before the scene is shown, because
 * refresh reads mUserId.
 */
package com.doodlemobile.gamecenter;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.utils.DMUtils;

// One other player: id and head icon (scene 4, opened from FriendsView).
public class UserInfoView extends Scene {
	String mUserId;
	ImageView mIconView;
	TextView mIdView;

	public UserInfoView(GameCenterActivity context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(context.getResId("layout", "dm_userinfo_view"), this);
		mIconView = (ImageView) findViewById(context.getResId("id", "userinfo_icon"));
		mIdView = (TextView) findViewById(context.getResId("id", "userinfo_id"));
	}

	public void setUser(String userId) {
		mUserId = userId;
	}

	@Override
	public void onSetScene() {
		setTitle(mContext.getString(mContext.getResId("string", "dm_userinfoLabel")));
		// Through resume this reaches refresh, which redraws from mUserId.
		resume();
	}

	@Override
	public void refresh() {
		mIdView.setText("ID: " + mUserId);
		// The icon is cleared first so the previous player's picture does not stay on screen while
		// the new one loads, or if it fails.
		mIconView.setImageBitmap(null);
		loadIcon(mIconView, DMUtils.getHeadIconImageUri(mUserId));
	}
}
