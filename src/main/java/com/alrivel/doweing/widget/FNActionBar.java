/*
 * Custom action bar that inflates one layout and lets screens fill a start image or text, one of
 * three mutually exclusive title modes, up to three end buttons, a hint, a no-network banner and a
 * tracking badge. It also shows a sharing indicator: setSharingGroup records whether it is allowed
 * and which group it watches (-1 meaning any), and the settings store reports sharing changes
 * while the bar is attached to a window. The group popup's actions come back through
 * SharingCallback and the stop button goes through StopSharingClickListener. Cover mode only moves
 * the screen content once setMainLayout has supplied it.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.listener.DisplayCache;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.main.SharingController;
import com.alrivel.doweing.model.ChannelService;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class FNActionBar extends LinearLayout
{
	private static final String TAG = FNActionBar.class.getSimpleName();

	private View rootView;
	private TextView startText;
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private TextView endText;
	private TextView hintText;
	private TextView indicatorText;
	private TextView hideText;
	private TextView stopText;
	private EditText editText;
	private LinearLayout editLayout;
	private ImageView startImage;
	private ImageView endFirstImage;
	private ImageView endSecondImage;
	private ImageView endThirdImage;
	private ImageView indicatorImage;
	private ImageView noNetworkCloseImage;
	private ImageView trackingIndicatorImage;
	private ImageView newApproveImage;
	private LinearLayout actionBarLayout;
	private LinearLayout startLayout;
	private LinearLayout endLayout;
	private RelativeLayout indicatorLayout;
	private RelativeLayout containerLayout;
	private RelativeLayout noNetworkLayout;
	/**
	 * Package-visible, like sharingGroupId, stopClickListener and sharingManager, because
	 * SharingCallback and StopSharingClickListener read these through their bar reference.
	 */
	SessionManager appSession = SessionManager.getInstance();
	/**
	 * The watcher currently registered on the edit field, kept so each title setter can detach it
	 * before another mode or watcher takes over.
	 */
	private TextWatcher editTextWatcher;
	private View mainLayout;
	private View marginStartView;
	private View marginEndView;
	private SharingController sharingController;
	/**
	 * Set by the title setters; when true, adjustSpacers widens the narrower side's spacer so the
	 * title is centered across the full bar.
	 */
	private boolean centerAligned = false;
	private boolean coverMode = false;
	private boolean allowIndicator = false;
	/**
	 * Set when the user taps hide; setSharingGroup then keeps the indicator hidden until
	 * showIndicator runs again and clears it.
	 */
	private boolean indicatorHidden = false;
	private SharingController.SharingControllerListener sharingCallback = new SharingCallback(this);
	/**
	 * -1 means the indicator reflects sharing in any group; a value of 0 or more ties it to that
	 * one group and switches the message, the indicator tap and the stop button to their
	 * group-specific paths.
	 */
	long sharingGroupId = -1;
	private View.OnClickListener groupClickListener;
	View.OnClickListener stopClickListener;
	private View.OnClickListener trackingClickListener = null;
	SettingsStore sharingManager;
	/**
	 * Receives sharing changes from the settings store only between onAttachedToWindow and
	 * onDetachedFromWindow; every callback does nothing unless allowIndicator is set.
	 */
	private DisplayCache sharingListener = new DisplayCache() {
		@Override
		public void onSharingGroupsStarted(ArrayList<Long> sharingGroups)
		{
			if (allowIndicator) {
				boolean hasSharingGroups;

				// Recomputes from the store's current ids rather than the passed list. Example:
				// watching group 7 while groups 3 and 7 share shows the indicator; with -1 the
				// same state shows it because the list is non-empty.
				if (sharingGroupId > -1) {
					ArrayList<Long> sharingList = sharingManager.getSharingGroupIds();

					if (sharingList.contains(sharingGroupId)) {
						hasSharingGroups = true;
					} else {
						hasSharingGroups = false;
					}
				} else {
					hasSharingGroups = (sharingManager.getSharingGroupIds().size() > 0);
				}

				if (hasSharingGroups) {
					// Unlike setSharingGroup, this path ignores indicatorHidden, so a sharing
					// start brings back an indicator the user had hidden.
					showIndicator();
				} else {
					hideIndicator();
				}
			}
		}

		@Override
		public void onSharingGroupsUpdated(HashMap<Long, SharingItem> sharingGroups)
		{
			if (allowIndicator) {
				// Only the text changes on an update; visibility is left to the start and stop
				// callbacks.
				updateSharingMessage();
			}
		}

		@Override
		public void onSharingGroupsStopped(ArrayList<Long> stoppedGroups)
		{
			if (allowIndicator) {
				boolean hasSharingGroups;

				// Same test as on start, so stopping the watched group, or the last group when
				// watching any, hides the indicator and dismisses the popup.
				if (sharingGroupId > -1) {
					ArrayList<Long> sharingList = sharingManager.getSharingGroupIds();

					if (sharingList.contains(sharingGroupId)) {
						hasSharingGroups = true;
					} else {
						hasSharingGroups = false;
					}
				} else {
					hasSharingGroups = (sharingManager.getSharingGroupIds().size() > 0);
				}

				if (hasSharingGroups) {
					showIndicator();
				} else {
					hideIndicator();
				}
			}
		}
	};

	public FNActionBar(Context context)
	{
		super(context);
		// Inflates with attachToRoot true, so the layout's views become children of this bar;
		// bindViews must run before any setter touches them.
		View containerView = LayoutInflater.from(context).inflate(R.layout.ui_actionbar, this, true);
		bindViews(containerView);
	}

	public FNActionBar(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		View containerView = LayoutInflater.from(context).inflate(R.layout.ui_actionbar, this, true);
		bindViews(containerView);
	}

	public FNActionBar(Context context, AttributeSet attributeSet, int defaultStyle)
	{
		super(context, attributeSet, defaultStyle);
		View containerView = LayoutInflater.from(context).inflate(R.layout.ui_actionbar, this, true);
		bindViews(containerView);
	}

	/**
	 * Caches the inflated views, then reset() puts every optional part into its hidden state,
	 * which needs the fields bound first.
	 */
	private void bindViews(View containerView)
	{
		rootView = containerView.findViewById(R.id.root_view);
		startText = containerView.findViewById(R.id.txt_start);
		firstText = containerView.findViewById(R.id.txt_first);
		secondText = containerView.findViewById(R.id.txt_second);
		thirdText = containerView.findViewById(R.id.txt_third);
		endText = containerView.findViewById(R.id.txt_end);
		hintText = containerView.findViewById(R.id.txt_hint);
		startImage = containerView.findViewById(R.id.img_start);
		endFirstImage = containerView.findViewById(R.id.img_end_first);
		endSecondImage = containerView.findViewById(R.id.img_end_second);
		endThirdImage = containerView.findViewById(R.id.img_end_third);
		actionBarLayout = containerView.findViewById(R.id.ll_action_bar);
		startLayout = containerView.findViewById(R.id.ll_start);
		endLayout = containerView.findViewById(R.id.ll_end);
		indicatorLayout = containerView.findViewById(R.id.rl_indicator);
		containerLayout = containerView.findViewById(R.id.rl_container);
		noNetworkLayout = containerView.findViewById(R.id.rl_no_network);
		indicatorText = containerView.findViewById(R.id.txt_indicator);
		editText = containerView.findViewById(R.id.et_first);
		editLayout = containerView.findViewById(R.id.ll_et_first);
		indicatorImage = containerView.findViewById(R.id.img_indicator);
		trackingIndicatorImage = containerView.findViewById(R.id.img_tracking_indicator);
		noNetworkCloseImage = containerView.findViewById(R.id.img_no_network_close);
		marginStartView = containerView.findViewById(R.id.margin_start_view);
		marginEndView = containerView.findViewById(R.id.margin_end_view);
		stopText = containerView.findViewById(R.id.txt_stop);
		hideText = containerView.findViewById(R.id.txt_hide);
		newApproveImage = containerView.findViewById(R.id.img_new_approve);
		// Registering even a null listener marks the root clickable, so taps on empty parts of the
		// bar are consumed by it instead of reaching views beneath.
		rootView.setOnClickListener(null);
		reset();

		// Layout previews skip the controller and store, leaving both null; the attach and detach
		// hooks check for that.
		if (!isInEditMode()) {
			sharingController = new SharingController(getContext(), sharingCallback);
			sharingManager = SettingsStore.getInstance();
		}
	}

	// The store outlives the bar: it tells the bar of sharing changes only while the bar is in a
	// window, so a bar whose activity is gone is neither kept nor updated.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (sharingManager != null) {
			sharingManager.addListener(sharingListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (sharingManager != null) {
			sharingManager.removeListener(sharingListener);
		}
		super.onDetachedFromWindow();
	}

    /**
     * Hides the indicator, stops its looping animation so it does not keep running while hidden,
     * and closes the group popup if it is open.
     */
    private void hideIndicator()
    {
		indicatorLayout.setVisibility(View.GONE);

		Drawable d = indicatorImage.getDrawable();

		if (d != null && d instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) d;

			if (ad.isRunning()) {
				ad.stop();
			}
		}

		if (sharingController.isShowing()) {
			sharingController.dismiss();
		}

	}

	private void hideTrackingIndicator()
	{
		trackingIndicatorImage.setVisibility(View.GONE);

		Drawable d = trackingIndicatorImage.getDrawable();

		if (d != null && d instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) d;

			if (ad.isRunning()) {
				ad.stop();
			}
		}
	}

	/**
	 * Sizes the spacer views so that a centered title stays centered
	 * when the start and end sections differ in width.
	 */
	private void adjustSpacers()
	{
		ViewGroup.LayoutParams marginStartLayout = marginStartView.getLayoutParams();
		ViewGroup.LayoutParams marginEndLayout = marginEndView.getLayoutParams();
		// w becomes the start spacer's width and h the end spacer's; both stay 1 unless centering
		// needs padding on one side. Example: start section 120 px and end 80 px gives h = 40, so
		// the end side totals 120 as well and the title sits in the middle.
		int w = 1;
		int h = 1;
		// Built while w and h are still 1, so these keep the value 1 and serve as the height specs
		// when the spacers are measured below.
		final int mw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		final int wh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

		if (centerAligned) {
			// Relies on super.onMeasure having measured both sections earlier in this pass.
			int startWidth = startLayout.getMeasuredWidth();
			int endWidth = endLayout.getMeasuredWidth();

			if (startWidth > endWidth) {
				h = startWidth - endWidth;
			} else if (startWidth < endWidth) {
				w = endWidth - startWidth;
			}
		}

		marginStartLayout.width = w;
		marginEndLayout.width = h;
		marginStartView.setLayoutParams(marginStartLayout);
		marginEndView.setLayoutParams(marginEndLayout);
		final int ww = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		final int wh2 = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		// Measures both spacers again so their measured sizes match the widths just written into
		// their layout params.
		measureChild(marginStartView, ww, mw);
		measureChild(marginEndView, wh2, wh);
	}

	/**
	 * A watched group gets a fixed message; otherwise the user's groups are fetched asynchronously
	 * and matched against the store's sharing ids.
	 */
	private void updateSharingMessage()
    {
    	if (sharingGroupId > -1) {
    		indicatorText.setText(getContext().getString(R.string.sharing_current_group_message));
    	} else {

			User user = appSession.getCurrentUser();

			// Without a signed-in user, or when the fetch returns an error, the text is left as it
			// was.
			if (user != null) {
				ChannelService.fetchGroups(user, null, new ItemCallback<User, ArrayList<Group>>() {
					@Override
					public void onResult(ApiError apiError, User result, ArrayList<Group> groups)
					{

						if (apiError == null) {
							ArrayList<Long> sharingList = sharingManager.getSharingGroupIds();
							ArrayList<Group2> sharingGroups = new ArrayList<>();
							String groupTitle = "";

							// Only Group2 entries whose id is sharing are kept; groupTitle ends up
							// as the last match's name and stays empty if none match.
							for(Group group:groups) {
								if (group instanceof Group2) {
									Group2 currentGroup = (Group2)group;

									if (sharingList.contains(((Group2) group).getId())) {
										groupTitle = currentGroup.getName();
										sharingGroups.add(currentGroup);
									}
								}
							}

							// Example: ids [12] yield the single-group message with ${GROUP_NAME}
							// replaced; ids [12, 40] yield the multi-group message with
							// ${GROUP_COUNT} replaced by 2. The count comes from the store, not
							// from how many groups matched.
							if (sharingList.size() == 1) {

								indicatorText.setText(getContext().getString(R.string.sharing_single_group_message).replace("${GROUP_NAME}", groupTitle));
							} else {
								indicatorText.setText(getContext().getString(R.string.sharing_multi_groups_message).replace("${GROUP_COUNT}", String.valueOf(sharingList.size())));
							}

							// The popup lists only the matched groups, all Group2, which
							// SharingCallback.onGroupClick relies on when it casts.
							sharingController.setGroups(sharingGroups);
						}
					}
				});
			}
		}
	}

    private void showIndicator()
    {
    	// Clearing the flag lets later setSharingGroup calls show the indicator again.
    	indicatorHidden = false;
    	indicatorLayout.setVisibility(View.VISIBLE);
    	stopText.setOnClickListener(new StopSharingClickListener(this));
    	hideText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Remembers the user's choice so setSharingGroup does not show the indicator
				// again.
				indicatorHidden = true;
				hideIndicator();
			}
		});
		indicatorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// A watched group delegates to the caller's listener, doing nothing if it is null;
				// in any-group mode the popup of sharing groups opens over the bar's parent.
				if (sharingGroupId > -1) {
					if (groupClickListener != null) {
						groupClickListener.onClick(view);
					}
				} else {
					sharingController.show((View)getParent());
				}
			}
		});

		Drawable d = indicatorImage.getDrawable();

		if (d != null && d instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) d;

			// Started only when idle, and forced to loop, so repeated calls do not restart the
			// frames.
			if (!ad.isRunning()) {
				ad.setOneShot(false);
				ad.start();
			}
		}

		// Runs last so the text is refreshed each time the indicator is shown.
		updateSharingMessage();
    }

	private void showTrackingIndicator()
	{
		trackingIndicatorImage.setVisibility(View.VISIBLE);

		Drawable d = trackingIndicatorImage.getDrawable();

		if (d != null && d instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) d;

			if (!ad.isRunning()) {
				ad.setOneShot(false);
				ad.start();
			}
		}

		// Reads the field at tap time, so a later setTrackingIndicator call changes the target
		// without re-registering.
		trackingIndicatorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (trackingClickListener != null) {
					trackingClickListener.onClick(view);
				}
			}
		});
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}

	/**
	 * 新增右上角按鈕
	 */
	public void setEndImage(int resId, View.OnClickListener clickListener)
	{
		ImageView target;

		// Fills the first slot that is not visible, in order first, second, third; a fourth call
		// before hideEndImages or reset logs a warning and drops the button. Example: with only
		// the first slot showing, the new icon goes to the second.
		if (endFirstImage.getVisibility() != View.VISIBLE) {
			endFirstImage.setImageResource(resId);
			endFirstImage.setOnClickListener(clickListener);
			target = endFirstImage;
		} else if (endSecondImage.getVisibility() != View.VISIBLE) {
			endSecondImage.setImageResource(resId);
			endSecondImage.setOnClickListener(clickListener);
			target = endSecondImage;
		} else if (endThirdImage.getVisibility() != View.VISIBLE) {
			endThirdImage.setImageResource(resId);
			endThirdImage.setOnClickListener(clickListener);
			target = endThirdImage;
		} else {
			Log.w(TAG, "Need implement ui_actionbar.xml if you want add more than 3 images.");
			return;
		}

		target.setVisibility(View.VISIBLE);
	}

	public void setFirstText(String text, int color, int gravity, View.OnClickListener clickListener)
	{
		// Exact comparison: Gravity.CENTER or CENTER_HORIZONTAL counts as centered, while a
		// combination such as CENTER_HORIZONTAL | TOP does not.
		centerAligned = (gravity == Gravity.CENTER_HORIZONTAL || gravity == Gravity.CENTER);
		secondText.setVisibility(View.GONE);
		thirdText.setVisibility(View.GONE);
		editLayout.setVisibility(View.GONE);

		// Leaving edit mode detaches its watcher; the hidden field keeps its text but no longer
		// reports changes.
		if (editTextWatcher != null) {
			editText.removeTextChangedListener(editTextWatcher);
		}

		firstText.setText(text);
		firstText.setTextColor(color);
		firstText.setGravity(gravity);
		firstText.setOnClickListener(clickListener);
		firstText.setVisibility(View.VISIBLE);
	}

	public void setEndText(String text, int color, View.OnClickListener clickListener)
	{
		endText.setText(text);
		endText.setTextColor(color);
		endText.setOnClickListener(clickListener);
		endText.setVisibility(View.VISIBLE);
	}

	public void setEditTitle(String text, int textColor, String hint, int hintColor, int gravity, TextWatcher textWatcher)
	{
		// Tests the horizontal-centering bit, so Gravity.CENTER and CENTER_HORIZONTAL | TOP both
		// count as centered; the gravity itself is not applied to the field.
		centerAligned = ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL);
		firstText.setVisibility(View.GONE);
		secondText.setVisibility(View.GONE);
		thirdText.setVisibility(View.GONE);
		editText.setText(text);
		editText.setTextColor(textColor);
		editText.setHint(hint);
		editText.setHintTextColor(hintColor);
		editLayout.setVisibility(View.VISIBLE);

		if (editTextWatcher != null) {
			editText.removeTextChangedListener(editTextWatcher);
		}

		// The new watcher is added after setText, so it is not told about the initial text;
		// passing null leaves the field with no watcher.
		if (textWatcher != null) {
			editText.addTextChangedListener(textWatcher);
		}

		editTextWatcher = textWatcher;
	}

	/**
	 * 設定中間的標題
	 */
	public void setSecondAndThirdText(String text, String subText, int color, int gravity, View.OnClickListener clickListener)
	{
		// Same exact centering test as setFirstText; both lines share the color, gravity and click
		// listener.
		centerAligned = (gravity == Gravity.CENTER_HORIZONTAL || gravity == Gravity.CENTER);
		firstText.setVisibility(View.GONE);
		editLayout.setVisibility(View.GONE);

		if (editTextWatcher != null) {
			editText.removeTextChangedListener(editTextWatcher);
		}

		secondText.setText(text);
		secondText.setTextColor(color);
		secondText.setGravity(gravity);
		secondText.setOnClickListener(clickListener);
		secondText.setVisibility(View.VISIBLE);
		thirdText.setText(subText);
		thirdText.setTextColor(color);
		thirdText.setGravity(gravity);
		thirdText.setOnClickListener(clickListener);
		thirdText.setVisibility(View.VISIBLE);
	}

	public void setNoNetworkVisible(boolean visible)
	{
		// The close button hides the banner only until the next call with true shows it again.
		noNetworkLayout.setVisibility(visible ? VISIBLE : GONE);
		noNetworkCloseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				noNetworkLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 設定是否為透明背景
	 */
	public void setBarStyle(boolean coverMode, int backgroundColor)
	{
		// Cover mode draws the bar at half opacity, otherwise fully opaque.
		applyBarStyle(coverMode, backgroundColor, coverMode ? 0.5f : 1);
	}

	/**
	 * 設定是否為透明背景
	 */
	public void applyBarStyle(boolean coverMode, int backgroundColor, float alpha)
	{
		// Stored so setMainLayout can re-apply it. The background color takes effect at once, but
		// the layout rule and the alpha only apply once a main layout is set.
		this.coverMode = coverMode;
		setBackgroundColor(backgroundColor);

		if (mainLayout != null) {
			// Assumes the main layout sits in a RelativeLayout. Anchor 0 removes the BELOW rule,
			// so in cover mode the content starts at the top and runs under the bar; otherwise it
			// starts below the view with id actionbar.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, coverMode ? 0 : R.id.actionbar);
			actionBarLayout.setAlpha(alpha);
			mainLayout.setLayoutParams(params);
		}
	}

	/**
	 * 設定顯示群組圈的
	 */
	public void setSharingGroup(boolean allowIndicator, long groupId, View.OnClickListener groupClickListener, View.OnClickListener stopClickListener)
	{
		// Stored first so the store callbacks and setMainLayout later re-evaluate against these
		// same settings.
		this.allowIndicator = allowIndicator;
		this.sharingGroupId = groupId;
		this.groupClickListener = groupClickListener;
		this.stopClickListener = stopClickListener;
		boolean hasSharingGroups;

		// Example: allowIndicator true with groupId 7 shows the indicator only while group 7 is
		// sharing; with -1 any sharing group is enough. Disallowing hides it even while groups
		// share, and a user-hidden indicator stays hidden.
		if (allowIndicator && (sharingGroupId > -1 ? sharingManager.getSharingGroupIds().contains(sharingGroupId) : sharingManager.getSharingGroupIds().size() > 0)) {
			hasSharingGroups = true;
		} else {
			hasSharingGroups = false;
		}

		if (hasSharingGroups && !indicatorHidden) {
			showIndicator();
		} else {
			hideIndicator();
		}
	}

	public void setTrackingIndicator(boolean isTracking, View.OnClickListener onClickListener) {

		// Stored before showing so the tap listener set in showTrackingIndicator reaches this
		// listener.
		this.trackingClickListener = onClickListener;

		if (isTracking) {
			showTrackingIndicator();
		} else {
			hideTrackingIndicator();
		}
	}

	/**
	 * 隱藏右邊按鈕
	 */
	public void hideEndImages()
	{
		// Frees all three slots for setEndImage and also hides the new-approval badge.
		endFirstImage.setVisibility(View.GONE);
		endSecondImage.setVisibility(View.GONE);
		endThirdImage.setVisibility(View.GONE);
		newApproveImage.setVisibility(View.GONE);
	}

	/**
	 * 設定左邊的按鈕
	 */
	public void setStartImage(int resId, View.OnClickListener clickListener)
	{
		startImage.setImageResource(resId);
		startImage.setOnClickListener(clickListener);
		startImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 設定左邊的標題
	 */
	public void setStartText(String text, int color, View.OnClickListener clickListener)
	{
		startText.setText(text);
		startText.setTextColor(color);
		startText.setOnClickListener(clickListener);
		startText.setVisibility(View.VISIBLE);
	}

	public void clearContainer()
	{
		containerLayout.removeAllViews();
	}

	public void setGrayFirstText(String text, int gravity, View.OnClickListener clickListener)
	{
		setFirstText(text, getResources().getColor(R.color.dw_gray1), gravity, clickListener);
	}

	public void hideEndText()
	{
		endText.setVisibility(View.GONE);
	}

	public void hideHint()
	{
		hintText.setVisibility(View.GONE);
	}

	public void reset()
	{
		// Returns the title, start, end, hint and tracking parts to hidden. The sharing indicator,
		// no-network banner, container content and background stay as they are, and coverMode is
		// cleared without re-applying the style.
		centerAligned = false;
		coverMode = false;
		startText.setVisibility(View.GONE);
		firstText.setVisibility(View.GONE);
		secondText.setVisibility(View.GONE);
		thirdText.setVisibility(View.GONE);
		editLayout.setVisibility(View.GONE);

		if (editTextWatcher != null) {
			editText.removeTextChangedListener(editTextWatcher);
		}

		endText.setVisibility(View.GONE);
		hintText.setVisibility(View.GONE);
		startImage.setVisibility(View.GONE);
		endFirstImage.setVisibility(View.GONE);
		endSecondImage.setVisibility(View.GONE);
		endThirdImage.setVisibility(View.GONE);
		newApproveImage.setVisibility(View.GONE);
		hideTrackingIndicator();
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}


	/**
	 * Gives callers the bar's container so they can place their own views in it; clearContainer
	 * empties it.
	 */
	public RelativeLayout getContainer()
	{
		return containerLayout;
	}

	public String getEditTitleHintText()
	{
		return editText.getHint().toString();
	}

	public String getEditTitleText()
	{
		return editText.getText().toString();
	}


	public ArrayList<ImageView> getEndImage()
	{
		// Only visible slots are returned, in slot order; the list is empty when none are showing.
		ArrayList<ImageView> imageViews = new ArrayList<>();

		if (endFirstImage.getVisibility() == View.VISIBLE) {
			imageViews.add(endFirstImage);
		}

		if (endSecondImage.getVisibility() == View.VISIBLE) {
			imageViews.add(endSecondImage);
		}

		if (endThirdImage.getVisibility() == View.VISIBLE) {
			imageViews.add(endThirdImage);
		}

		return imageViews;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super measures the start and end sections first, which adjustSpacers then reads.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		adjustSpacers();
	}

	public void setAllowIndicatorShown(boolean show)
	{
		// Any-group mode with no click or stop listeners, so the stop button asks before stopping
		// all sharing.
		setSharingGroup(show, -1, null, null);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		// Colors the inner bar layout rather than this view, so applyBarStyle's alpha also fades
		// the color.
		actionBarLayout.setBackgroundColor(color);
	}

	/**
	 * 設定是否為透明背景
	 */
	public void setCoverMode(boolean coverMode)
	{
		// Always resets the background to white, replacing any color set through setBarStyle or
		// applyBarStyle.
		setBarStyle(coverMode, getResources().getColor(R.color.dw_white));
	}

	/**
	 * 設定提醒文字
	 */
	public void setHint(String text)
	{
		hintText.setText(text);
		hintText.setVisibility(View.VISIBLE);
	}

	public void setMainLayout(View mainLayout)
	{
		// Re-applies the stored cover mode and sharing setup now that the main layout can be
		// repositioned; the background becomes white again through setCoverMode.
		this.mainLayout = mainLayout;
		setCoverMode(coverMode);
		setSharingGroup(allowIndicator, sharingGroupId, groupClickListener, stopClickListener);
	}

	public void setNewApproveIndicator(boolean showNew)
	{
		newApproveImage.setVisibility(showNew ? View.VISIBLE : View.GONE);
	}
}
