/*
 * Shows the current player's friends in a list: who plays the same game, then who does not. A
 * refresh starts GetFriendsTask, whose background queryFriends calls the server and parseFriends
 * turns the reply into rows in mFriends. On success onPostExecute posts to mHandler, and
 * resetScreen builds a new FriendsAdapter over those rows. The adapter loads avatars on a static
 * three-thread pool, caches the bitmaps by URL in soft references, and applies them through its
 * own handler. The scroll listener cancels fetches while the list flings and re-requests missing
 * avatars once it slows down.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.GetFriendsPlayedTheSameGame;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.doodlemobile.gamecenter.net.FetchManager;
import com.doodlemobile.gamecenter.utils.DMUtils;
import com.doodlemobile.gamecenter.utils.Debug;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class FriendsView extends Scene {
	ListView mFriendsListView = null;

	/**
	 * Holds the most recently started fetch; each refresh replaces it with a new task.
	 */
	GetFriendsTask mGetFriendsTask = null;

	RelativeLayout mView = null;

	TextView mFriendsTitleView = null;

	/**
	 * Replaced, not cleared, by parseFriends on the worker thread, so an adapter built earlier
	 * keeps the list it was given.
	 */
	private ArrayList<Friends> mFriends = new ArrayList<Friends>();

	public static final int HANDLER_RESET_ALLGAMES = 30001;
	/**
	 * Starts true; refresh clears it, so onResume fetches again only after something sets it back
	 * to true.
	 */
	boolean mIsNeedRefresh = true;

	/**
	 * Handles every message the same way, whatever its what value, by rebuilding the adapter; it
	 * runs on the looper of the thread that creates the view.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			resetScreen();
		}

	};

	private FriendsAdapter mAdapter = null;

	public FriendsView(GameCenterActivity context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public FriendsView(GameCenterActivity context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Inflates the layout with this view as its parent, then looks up the title and list
		// inside it by resource names resolved against the configured package.
		mView = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(ResourceFileManager.getResourceId(
						DoodleMobileSettings.getInstance(this.getContext()).mPackageName,
						"layout", "dm_friends_view"), this);
		mFriendsTitleView = (TextView) mView
				.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings
						.getInstance(this.mContext).mPackageName, "id",
						"friends_title"));
		mFriendsListView = (ListView) mView
				.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings
						.getInstance(this.mContext).mPackageName, "id",
						"moregame_list"));

		// Attached before the first adapter exists; the listener checks mAdapter for null before
		// each use.
		mFriendsListView.setOnScrollListener(scrollListener);
		// Starts the first fetch at once, so the flag is already false when the first onResume
		// runs.
		refresh();
		this.setTitle(this.mContext.getString(ResourceFileManager
				.getResourceId(DoodleMobileSettings.getInstance(this.mContext).mPackageName,
						"string", "dm_friendsIconLabel")));
	}

	@Override
	public void onSetScene() {
		this.setTitle(mContext.getString(ResourceFileManager.getResourceId(
				DoodleMobileSettings.getInstance(mContext).mPackageName, "string",
				"dm_friendsIconLabel")));
		this.resume();
	}
	@Override
	public void onInflate() {
	}
	@Override
	public void onResume() {
		// Shows the game name in the title only when the preferences hold one.
		if (GameCenterPrefences.getGameName() != null) {
			mFriendsTitleView.setText("Friends " + " With "
					+ GameCenterPrefences.getGameName());
		} else {
			mFriendsTitleView.setText("Friends");
		}

		if (this.isNeedRefresh()) {
			this.refresh();
		}
	}

	@Override
	public void refresh() {
		// A new AsyncTask is made on each call, because an AsyncTask instance can be executed only
		// once.
		mGetFriendsTask = new GetFriendsTask();
		mGetFriendsTask.execute();
		this.setNeedRefresh(false);
	}

	public boolean isNeedRefresh() {
		return mIsNeedRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		mIsNeedRefresh = needRefresh;
	}

	/**
	 * Runs on the task's worker thread. SUCCESS parses the reply and returns SUCCESS,
	 * NETWORK_UNREACHABLE passes through, and any other code becomes ERROR; on failure mFriends is
	 * left as it was.
	 */
	public Integer queryFriends() {
		GetFriendsPlayedTheSameGame getFriendsPlayedTheSameGame = new GetFriendsPlayedTheSameGame(
				mContext);

		long startTime = 0L;
		Debug.warn("Friends Activity network begin time: " + startTime
				+ "  duration: "
				+ (System.currentTimeMillis() - startTime));
		// Start time for the duration logged after parsing.
		long networkBegin = System.currentTimeMillis();
		int result = Client.connect(mContext, getFriendsPlayedTheSameGame);
		if (result != APICode.SUCCESS) {
			if (APICode.NETWORK_UNREACHABLE == result) {
				return (APICode.NETWORK_UNREACHABLE);
			} else {
				return APICode.ERROR;
			}
		}
		// Parsing happens only after a successful call, so a failed call never replaces the
		// current rows.
		parseFriends(getFriendsPlayedTheSameGame.result);
		Debug.warn("Friends Activity network done time: " + networkBegin
				+ "  duration: "
				+ (System.currentTimeMillis() - networkBegin));

		return APICode.SUCCESS;
	}

	/**
	 * Rebuilds mFriends from scratch. Rows are the players, or one "nofriends" marker row when
	 * there are none. If any non-players exist, the fengexian marker row follows, then the
	 * non-players. Example: 0 players and 3 non-players give 1 + 1 + 3 = 5 rows; 2 players and 0
	 * non-players give 2 rows. The rows go to a new list: the adapter on screen keeps its own
	 * until resetScreen hands it this one on the main thread.
	 */
	void parseFriends(String result) {
		mFriends = new ArrayList<Friends>();
		Debug.warn("parseFriends query friends: start: " + result);
		try {
			JSONObject jsonObj = (JSONObject) JSONValue.parse(new String(result));
			Debug.warn("parseFriends query friends: friends-play-the-same-game");

			// Each of the two lists arrives as a JSON-encoded string inside the outer object, so
			// it is cast to String and parsed a second time.
			JSONArray jsonArray = (JSONArray) JSONValue.parse((String) jsonObj
					.get("friends-play-the-game"));
			JSONArray jsonArrayNot = (JSONArray) JSONValue.parse((String) jsonObj
					.get("friends-not-play-the-game"));
			Debug.warn("parseFriends query friends: friends_play_the_game "
					+ jsonArray.size());
			if (jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					Friends friend = new Friends();
					JSONObject friendObj = (JSONObject) jsonArray.get(i);
					friend.setFriendid((String) friendObj.get("friend-id"));
					friend.setFriendname((String) friendObj.get("friend-name"));
					// The flag is read as a JSON boolean, not a string.
					friend.setHasavatar((Boolean) friendObj.get("hasavatar"));
					mFriends.add(friend);
				}
			} else {
				Friends friend = new Friends();
				// A marker row with no name; getView matches this exact id and shows the "no
				// friends" title row.
				friend.setFriendid("---------------nofriendsplaythesamegame---------------");
				mFriends.add(friend);
			}
			// The separator row is added only when there are non-players, so a reply with no
			// non-players ends with the players or the marker row.
			if (jsonArrayNot.size() > 0) {
				Friends friend = new Friends();
				friend.setFriendid("---------------fengexian---------------");
				mFriends.add(friend);

				Debug.warn("parseFriends query friends: friends_not_play_the_game "
						+ jsonArrayNot.size());
				for (int j = 0; j < jsonArrayNot.size(); j++) {
					Friends friendnot = new Friends();
					JSONObject friendObj = (JSONObject) jsonArrayNot.get(j);
					friendnot.setFriendid((String) friendObj.get("friend-id"));
					friendnot
							.setFriendname((String) friendObj.get("friend-name"));
					friendnot.setHasavatar((Boolean) friendObj.get("hasavatar"));
					mFriends.add(friendnot);
				}

			}
		} catch (Exception e) {
			// Any parse error is printed and swallowed; rows added before the error stay in
			// mFriends.
			e.printStackTrace();
		}
	}

	public void resetScreen() {
		// Each reset makes a new adapter, so its bitmap cache and its set of missing images start
		// empty.
		mAdapter = new FriendsAdapter(
				mContext,
				ResourceFileManager.getResourceId(DoodleMobileSettings
						.getInstance(mContext).mPackageName, "layout",
						"dm_moregame_listitem"), mFriends);
		mFriendsListView.setAdapter(mAdapter);
		if (GameCenterPrefences.getGameName() != null) {
			mFriendsTitleView.setText("Friends " + " With "
					+ GameCenterPrefences.getGameName());
		} else {
			mFriendsTitleView.setText("Friends");
		}
	}

	private class GetFriendsTask extends AsyncTask<Integer, String, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			Integer result = queryFriends();
			Debug.warn("Friends Activity query friends: " + mFriends.size());
			if (APICode.SUCCESS == result.intValue()) {
				return true;
			} else {
				return false;
			}
		}
		@Override
		public void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... strs) {
			super.onProgressUpdate(strs);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread. On failure nothing is posted, so the list and the title
			// keep what they showed before.
			if (result) {
				Message msg = new Message();
				msg.what = HANDLER_RESET_ALLGAMES;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Turns friend rows into list items and loads avatars lazily. getView asks for each missing
	 * avatar, ImageDbFetcher downloads it on the pool and caches it, and ImageFetchHandler sets it
	 * on the view that still asks for that URL.
	 */
	@SuppressWarnings("rawtypes")
	private final class FriendsAdapter extends ArrayAdapter<Friends> {
		private int resource;
		/**
		 * Holds only the fetcher created last; each request makes a new one.
		 */
		private ImageDbFetcher mImageFetcher;

		/**
		 * Keyed by avatar URL; soft references let the garbage collector drop bitmaps, and both
		 * readers remove entries they find cleared.
		 */
		private Map<String, SoftReference<Bitmap>> mBitmapCache = null;

		/**
		 * Views showing no avatar yet; used on the main thread only, and emptied entry by entry as
		 * ImageFetchHandler delivers bitmaps.
		 */
		private HashSet<ImageView> mItemsMissingImages = null;

		private LayoutInflater mInflater = (LayoutInflater) FriendsView.this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LayoutInflater mLayoutInflater = (LayoutInflater) FriendsView.this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Created with the adapter, so it posts to the looper of the thread that builds the
		 * adapter.
		 */
		private ImageFetchHandler mHandler = new ImageFetchHandler();

		public FriendsAdapter(Context context, int resource,
				ArrayList<Friends> mFriends) {
			super(context, resource, mFriends);
			// The image pool's threads fill it while the main thread reads it.
			mBitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
			mItemsMissingImages = new HashSet<ImageView>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friends item = getItem(position);
			// Picks one of three layouts by the row's id. A new row is inflated on each call, and
			// the passed convertView is replaced.
			if (item.getFriendid().equals(
					"---------------fengexian---------------")) {
				convertView = mLayoutInflater
						.inflate(
								ResourceFileManager
										.getResourceId(
												DoodleMobileSettings
														.getInstance(
																FriendsView.this.mContext)
														.mPackageName,
												"layout",
												"dm_friends_not_play_the_same_game_title"),
								null);
			} else if (item.getFriendid().equals(
					"---------------nofriendsplaythesamegame---------------")) {
				convertView = mLayoutInflater
						.inflate(
								ResourceFileManager
										.getResourceId(
												DoodleMobileSettings
														.getInstance(
																FriendsView.this.mContext)
														.mPackageName,
												"layout",
												"dm_friends_listitem_title"),
								null);
				((TextView) convertView
						.findViewById(ResourceFileManager.getResourceId(
								DoodleMobileSettings.getInstance(
										FriendsView.this.mContext).mPackageName,
								"id", "title")))
						.setText("No Friends Play The Same Game");
			} else {
				convertView = mLayoutInflater.inflate(
						ResourceFileManager.getResourceId(
								DoodleMobileSettings.getInstance(
										FriendsView.this.mContext).mPackageName,
								"layout", "dm_friends_listitem"), null);
				RelativeLayout touch_area = (RelativeLayout) convertView
						.findViewById(ResourceFileManager.getResourceId(
								DoodleMobileSettings.getInstance(
										FriendsView.this.mContext).mPackageName,
								"id", "friend_item"));
				ImageView avatar = (ImageView) convertView
						.findViewById(ResourceFileManager.getResourceId(
								DoodleMobileSettings.getInstance(
										FriendsView.this.mContext).mPackageName,
								"id", "friend_image"));

				((TextView) convertView.findViewById(ResourceFileManager
						.getResourceId(DoodleMobileSettings.getInstance(
								FriendsView.this.mContext).mPackageName, "id",
								"friend_name"))).setText(item.getFriendname());
				touch_area
						.setBackgroundResource(ResourceFileManager
								.getResourceId(DoodleMobileSettings
										.getInstance(FriendsView.this.mContext).mPackageName,
										"color", "dm_frame2"));
				// Only rows of other users open the user info scene; the player's own row has no
				// click listener.
				if (!item.getFriendid().equals(
						GameCenterPrefences.getUserID())) {
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							FriendsView.this.mContext.mUserInfoView.setUser(item
									.getFriendid());
							// switch to the user info scene
							FriendsView.this.mContext.setScene(GameCenterActivity.SCENE_USERINFO);
						}

					});
				}
				// Rows without an avatar keep the layout's default image view untouched.
				if (item.getHasavatar()) {
					String url = DMUtils.getHeadIconImageUri(item
							.getFriendid());

					// The tag ties the view to this URL; the handler later reads the tag to decide
					// which cached bitmap to show.
					PhotoInfo photoInfo = new PhotoInfo(position, url);
					avatar.setTag(photoInfo);
					avatar.setVisibility(View.VISIBLE);
					// A hit whose bitmap was collected counts as a miss and its entry is removed,
					// so the image is fetched again.
					SoftReference iconCacheRef = mBitmapCache.get(url);
					Bitmap bitmap = null;
					if (iconCacheRef != null) {
						bitmap = (Bitmap) iconCacheRef.get();
						if (bitmap == null) {
							mBitmapCache.remove(url);
						}
					}
					if (bitmap != null) {
						avatar.setImageBitmap(bitmap);
					} else {
						avatar.setImageBitmap(null);
						mItemsMissingImages.add(avatar);
						// While flinging, the view only joins the missing set; the scroll listener
						// requests it when the fling ends.
						if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
							sendFetchImageMessage(avatar);
					}
				}
			}
			return convertView;
		}

		private void processMissingImageItems(AbsListView listView) {
			// A view leaves the set only when its bitmap is applied, so it can be requested again
			// at each scroll stop until then.
			for (ImageView missingImage : mItemsMissingImages) {
				sendFetchImageMessage(missingImage);
			}
		}

		private void sendFetchImageMessage(ImageView image) {
			PhotoInfo photoInfo = (PhotoInfo) image.getTag();
			if (photoInfo == null) {
				return;
			}

			final String photoUrl = photoInfo.photoUrl;
			if (photoUrl == null) {
				return;
			}

			// Despite the method's name, no message is sent here: the fetcher runs on the pool and
			// posts a message itself when it is done.
			mImageFetcher = new ImageDbFetcher(photoUrl, image);

			// The activity is the shared lock for the static pool, so creating, submitting to and
			// shutting down the pool do not interleave. A pool shut down by clearImageFetching is
			// created again by the next request.
			synchronized (FriendsView.this.mContext) {
				if (sImageFetchThreadPool == null) {
					sImageFetchThreadPool = Executors
							.newFixedThreadPool(FETCH_THREAD_POOL_SIZE);
				}
				sImageFetchThreadPool.execute(mImageFetcher);
			}
		}

		public void clearImageFetching() {
			synchronized (FriendsView.this.mContext) {
				if (sImageFetchThreadPool != null) {
					// shutdownNow interrupts running fetchers and drops queued ones; nulling the
					// field makes the next request build a new pool.
					sImageFetchThreadPool.shutdownNow();
					sImageFetchThreadPool = null;
				}
			}
			// Drops deliveries already posted, so no bitmap is applied during the fling; the
			// bitmaps stay cached, and the views stay in the missing set.
			mHandler.clearImageFecthing();
		}

		/**
		 * Runs on its looper thread and applies bitmaps that fetchers have cached, then posted for
		 * a view.
		 */
		private class ImageFetchHandler extends Handler {

			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case FETCH_IMAGE_MSG: {
					ImageView imageView = (ImageView) message.obj;
					if (imageView == null) {
						break;
					}
					PhotoInfo photoInfo = (PhotoInfo) imageView.getTag();
					if (photoInfo == null) {
						break;
					}

					final String photoUrl = photoInfo.photoUrl;
					if (photoUrl == null) {
						break;
					}

					// The URL comes from the view's current tag, not from the fetcher. If the row
					// was rebound to URL B while A was loading, the handler looks up B; if B is
					// not cached yet it does nothing and waits for B's own fetch.
					SoftReference bitmapRef = mBitmapCache.get(photoUrl);
					if (bitmapRef == null) {
						break;
					}

					Bitmap item = (Bitmap) bitmapRef.get();
					if (item == null) {
						mBitmapCache.remove(photoUrl);
						break;
					}

					// Applies the bitmap only if the tag still names the URL it was looked up by,
					// then marks the view as no longer missing.
					synchronized (imageView) {
						PhotoInfo tag = (PhotoInfo) imageView.getTag();
						if (tag.photoUrl.equals(photoUrl)) {
							imageView.setImageBitmap(item);
							mItemsMissingImages.remove(imageView);
						}
					}
					break;
				}
				}
			}

			public void clearImageFecthing() {
				removeMessages(FETCH_IMAGE_MSG);
			}
		}

		private class ImageDbFetcher implements Runnable {
			private ImageView mImageView;

			String mPhotoUrl;

			public ImageDbFetcher(String url, ImageView imageView) {
				mPhotoUrl = url;
				mImageView = imageView;
			}

			@Override
			public void run() {
				boolean continueFetching = true;

				// Thread.interrupted also clears the flag, so a pool thread does not carry a stale
				// interrupt into its next task.
				if (Thread.interrupted()) {
					return;
				}

				Bitmap temp = null;
				try {
					// A null or empty download, or an OutOfMemoryError while decoding, leaves temp
					// null and ends the run with nothing cached or posted.
					byte[] data = FetchManager
							.getImageFromNet(mPhotoUrl);
					if (data != null && data.length > 0) {
						temp = BitmapFactory.decodeByteArray(data, 0,
								data.length);
					}
				} catch (OutOfMemoryError e) {
					// image too large to decode; skip it
				}

				if (temp == null) {
					return;
				}

				// Cached before the interrupt check, so a fetch cancelled by a fling still leaves
				// its bitmap for later rows to use.
				mBitmapCache.put(mPhotoUrl, new SoftReference<Bitmap>(temp));

				// An interrupt raised during the download stops only the post; the view stays in
				// the missing set for the next scroll stop.
				if (Thread.interrupted()) {
					continueFetching = false;
				}

				if (continueFetching) {
					Message message = new Message();
					message.what = FETCH_IMAGE_MSG;
					message.obj = mImageView;
					FriendsAdapter.this.mHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * The number of avatar downloads that may run at once.
	 */
	private static final int FETCH_THREAD_POOL_SIZE = 3;

	/**
	 * Static, so every FriendsView shares it; null until the first request and again after each
	 * shutdown.
	 */
	private static ExecutorService sImageFetchThreadPool = null;

	private static final int FETCH_IMAGE_MSG = 1;

	private static final class PhotoInfo {
		/**
		 * Set when the tag is made, but only photoUrl is read.
		 */
		public int position;
		public String photoUrl;

		public PhotoInfo(int position, String photoUrl) {
			this.position = position;
			this.photoUrl = photoUrl;
		}
	}

	/**
	 * The last scroll state reported; it starts at 0, which is SCROLL_STATE_IDLE, so avatars load
	 * before any scrolling.
	 */
	private int mScrollState;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			// A fling cancels downloads, which keeps the pool free of rows that scroll past at
			// once.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (mAdapter != null) {
					mAdapter.clearImageFetching();
				}
			} else {
				// Idle and touch scrolling both re-request every avatar still missing.
				if (mAdapter != null) {
					mAdapter.processMissingImageItems(view);
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
}
