/*
 * Introduction scene that fills itself from the dm_introduction_view layout; its refresh,
 * scene-set, inflate and resume hooks do nothing.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class IntroductionView extends Scene {
    public static final int HANDLER_RESET_SCREEN = 1001;
    public static final String TAG = "IntroductionView";

    RelativeLayout mView;

    /**
     * This constructor inflates no layout, so mView stays null and the scene shows nothing of its
     * own.
     */
    public IntroductionView(GameCenterActivity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public IntroductionView(GameCenterActivity context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout id is resolved by name at run time for the package held in
        // DoodleMobileSettings, and passing this as root attaches the inflated views to this
        // scene.
        mView = (RelativeLayout)inflater.inflate(ResourceFileManager.getResourceId
                (DoodleMobileSettings.getInstance(getContext()).mPackageName,
                        "layout", "dm_introduction_view"), this);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onSetScene() {

    }

    @Override
    public void onInflate() {
    }

    @Override
    public void onResume() {

    }
}
