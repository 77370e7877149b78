/*
 * Hosts the game-center scenes in one frame. Scenes other than the user info are created on first
 * use and kept in mScenes by index. setScene adds a scene to the frame and calls onInflate the
 * first time it is shown, hides every other scene with GONE, and calls onSetScene on every show.
 * The user info view is made in onCreate and stored at SCENE_USERINFO, but it joins the frame only
 * when that scene is set. Layouts and ids are looked up by name through getResId, and the window
 * title is copied into the dm_title view.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The game-center screen: one Scene at a time. The "classname" extra picks the first one: the
 * profile, the leaderboard or the friends; anything else opens the introduction.
 */
public class GameCenterActivity extends Activity {
	public static final int SCENE_PROFILE = 0;
	public static final int SCENE_LEADERBOARD = 1;
	public static final int SCENE_FRIENDS = 2;
	public static final int SCENE_INTRODUCTION = 3;
	public static final int SCENE_USERINFO = 4;

	public UserInfoView mUserInfoView;

	private Scene[] mScenes = new Scene[5];
	private FrameLayout mSceneFrame;
	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResId("layout", "dm_gamecenter"));
		mTitleView = (TextView) findViewById(getResId("id", "dm_title"));
		mSceneFrame = (FrameLayout) findViewById(getResId("id", "dm_scene"));
		mUserInfoView = new UserInfoView(this, null);
		mScenes[SCENE_USERINFO] = mUserInfoView;

		String classname = getIntent().getStringExtra("classname");
		if ("com.doodlemobile.gamecenter.ProfileActivity".equals(classname)) {
			setScene(SCENE_PROFILE);
		} else if ("com.doodlemobile.gamecenter.LeaderBoardActivity".equals(classname)) {
			setScene(SCENE_LEADERBOARD);
		} else if ("com.doodlemobile.gamecenter.FriendsActivity".equals(classname)) {
			setScene(SCENE_FRIENDS);
		} else {
			setScene(SCENE_INTRODUCTION);
		}
	}

	public void setScene(int index) {
		if (mScenes[index] == null) {
			mScenes[index] = newScene(index);
		}
		Scene scene = mScenes[index];
		// A scene with no parent has not been added yet, so adding it and calling onInflate happen
		// once per scene.
		if (scene.getParent() == null) {
			mSceneFrame.addView(scene, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			scene.onInflate();
		}
		// Added scenes stay in the frame; switching only changes visibility, so each scene keeps
		// its views.
		for (Scene s : mScenes) {
			if (s != null) {
				s.setVisibility(s == scene ? View.VISIBLE : View.GONE);
			}
		}
		scene.onSetScene();
	}

	private Scene newScene(int index) {
		switch (index) {
		case SCENE_PROFILE:
			return new ProfileView(this, null);
		case SCENE_LEADERBOARD:
			return new LeaderBoardView(this, null);
		case SCENE_FRIENDS:
			return new FriendsView(this, null);
		// SCENE_INTRODUCTION and any unknown index give the introduction; SCENE_USERINFO never
		// reaches here, because onCreate fills it.
		default:
			return new IntroductionView(this, null);
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// The null check covers titles set before onCreate has found the view.
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	// a resource of the app, by name
	int getResId(String type, String name) {
		// Names are resolved against the package name held by DoodleMobileSettings.
		return ResourceFileManager.getResourceId(
				DoodleMobileSettings.getInstance(this).mPackageName, type, name);
	}
}
