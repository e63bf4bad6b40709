/*
 * Drives the group side drawer: a header with the group's avatar, name and type badge; four tabs
 * (functions grid, member list, location sharing panel, channel list); and shortcut rows to add
 * members, approve members, share the group link and open the bulletin board. The host fragment
 * constructs it, registers a PageListener, calls bindGroup, and only then feeds data through
 * setMembers and setChannels. That order matters because tab switching, empty-state handling and
 * member sorting all read the bound group. A single click listener handles every header view, and
 * selectTab reuses it. Role changes and kicks go through confirmation dialogs and then PostSender,
 * with a loading dialog shown while each request runs.
 */
package com.alrivel.doweing.fragment.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.GroupSettingFragment;
import com.alrivel.doweing.base.board.BulletinBoardFragment;
import com.alrivel.doweing.fragment.main.HomeFragment;
import com.alrivel.doweing.base.member.AddMemberFragment;
import com.alrivel.doweing.fragment.group.adapter.ChannelAdapter;
import com.alrivel.doweing.fragment.group.adapter.ChannelItem;
import com.alrivel.doweing.fragment.group.adapter.MemberAdapter;
import com.alrivel.doweing.fragment.group.adapter.MemberItem;
import com.alrivel.doweing.fragment.group.adapter.MenuFunctionAdapter;
import com.alrivel.doweing.fragment.group.adapter.MenuFunctionItem;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.FNGridView;
import com.alrivel.doweing.widget.FNListView;
import com.alrivel.doweing.widget.FNSwitch;
import com.alrivel.doweing.widget.LoadingDialog;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.Collection;

import tw.com.px.gx2.R;

public class GroupPageController {

	private static final String logTag = "l";


    /**
     * Identifies which drawer panel is showing. selectTab has no case for TAB_BULLETIN_BOARD, so
     * passing it only opens the drawer and leaves the current panel unchanged.
     */
    public enum Tab {
		TAB_FUNCTION,
		TAB_MEMBERS,
		TAB_SHARING,
		TAB_CHANNEL,
		TAB_BULLETIN_BOARD;
	}

	/**
	 * Callbacks to the host: the drawer has opened, the drawer has closed (with the current
	 * channel list), or a role change or kick has succeeded and the host may reload.
	 */
	public interface PageListener {

		void onPanelShown();

		void onChannelsChanged(ArrayList<Group2> channels);

		void onRoleChanged();
	}

	/**
	 * Static, so the last selected tab is shared by every controller instance and outlives any
	 * single one; a newly built controller starts from whatever tab was last chosen.
	 * updateGroupType reads it to decide whether the members-only shortcut rows appear.
	 */
	private static Tab currentTab = Tab.TAB_MEMBERS;



	private Context context;
	private Activity activity;
	private View rootView;
	private ScreenScaler screenScaler;

	/**
	 * Process-wide singletons. groupManager supplies the online user ids in setMembers,
	 * locationProvider supplies the device location for member distances, and guideHelper shows
	 * the coach-mark guides.
	 */
	private RealtimeManager groupManager = RealtimeManager.getInstance();
	private LocationTracker locationProvider = LocationTracker.getInstance();
	private ImageLoader avatarLoader = ImageLoader.getInstance();
	private DataCache guideHelper = DataCache.getInstance();

	private User currentUser;
	private Group2 group;
	/**
	 * When set, setMembers puts this member first in the online section with distance -1. The
	 * match is by user id.
	 */
	private GroupMember selectedMember;

    private MenuFunctionAdapter functionAdapter;
	private MemberAdapter memberAdapter;
	private ChannelAdapter channelAdapter;
	/**
	 * Rebuilt by setMembers in this layout: online header, online members, offline header, offline
	 * members. The list is refilled in place, so the adapter it was given in the constructor only
	 * needs notifyDataSetChanged.
	 */
	private ArrayList<MemberItem> memberItems = new ArrayList<>();
	/**
	 * Rebuilt by setChannels: a "new" row at index 0, then one row per channel. Because of that
	 * first row, index 1 is the first real channel and a size of 1 means there are no channels.
	 */
	private ArrayList<ChannelItem> channelItems = new ArrayList<>();
	/**
	 * Non-null only while a request started by a confirm dialog is running; showLoading and
	 * hideLoading use null to mean that no dialog is showing.
	 */
	private LoadingDialog loadingDialog;
	private PageListener panelListener;

	private DrawerLayout drawerLayout;
	private FNCropImageView avatarView;
	private ImageView functionTabIcon;
	private ImageView memberTabIcon;
	private TextView groupNameView;
	private TextView memberTabText;
	private TextView sharingTabText;
	private TextView channelTabText;
	private FNGridView functionGrid;
	private FNListView memberList;
	private FNListView channelList;
	private ImageView settingButton;
	private LinearLayout addMemberLayout;
	private LinearLayout approveMemberLayout;
	private LinearLayout shareLinkLayout;
	private ImageView addMemberIcon;
	private ImageView sharingTabIcon;
	private ImageView channelTabIcon;
	private ImageView bulletinBoardIcon;
	private ImageView newApproveBadge;
	private GroupSharingControlPanel sharingControlPanel;
	private View emptyView;
	private ImageView emptyIcon;
	private TextView emptyTitle, emptySubtitle;
	private LinearLayout memberSection;
	private LinearLayout channelSection;
	private RelativeLayout groupTypeLayout;
	private TextView groupTypeText;
	private TextView groupTypeBackground;

	// Handle messages from panel view
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 drives a once-per-second tick of the sharing panel. The chain stops by
			// itself when the panel is hidden or no longer active, because no new message is
			// posted.
			if (msg.what == 0 && sharingControlPanel.getVisibility() == View.VISIBLE) {
				if (sharingControlPanel.isActive()) {
					sharingControlPanel.tick();
					// Each tick schedules the next one, which keeps the panel updating every 1000
					// ms without a separate timer.
					sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

	// Tab Click
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger2.trace();
			// One listener serves every clickable header view. Branches for the four tab icons
			// swap the panel in place; the other branches close the drawer and open another
			// screen.
			int i = v.getId();
			if (i == R.id.group_avatar ||
					i == R.id.group_name) {
				// Avatar and name clicks are ignored
			} else if (i == R.id.img_group_function) {
				// Each tab branch sets all four icons and the three tab labels explicitly, so
				// whichever tab was selected before is cleared. The function tab has no label
				// among these, so all three labels are set to gray here.
				functionTabIcon.setImageResource(R.drawable.group_functionlist_selected);
				memberTabIcon.setImageResource(R.drawable.group_memberlist);
				sharingTabIcon.setImageResource(R.drawable.group_position_signal);
				channelTabIcon.setImageResource(R.drawable.group_channel);
				memberTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
				channelTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
				sharingTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
				functionGrid.setVisibility(View.VISIBLE);
				functionAdapter.notifyDataSetChanged();
				memberList.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				sharingControlPanel.setVisibility(View.GONE);
				// currentTab must be assigned before updateGroupType, because the add, approve and
				// share rows are shown only when currentTab is TAB_MEMBERS.
				currentTab = Tab.TAB_FUNCTION;
				updateGroupType();
			} else if (i == R.id.img_group_member) {
				functionTabIcon.setImageResource(R.drawable.group_functionlist);
				memberTabIcon.setImageResource(R.drawable.group_memberlist_selected);
				sharingTabIcon.setImageResource(R.drawable.group_position_signal);
				channelTabIcon.setImageResource(R.drawable.group_channel);
				memberTabText.setTextColor(activity.getResources().getColor(R.color.dw_primary));
				channelTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
				sharingTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
				memberList.setVisibility(View.VISIBLE);
				memberAdapter.notifyDataSetChanged();
				functionGrid.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
				sharingControlPanel.setVisibility(View.GONE);
				currentTab = Tab.TAB_MEMBERS;
				// memberItems always holds the two section headers, so a size of 3 or less means
				// at most one real member. For example, with one member the list is online header,
				// member, offline header: size 3, and the empty state shows.
				updateEmptyState(memberItems.size() <= 3, Tab.TAB_MEMBERS);
				updateGroupType();
			} else if (i == R.id.img_group_sharing) {
				functionTabIcon.setImageResource(R.drawable.group_functionlist);
				memberTabIcon.setImageResource(R.drawable.group_memberlist);
				sharingTabIcon.setImageResource(R.drawable.group_position_signal_selected);
				channelTabIcon.setImageResource(R.drawable.group_channel);
				memberTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
				channelTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
				sharingTabText.setTextColor(activity.getResources().getColor(R.color.dw_primary));
				memberList.setVisibility(View.GONE);
				functionGrid.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				// The panel is reset each time it is shown, and the tick chain below is restarted
				// from scratch.
				sharingControlPanel.reset();
				sharingControlPanel.setVisibility(View.VISIBLE);

				// Pending ticks are removed before a new one is posted; otherwise repeated tab
				// clicks would start parallel chains and the panel would tick more than once a
				// second.
				messageHandler.removeMessages(0);
				if (sharingControlPanel.isActive()) {
					messageHandler.sendEmptyMessageDelayed(0, 1000);
				}
				currentTab = Tab.TAB_SHARING;
				updateGroupType();
			} else if (i == R.id.img_group_channel) {
                functionTabIcon.setImageResource(R.drawable.group_functionlist);
                memberTabIcon.setImageResource(R.drawable.group_memberlist);
                sharingTabIcon.setImageResource(R.drawable.group_position_signal);
                channelTabIcon.setImageResource(R.drawable.group_channel_selected);
                memberTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
                channelTabText.setTextColor(activity.getResources().getColor(R.color.dw_primary));
                sharingTabText.setTextColor(activity.getResources().getColor(R.color.dw_gray3));
                memberList.setVisibility(View.GONE);
                functionGrid.setVisibility(View.GONE);
                sharingControlPanel.setVisibility(View.GONE);
                channelList.setVisibility(View.VISIBLE);
				channelAdapter.notifyDataSetChanged();
                currentTab = Tab.TAB_CHANNEL;

                // Deferred until after the list lays out, so that getItemView can return a row
                // view for the guide to point at.
                channelList.post(new Runnable() {
                    @Override
                    public void run() {
						// Index 0 is the "new" row, so row 1 is the first real channel; the guide
						// targets its switch, and only when that row and switch exist.
						if (channelItems.size() > 1) {
							if (channelList.getItemView(1) != null) {
								View channelView = channelList.getItemView(1);
								View view = channelView.findViewById(R.id.sw_channel);
								if (view != null) {
									guideHelper.showGuide(activity, view, 5, 1);
								}
							}
						}

						// A size of 1 or less means only the "new" row is present, so there are no
						// channels.
						updateEmptyState(channelItems.size() <= 1, Tab.TAB_CHANNEL);
                    }
                });
				updateGroupType();
			} else if (i == R.id.group_setting) {
				closeDrawer();

				// The three screen-opening branches close the drawer first, so the drawer is not
				// left open over the new screen.
				GroupSettingFragment.open(false, currentUser, group);
			} else if (i == R.id.ll_group_addmember) {
				closeDrawer();

				AddMemberFragment.open(false, group);
			} else if (i == R.id.img_group_bulletin_board) {
				closeDrawer();

				BulletinBoardFragment.open(currentUser, group, false);
			} else if (i == R.id.ll_group_approvemember) {
				closeDrawer();
				ApproveMemberFragment.open(false, group);
			} else if (i == R.id.ll_group_share_link) {
				// Share, Share group link to friend or other app's
				closeDrawer();

				// Hands the group's share link as plain text to the system chooser, which lets the
				// user pick any app that accepts ACTION_SEND.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.group_share_link_title));
				intent.putExtra(Intent.EXTRA_TEXT, group.getShareLink());
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.group_share_link_title)));
			}
		}
	};

	// Member edit click
	private MemberAdapter.MemberMoreListener memberMoreListener = new MemberAdapter.MemberMoreListener() {

		@Override
		public void onMemberMoreClick(MemberAdapter adapter, View view, int position, GroupMember member) {
			ConsoleLog.log(logTag, "onMemberMoreClick(" + position + "): " + member);
			Logger2.trace();
			// The "more" button on a member row opens the role and kick sheet for that member.
			showMemberActions(member);
		}
	};

	private ChannelAdapter.ChannelShareListener channelShareListener = new ChannelAdapter.ChannelShareListener() {

		@Override
		public void onChannelShareClick(ChannelAdapter adapter, View view, int position, Group group) {
			// Share clicks are only logged; no action follows.
			ConsoleLog.log(logTag, "onChannelShareClick(" + position + "): " + group);
			Logger2.trace();
		}

		@Override
		public void onChannelDisplayEnabled(Group channel, FNSwitch sw, boolean enabled) {
			ConsoleLog.log(logTag, "onChannelDisplayEnabled(" + enabled + "): " + channel);
			Logger2.trace();
			// Every item whose channel equals the toggled one starts its own background thread, so
			// the network call does not run on the UI thread.
			for (ChannelItem item : channelItems) {
				if (item.channel != null && item.channel.equals(channel)) {
					new TaskThread(new BackgroundTask() {
						@Override
						public void run() {
							// Here group is the controller's bound Group2 field, not a parameter,
							// because this method's parameter is named channel. The enable flag is
							// applied on the bound group for that channel.
							group.setChannelEnabled(item.channel, enabled);
						}
					}).start();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger2.trace();
			// The same listener is attached to all three lists, so the visible list decides which
			// adapter the position belongs to. Channel list clicks match neither branch and are
			// ignored, and function items are only logged.
			if (functionGrid.getVisibility() == View.VISIBLE) {
				MenuFunctionItem item = functionAdapter.getItem(position);
				ConsoleLog.log(logTag, "onItemClick(" + position + "): " + item.handler);
			} else if (memberList.getVisibility() == View.VISIBLE) {
				MemberItem item = memberAdapter.getItem(position);
				ConsoleLog.log(logTag, "onItemClick(" + position + "): " + item.member);

				// The popup is anchored on the fragment's root view rather than on the drawer. Its
				// action callback only closes the drawer.
				MemberPopup memberPopup = new MemberPopup(context, screenScaler);
				memberPopup.show(rootView, item.member, new MemberPopup.Callback() {

					@Override
					public void onAction(GroupMember member) {
						closeDrawer();
					}
				});
			}
		}
	};

	/**
	 * Tags carried by the function grid items built in buildFunctionList.
	 */
	public enum FunctionType {
		FUNCTION_DASHCAM,
		FUNCTION_DRAW_LINE,
		FUNCTION_SEARCH_LOCATION
	}

	/**
	 * Needs a fragment that is already attached, because requireActivity throws otherwise. It
	 * looks up all drawer views, wires the three adapters and all header click targets, and
	 * installs the drawer listener. No group is bound yet, so bindGroup must run before any tab is
	 * clicked or any data is set.
	 */
	public GroupPageController(BaseFragment fragment, View parent, ScreenScaler screenScaler) {
		this.context = fragment.getContext();
		this.activity = fragment.requireActivity();
		rootView = parent;
		this.screenScaler = screenScaler;

		drawerLayout = fragment.getDrawerLayout();

		View view = fragment.getDrawerContentView();
		// A clickable drawer view consumes touches on its empty areas, so they do not reach the
		// content behind the drawer.
		view.setClickable(true);

		avatarView = view.findViewById(R.id.group_avatar);
		functionTabIcon = view.findViewById(R.id.img_group_function);
		memberTabIcon = view.findViewById(R.id.img_group_member);
		groupNameView = view.findViewById(R.id.group_name);
		memberTabText = view.findViewById(R.id.text_group_member);
		TextView text_addmember = view.findViewById(R.id.text_group_addmember);
		sharingTabText = view.findViewById(R.id.text_group_sharing);
		channelTabText = view.findViewById(R.id.text_group_channel);
		TextView text_bulletin_board = view.findViewById(R.id.text_group_bulletin_board);
		functionGrid = view.findViewById(R.id.gridview_group_function);
		memberList = view.findViewById(R.id.listview_group_member);
        channelList = view.findViewById(R.id.listview_group_channel);
		settingButton = view.findViewById(R.id.group_setting);
		addMemberLayout = view.findViewById(R.id.ll_group_addmember);
		approveMemberLayout = view.findViewById(R.id.ll_group_approvemember);
		shareLinkLayout = view.findViewById(R.id.ll_group_share_link);
		addMemberIcon = view.findViewById(R.id.img_group_addmember);
		sharingTabIcon = view.findViewById(R.id.img_group_sharing);
        channelTabIcon = view.findViewById(R.id.img_group_channel);
		bulletinBoardIcon = view.findViewById(R.id.img_group_bulletin_board);
		newApproveBadge = view.findViewById(R.id.img_new_approve);
		sharingControlPanel = view.findViewById(R.id.group_sharing_control_panel);
		emptyView = view.findViewById(R.id.view_empty);
		emptyIcon = view.findViewById(R.id.img_empty_icon);
		emptyTitle = view.findViewById(R.id.txt_empty_title);
		emptySubtitle = view.findViewById(R.id.txt_empty_subtitle);
		LinearLayout functionLayout = view.findViewById(R.id.ll_group_function);
		memberSection = view.findViewById(R.id.ll_group_member);
		channelSection = view.findViewById(R.id.ll_group_channel);
		LinearLayout groupSharing = view.findViewById(R.id.ll_group_sharing);
		LinearLayout bulletinBoard = view.findViewById(R.id.ll_group_bulletin_board);
		groupTypeLayout = view.findViewById(R.id.rl_group_type);
		groupTypeText = view.findViewById(R.id.txt_group_type);
		groupTypeBackground = view.findViewById(R.id.txt_group_type_bg);

		// Set circle crop avatar
		avatarView.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);

		// Setup Functions
		functionAdapter = new MenuFunctionAdapter(fragment.getContext(), buildFunctionList(), screenScaler);
		// buildFunctionList returns exactly three items, so with three columns they fill a single
		// row.
		functionGrid.setNumColumns(3);
		functionGrid.setAdapter(functionAdapter);
		functionGrid.setCacheColorHint(0);
		functionGrid.setSelector(R.color.transparent);
		functionGrid.setDividerHeight(0);
		functionGrid.setOnItemClickListener(itemClickListener);

		// Setup members
		memberAdapter = new MemberAdapter(fragment.getContext(), memberItems, screenScaler);
		// Row "more" clicks go to memberMoreListener, while whole-row clicks go to
		// itemClickListener below.
		memberAdapter.setMemberMoreListener(memberMoreListener);
		memberList.setAdapter(memberAdapter);
		memberList.setCacheColorHint(0);
		memberList.setSelector(R.color.transparent);
		memberList.setDividerHeight(0);
		memberList.setOnItemClickListener(itemClickListener);

        // Setup channels
        channelAdapter = new ChannelAdapter(fragment.getContext(), channelItems, screenScaler);
        channelAdapter.setChannelShareListener(channelShareListener);
        channelList.setAdapter(channelAdapter);
        channelList.setCacheColorHint(0);
        channelList.setSelector(R.color.transparent);
        channelList.setDividerHeight(0);
        channelList.setOnItemClickListener(itemClickListener);

		// Set Tab click listener
		groupNameView.setOnClickListener(tabClickListener);
		avatarView.setOnClickListener(tabClickListener);
		functionTabIcon.setOnClickListener(tabClickListener);
		memberTabIcon.setOnClickListener(tabClickListener);
		sharingTabIcon.setOnClickListener(tabClickListener);
        channelTabIcon.setOnClickListener(tabClickListener);
		settingButton.setOnClickListener(tabClickListener);
		addMemberLayout.setOnClickListener(tabClickListener);
		shareLinkLayout.setOnClickListener(tabClickListener);
		approveMemberLayout.setOnClickListener(tabClickListener);
		bulletinBoardIcon.setOnClickListener(tabClickListener);

		// Add Drawer listener
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The empty state is recomputed each time the drawer opens, because setMembers and
				// setChannels may have changed the lists while it was closed and they do not
				// update the empty view themselves.
				if (currentTab.equals(Tab.TAB_MEMBERS)) {
					updateEmptyState(memberItems.size() <= 3, Tab.TAB_MEMBERS);
				} else if (currentTab.equals(Tab.TAB_CHANNEL)) {
					updateEmptyState(channelItems.size() <= 1, Tab.TAB_CHANNEL);
				}

				// Both drawer callbacks skip the host when no listener has been registered.
				if (panelListener != null) {
					panelListener.onPanelShown();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (panelListener != null) {
					// Reports the channel of every item in channelItems (but the "new" row, which
					// has none) each time the drawer closes, whether or not anything changed.
					ArrayList<Group2> channels = new ArrayList<>();
					if (channelItems != null) {
						for (ChannelItem item : channelItems) {
							if (item.channel != null)
								channels.add(item.channel);
						}
					}
					panelListener.onChannelsChanged(channels);
				}
			}
		});
	}

	private void changeRole(GroupMember member, Constants.GroupRole role) {
		// The caller must have called showLoading already; the callback hides it on both success
		// and failure. On success the host is told through onRoleChanged so it can reload members.
		PostSender.changeRole(this.group, member, role, new ItemCallback<Group2, GroupMember>() {

			@Override
			public void onResult(ApiError error, Group2 group, GroupMember object) {
				Logger2.trace();
				hideLoading();

				// A null error means success; otherwise the ApiError is passed to the error alert
				// together with a failure message.
				if (null == error) {
					AlertUtils.showMessage(context,
							activity.getResources().getString(R.string.group_edit_role_title),
							activity.getResources().getString(R.string.msg_group_edit_role_successfully));

					// Refresh if needed
					panelListener.onRoleChanged();
				} else {
					AlertUtils.showError(context,
							activity.getResources().getString(R.string.msg_group_edit_role_failed),
							error);
				}
			}
		});
	}

	/**
	 * Only the members and channel tabs have an empty state. Each call replaces the subtitle's
	 * click listener, so the link always matches the tab that was most recently evaluated.
	 */
	private void updateEmptyState(boolean isEmpty, Tab tab) {
		switch (tab) {
			case TAB_MEMBERS:
				if (isEmpty) {
					Constants.GroupType type = group.getType();
					Constants.GroupRole role = group.getRole();
					boolean isAdmin = role == Constants.GroupRole.OWNER || role == Constants.GroupRole.ADMINISTRATOR;
					// The add-member link is shown under the same rule updateGroupType uses for
					// the add-member row: closed groups for owners and administrators, or secret
					// groups for anyone.
					boolean showSubtitle = (type == Constants.GroupType.CLOSED && isAdmin) || type == Constants.GroupType.SECRET;

					emptyView.setVisibility(View.VISIBLE);
					emptyIcon.setImageResource(R.drawable.empty_com_memberlist);
					emptyTitle.setText(R.string.title_group_member_list_empty);
					emptySubtitle.setText(R.string.subtitle_group_member_list_empty);
					emptySubtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
					// Paint.setFlags replaces every paint flag with underline alone, so
					// anti-aliasing has to be switched back on in the next line.
					emptySubtitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					emptySubtitle.getPaint().setAntiAlias(true);
					emptySubtitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							closeDrawer();
							AddMemberFragment.open(false, group);
						}
					});

				} else {
					emptyView.setVisibility(View.GONE);
				}
				break;
			case TAB_CHANNEL:
				if (isEmpty) {
					emptyView.setVisibility(View.VISIBLE);
					emptyIcon.setImageResource(R.drawable.empty_functionlist_channel);
					emptyTitle.setText(R.string.title_group_channel_list_empty);
					emptySubtitle.setText(R.string.subtitle_group_channel_list_empty);
					emptySubtitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					emptySubtitle.getPaint().setAntiAlias(true);
					emptySubtitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							closeDrawer();
							// The link closes the drawer and calls HomeFragment.newInstance with
							// the current session user.
							HomeFragment.newInstance(true, SessionManager.getInstance().getCurrentUser(), false, false);
						}
					});
				} else {
					emptyView.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Cancel only dismisses the dialog. Confirm dismisses it, shows the loading dialog and sends
	 * the role change; changeRole's callback later hides the loading dialog.
	 */
	private void confirmAdminRole(final GroupMember member) {
		Logger2.trace();
		String message = activity.getString(R.string.group_edit_role_admin);

		new FNAlertDialog(activity, FNAlertDialog.WARNING_TYPE).setTitleText(activity.getString(R.string.dialog_are_you_sure))
			.setContentText(message)
			.setCancelText(activity.getString(R.string.dialog_cancel))
			.setConfirmText(activity.getString(R.string.confirm_yes))
			.showCancelButton(true)
			.setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(FNAlertDialog sDialog) {
					sDialog.dismiss();
				}
			})
			.setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(FNAlertDialog sDialog) {
					sDialog.dismiss();
					showLoading();
					changeRole(member, Constants.GroupRole.ADMINISTRATOR);
				}
			}).show();
	}

	/**
	 * Works the same as confirmAdminRole, but uses a different message and demotes the member to
	 * MEMBER.
	 */
	private void confirmMemberRole(final GroupMember member) {
		Logger2.trace();
		String message = activity.getString(R.string.group_edit_role_member);

		new FNAlertDialog(activity, FNAlertDialog.WARNING_TYPE).setTitleText(activity.getString(R.string.dialog_are_you_sure))
			.setContentText(message)
			.setCancelText(activity.getString(R.string.dialog_cancel))
			.setConfirmText(activity.getString(R.string.confirm_yes))
			.showCancelButton(true)
			.setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(FNAlertDialog sDialog) {
					sDialog.dismiss();
				}
			})
			.setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(FNAlertDialog sDialog) {
					sDialog.dismiss();
					showLoading();
					changeRole(member, Constants.GroupRole.MEMBER);
				}
			}).show();
	}

	/**
	 * Works the same as confirmAdminRole, but uses a different message and assigns OWNER to the
	 * member.
	 */
	private void confirmOwnerRole(final GroupMember member) {
		Logger2.trace();
		String message = activity.getString(R.string.group_edit_role_owner);

		new FNAlertDialog(activity, FNAlertDialog.WARNING_TYPE).setTitleText(activity.getString(R.string.dialog_are_you_sure))
			.setContentText(message)
			.setCancelText(activity.getString(R.string.dialog_cancel))
			.setConfirmText(activity.getString(R.string.confirm_yes))
			.showCancelButton(true)
			.setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(FNAlertDialog sDialog) {
					sDialog.dismiss();
				}
			})
			.setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(FNAlertDialog sDialog) {
					sDialog.dismiss();
					showLoading();
					changeRole(member, Constants.GroupRole.OWNER);
				}
			}).show();
	}

	private void kickMember(GroupMember member) {
		// Follows the same pattern as changeRole: the caller shows loading, the callback hides it,
		// and on success the host is told through onRoleChanged.
		PostSender.kick(this.group, member, new ItemCallback<Group2, GroupMember>() {

			@Override
			public void onResult(ApiError error, Group2 group, GroupMember object) {
				Logger2.trace();
				hideLoading();

				if (null == error) {
					AlertUtils.showMessage(context,
							activity.getResources().getString(R.string.group_kick_member_title),
							activity.getResources().getString(R.string.msg_group_kick_member_successfully));

					// Refresh if needed
					panelListener.onRoleChanged();
				} else {
					AlertUtils.showError(context,
							activity.getResources().getString(R.string.msg_group_kick_member_failed),
							error);
				}
			}
		});
	}

	private void confirmKick(final GroupMember member) {
		Logger2.trace();
		// The string resource contains a literal ${MEMBER} placeholder, which is swapped for the
		// member's name by plain text replacement.
		String message = activity.getString(R.string.alert_kick_member_confirm_message).replace("${MEMBER}", member.getName());

		new FNAlertDialog(activity, FNAlertDialog.WARNING_TYPE).setTitleText(activity.getString(R.string.dialog_are_you_sure))
				.setContentText(message)
				.setCancelText(activity.getString(R.string.dialog_cancel))
				.setConfirmText(activity.getString(R.string.confirm_remove))
				.showCancelButton(true)
				.setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(FNAlertDialog sDialog) {
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(FNAlertDialog sDialog) {
						sDialog.dismiss();
						showLoading();
						kickMember(member);
					}
				}).show();
	}

	/**
	 * A fixed list of three functions, with labels given inline rather than from resources.
	 */
	private ArrayList<MenuFunctionItem> buildFunctionList() {
		Logger2.trace();
		ArrayList<MenuFunctionItem> items = new ArrayList<MenuFunctionItem>();
		items.add(new MenuFunctionItem(FunctionType.FUNCTION_DASHCAM, "行車紀錄器", R.drawable.group_dashcam));
        items.add(new MenuFunctionItem(FunctionType.FUNCTION_DRAW_LINE, "畫路線", R.drawable.group_drawline));
        items.add(new MenuFunctionItem(FunctionType.FUNCTION_SEARCH_LOCATION, "搜尋地點", R.drawable.group_searchloctaion));
		return items;
	}

	private void showMemberActions(final GroupMember member) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_assign_member_role, null);

		// The options depend on the viewer's own role in the bound group: an owner can assign any
		// role and kick, an administrator can only kick, and anyone else gets no usable option.
		// The target member's role is not checked here.
		Constants.GroupRole self = group.getRole();
		final boolean assignOwner = self == Constants.GroupRole.OWNER;
		final boolean assignAdmin = self == Constants.GroupRole.OWNER;
		final boolean assignMember = self == Constants.GroupRole.OWNER;
		final boolean kickOut = self == Constants.GroupRole.OWNER || self == Constants.GroupRole.ADMINISTRATOR;

		// Adjust layout
		screenScaler.scale(contentView);
		dialog.setContentView(contentView);

		TextView txt_assign_owner = contentView.findViewById(R.id.txt_assign_owner);
		TextView txt_assign_admin = contentView.findViewById(R.id.txt_assign_admin);
		TextView txt_assign_member = contentView.findViewById(R.id.txt_assign_member);
		TextView txt_kick_out = contentView.findViewById(R.id.txt_kick_out);
		TextView txt_cancel = contentView.findViewById(R.id.txt_cancel);

        // Options that are not allowed are grayed out with dw_gray6. Their click handlers below
        // also do nothing, so tapping one leaves the sheet open.
        txt_assign_owner.setTextColor(activity.getResources().getColor(assignOwner ? R.color.dw_gray3 : R.color.dw_gray6));
        txt_assign_admin.setTextColor(activity.getResources().getColor(assignAdmin ? R.color.dw_gray3 : R.color.dw_gray6));
        txt_assign_member.setTextColor(activity.getResources().getColor(assignMember ? R.color.dw_gray3 : R.color.dw_gray6));
		txt_kick_out.setTextColor(activity.getResources().getColor(kickOut ? R.color.dw_gray3 : R.color.dw_gray6));

		ViewGroup.LayoutParams param = contentView.getLayoutParams();
		// The sheet is stretched to the full screen width and pinned to the bottom of the window.
		param.width = activity.getResources().getDisplayMetrics().widthPixels;
		contentView.setLayoutParams(param);

		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		dialog.show();

		// 監聽人員身分編輯
		txt_assign_owner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Logger2.trace();

				// Each option dismisses the sheet only when it is allowed, then hands off to that
				// option's confirmation dialog.
				if (assignOwner) {
					dialog.dismiss();
					confirmOwnerRole(member);
				}
			}
		});

		txt_assign_admin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Logger2.trace();

				if (assignAdmin) {
					dialog.dismiss();
					confirmAdminRole(member);
				}
			}
		});

		txt_assign_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Logger2.trace();

				if (assignMember) {
					dialog.dismiss();
					confirmMemberRole(member);
				}
			}
		});

		txt_kick_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger2.trace();
				if (kickOut) {
					dialog.dismiss();
					confirmKick(member);
				}
			}
		});

		txt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Logger2.trace();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Derives header visibility and the type badge from the group type and the viewer's role. It
	 * reads currentTab, so callers set the tab first. Example: in a SECRET group, a plain member
	 * on the members tab sees the add-member row, but no approve row and no share row.
	 */
	private void updateGroupType() {
		Constants.GroupType type = group.getType();
		Constants.GroupRole role = group.getRole();
		boolean isUser = role == Constants.GroupRole.OWNER || role == Constants.GroupRole.ADMINISTRATOR;
		// The member section is hidden only for a CHANNEL-type group viewed by someone who is
		// neither owner nor administrator.
		boolean showMemberSection = isUser || type != Constants.GroupType.CHANNEL;
		boolean showApprove = type == Constants.GroupType.CLOSED && isUser;
		boolean showAddMember = (type == Constants.GroupType.CLOSED && isUser) || type == Constants.GroupType.SECRET;
		boolean showShareLink = type == Constants.GroupType.CLOSED || type == Constants.GroupType.OPEN || type == Constants.GroupType.CHANNEL;

		memberSection.setVisibility(showMemberSection ? View.VISIBLE : View.GONE);
		channelSection.setVisibility(type == Constants.GroupType.CHANNEL ? View.GONE : View.VISIBLE);
		// The approve, add and share rows are tied to the members tab; on any other tab all three
		// are hidden whatever the permissions.
		approveMemberLayout.setVisibility(currentTab == Tab.TAB_MEMBERS && showApprove ? View.VISIBLE : View.GONE);
		addMemberLayout.setVisibility(currentTab == Tab.TAB_MEMBERS && showAddMember ? View.VISIBLE : View.GONE);
		shareLinkLayout.setVisibility(currentTab == Tab.TAB_MEMBERS && showShareLink ? View.VISIBLE : View.GONE);

		// Each known type sets its own label, color and background; any other type hides the badge
		// entirely.
		switch (type) {
			case CLOSED:
				groupTypeLayout.setVisibility(View.VISIBLE);
				groupTypeText.setTextColor(activity.getResources().getColor(R.color.dw_primary));
				groupTypeText.setText(R.string.group_type_closed_title);
				groupTypeBackground.setBackgroundResource(R.drawable.open_closed_group_bg);
				break;
			case SECRET:
				groupTypeLayout.setVisibility(View.VISIBLE);
				groupTypeText.setTextColor(activity.getResources().getColor(R.color.dw_danger));
				groupTypeText.setText(R.string.group_type_private_title);
				groupTypeBackground.setBackgroundResource(R.drawable.security_group_bg);
				break;
			case OPEN:
				groupTypeLayout.setVisibility(View.VISIBLE);
				groupTypeText.setTextColor(activity.getResources().getColor(R.color.dw_primary));
				groupTypeText.setText(R.string.group_type_public_title);
				groupTypeBackground.setBackgroundResource(R.drawable.open_closed_group_bg);
				break;
			case CHANNEL:
				groupTypeLayout.setVisibility(View.VISIBLE);
				groupTypeText.setTextColor(activity.getResources().getColor(R.color.dw_danger));
				groupTypeText.setText(R.string.channel_official_title);
				groupTypeBackground.setBackgroundResource(R.drawable.security_group_bg);
				break;
			default:
				groupTypeLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Creates at most one dialog. A second call while one is showing does nothing, and hideLoading
	 * clears the field so the next request can show a fresh dialog.
	 */
	private void showLoading() {
		Logger2.trace();

		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		Logger2.trace();

		if (null != loadingDialog) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void closeDrawer() {
		Logger2.trace();
		drawerLayout.closeDrawers();
	}

	/**
	 * Step 1 points the guide at the add-member icon and step 2 at the channel tab icon; any other
	 * step shows nothing.
	 */
	public void showGuide(int step) {
		if (activity == null) {
			return;
		}

		if (addMemberIcon != null && step == 1) {
			guideHelper.showGuide(activity, addMemberIcon, 4, 1);
		} else if (channelTabIcon != null && step == 2) {
			guideHelper.showGuide(activity, channelTabIcon, 4, 2);
		}
	}

	/**
	 * Reuses the tab click handler by calling it with the matching icon view, so programmatic and
	 * user selection follow the same path. The drawer is opened afterwards in every case,
	 * including when tab matches no case.
	 */
	public void selectTab(Tab tab) {
		Logger2.trace();

		if (tab == null) {
			return;
		}

		switch (tab) {
			case TAB_FUNCTION:
				tabClickListener.onClick(functionTabIcon);
				break;
			case TAB_MEMBERS:
				tabClickListener.onClick(memberTabIcon);
				break;
			case TAB_SHARING:
				tabClickListener.onClick(sharingTabIcon);
				break;
			case TAB_CHANNEL:
				tabClickListener.onClick(channelTabIcon);
				break;
		}

		drawerLayout.openDrawer(Gravity.END);
	}

	public void setPanelListener(PageListener listenerL) {
		panelListener = listenerL;
	}

	/**
	 * Must run before setMembers and before any tab switch, because both read the bound group. It
	 * also passes the group and user to the adapters and binds the sharing panel.
	 */
	public void bindGroup(User user, Group2 group) {
		Logger2.trace();
		this.currentUser = user;
		this.group = group;

		groupNameView.setText(group.getName());

		Attachment avatar = group.getAvatar();
		// Falls back to the guest avatar when the group has no avatar or when loadImage returns
		// false.
		if (null == avatar || !avatarLoader.loadImage(avatar, avatarView)) {
			int src = R.drawable.group_avatar_guest;
			avatarView.setImageResource(src);
		}

		sharingControlPanel.bind(activity, group);

		updateGroupType();

		memberAdapter.setGroup(this.group);
        memberAdapter.setCurrentUser(this.currentUser);
        channelAdapter.setGroup(this.group);
	}

	public void setSelectedMember(GroupMember member) {
		selectedMember = member;
	}

	/**
	 * Rebuilds memberItems. Online members, meaning those whose user id is in the realtime
	 * subscription list for this group, are kept in arrival order ahead of offline members, which
	 * are appended at the end. Requires bindGroup to have run, since the online ids are looked up
	 * by group.
	 */
	public void setMembers(Collection<GroupMember> members) {
		Logger2.trace();
		memberItems.clear();

		ArrayList<Long> onlineIds = groupManager.getSubscribedUserIds(group);
		int onlineCount = 0;

		for (GroupMember member : members) {
			long userId = member.getUserId();

			if (onlineIds.contains(member.getUserId())) {
				MemberLocation location = member.getLocation();
				Location myLocation = locationProvider.getLastLocation();
				// Stays at 0 unless both the member's location and the device's last location are
				// known; Location.distanceBetween writes the distance in meters into index 0.
				float[] distance = new float[1];
				if (location != null && myLocation != null) {
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude(), distance);
				}

				// The selected member goes to the start of the online section
				if (selectedMember != null && selectedMember.getUserId() == userId) {
					// Inserting at 0 pushes earlier online members down by one, but onlineCount
					// still grows, so the online section keeps the right length.
					memberItems.add(0, new MemberItem(member, true, -1, false));
				} else {
					memberItems.add(onlineCount, new MemberItem(member, true, distance[0], false));
				}
				onlineCount++;

			} else {
				// Offline rows go to the end, after every online row, with distance 0.
				memberItems.add(new MemberItem(member, false, 0, false));
			}
		}

		// Add online and offline headers
		memberItems.add(onlineCount, new MemberItem(context.getString(R.string.group_member_offline_title)));
		// The offline header was just inserted at onlineCount, directly after the online block;
		// this insert at 0 then shifts everything down by one. Example: A online, B offline, C
		// online and selected gives [C, A, B] after the loop with onlineCount 2, then [C, A,
		// offline, B], then [online, C, A, offline, B]. With no members the list is just the two
		// headers.
		memberItems.add(0, new MemberItem(context.getString(R.string.group_member_online_title)));

		if (memberList.getVisibility() == View.VISIBLE) {
			memberAdapter.notifyDataSetChanged();
		}

		// A visible sharing panel is reset and its tick chain restarted, the same way as when the
		// sharing tab is clicked.
		if (sharingControlPanel.getVisibility() == View.VISIBLE) {
			sharingControlPanel.reset();

			messageHandler.removeMessages(0);
			if (sharingControlPanel.isActive()) {
				messageHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	/**
	 * Toggles the badge on the approve-member row.
	 */
	public void setNewApproveVisible(boolean visible) {
		newApproveBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

    /**
     * Rebuilds channelItems in place with one row per channel, in input order. The adapter is
     * notified only when the channel list is visible; the tab click notifies it again when the tab
     * is shown.
     */
    public void setChannels(Collection<Group2> channels) {
        Logger2.trace();
        channelItems.clear();

        for (Group2 channel : channels) {
            channelItems.add(new ChannelItem(channel, false));
        }

        // The "new" row goes in after the loop, at index 0, so real channels start at index 1.
        channelItems.add(0, new ChannelItem(context.getString(R.string.text_new)));

        if (channelList.getVisibility() == View.VISIBLE) {
            channelAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * The drawer is attached at the END edge; isDrawerOpen, openDrawer and selectTab all use that
	 * side.
	 */
	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(Gravity.END);
	}

	/**
	 * Returns true when the back press closed the drawer, so the caller stops handling it; returns
	 * false when the drawer was already closed.
	 */
	public boolean onBackPressed() {
		Logger2.trace();
		if (isDrawerOpen()) {
			closeDrawer();
			return true;
		}

		return false;
	}

	/**
	 * Opens the drawer without changing the selected tab, unlike selectTab.
	 */
	public void openDrawer() {
		Logger2.trace();
		drawerLayout.openDrawer(Gravity.END);
	}
}
