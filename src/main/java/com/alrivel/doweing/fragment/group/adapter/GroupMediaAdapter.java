/*
 * Feeds a RecyclerView with a group's mixed content: check-in, audio-guide, speed-camera and plain
 * pins, media attachments, posts, routes and drawings, each drawn either as a large card or as a
 * compact row (a grid tile for media). The owner passes in a GroupItem list with setItems and
 * toggles listMode and selectMode. getItemViewType folds the item's type and listMode into one
 * view type. onCreateViewHolder splits that number back apart to inflate and scale a layout, and
 * onBindViewHolder fills the matching holder. Selection state lives in the GroupItemListener,
 * which the adapter queries while binding and calls back on taps. Pin rows also show a distance
 * measured from the device's last location or, failing that, from the group member's location.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.content.Context;
import android.graphics.Path;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.SpeedCamPin;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.FNCropImageView;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tw.com.px.gx2.R;

public class GroupMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Used only in onCreateViewHolder, where every freshly inflated item view is passed to
	 * host.scale. It must therefore be non-null before the RecyclerView creates its first row.
	 */
	private ScreenScaler host;

	/**
	 * Callbacks, plus the selection queries the adapter depends on. Each bind asks the
	 * is...Selected methods whether a pin, post, route or drawing is chosen, so the listener owns
	 * all selection state and the adapter only mirrors it. Click methods come from tapping a whole
	 * row. Select methods come from the overflow icon. Every call site in the adapter checks the
	 * listener for null first.
	 */
	public interface GroupItemListener {
		void onPinClick(Pin pin);

		void onPinSelect(Pin pin);

		/**
		 * Queried on every pin, media and grid bind. A true answer shows the checked icon in
		 * select mode or the highlight overlay otherwise. It also decides how a tap on a media row
		 * is routed.
		 */
		boolean isPinSelected(long pinId);

		void onPostClick(Post post);

		void onPostSelect(Post post);

		/**
		 * Fired from the action label on large post cards, and from compact post rows only while
		 * that post is selected.
		 */
		void onPostCoverClick(Post post);

		boolean isPostSelected(long postId);

		/**
		 * Receives the pin together with the tapped item's cover attachment. The attachment can be
		 * null, because binding treats a null cover as possible.
		 */
		void onPinMediaClick(Pin pin, final Attachment attachment);

		/**
		 * Called instead of onPinMediaClick when a media card or tile is tapped outside select
		 * mode while its pin is already selected.
		 */
		void onPinMediaSelect(Pin pin, final Attachment attachment);

		void onRouteClick(Route route);

		/**
		 * Gets the whole GroupItem as well as its route. It is fired from the action label on both
		 * large and compact route layouts.
		 */
		void onRouteItemClick(Route route, GroupItem item);

		void onRouteSelect(Route route);

		boolean isRouteSelected(long routeId);

		void onDrawingClick(Drawing drawing);

		void onDrawingSelect(Drawing drawing);

		boolean isDrawingSelected(long drawingId);
	}

	/**
	 * May be null. Every use checks it, so without a listener rows render as unselected and taps
	 * do nothing.
	 */
	private GroupItemListener listener;
	/**
	 * Fallback origin for pin distances, read only by distanceTo when the location tracker has no
	 * last fix. It may stay null.
	 */
	private GroupMember info;
	/**
	 * Shared loader instance. Its loadImage result decides whether each avatar and cover falls
	 * back to a drawable.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The adapter's own list. setItems and getItems both copy, so a caller changing its list
	 * afterwards does not change what is displayed.
	 */
	private ArrayList<GroupItem> items = new ArrayList<>();
	/**
	 * true draws large cards (even view types); false draws compact rows, or grid tiles for media.
	 * It feeds getItemViewType, so rows already on screen switch layout only after the caller
	 * triggers a rebind.
	 */
	private boolean listMode = true;
	/**
	 * When true, rows show a checkbox icon and hide the overflow button and highlight. When false,
	 * the highlight overlay marks selected items and the overflow button is shown.
	 */
	private boolean selectMode = false;

	/**
	 * Both references are stored as given. host is dereferenced whenever a holder is created;
	 * listener is null-checked at each use.
	 */
	public GroupMediaAdapter(ScreenScaler host, GroupItemListener listener) {
		this.host = host;
		this.listener = listener;
	}

	/**
	 * Bounds-checked accessor. It returns null for a negative or too-large position instead of
	 * throwing, unlike the direct items.get calls in getItemViewType and onBindViewHolder.
	 */
	public GroupItem getItem(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Only stores the member. Its location is looked up again each time a pin distance is
	 * formatted, so rows already bound keep their old distance until they are rebound.
	 */
	public void setGroupInfo(GroupMember info) {
		this.info = info;
	}

	/**
	 * Copies the incoming list. This method does not notify the RecyclerView, so the caller must
	 * request a refresh after replacing the items.
	 */
	public void setItems(ArrayList<GroupItem> items) {
		this.items = new ArrayList<>(items);
	}

	public void setListMode(boolean listMode) {
		this.listMode = listMode;
	}

	/**
	 * Returns a fresh copy, so editing the result leaves the adapter's rows unchanged.
	 */
	public ArrayList<GroupItem> getItems() {
		return new ArrayList<>(items);
	}

	/**
	 * Only flips the flag. Bound rows keep their old checkbox, overflow and highlight state until
	 * they are bound again.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Returns the straight-line distance in metres from the user to the pin, or -1 when either end
	 * is unknown. The origin is the device's last fix from LocationTracker when there is one, else
	 * the stored member location. A null pin, a pin without a position, or no origin at all each
	 * yield -1.
	 */
	private float distanceTo(Pin pin) {
		LatLng userLocation = null;

		Location location = LocationTracker.getInstance().getLastLocation();
		if (location != null) {
			userLocation = new LatLng(location.getLatitude(), location.getLongitude());
		}

		// The member location is consulted only when the device has no fix. Both info and its
		// location may be null, and either leaves the origin unknown.
		if (userLocation == null && info != null) {
			MemberLocation memberLocation = info.getLocation();
			if (memberLocation != null) {
				userLocation = memberLocation.getLatLng();
			}
		}

		if (userLocation != null && pin != null) {
			LatLng pinLocation = pin.getPosition();
			if (pinLocation != null) {
				float[] results = new float[1];
				// Location.distanceBetween writes the distance in metres into results[0], so a
				// one-slot array is enough. Other slots would receive bearings, which are not read
				// here.
				Location.distanceBetween(userLocation.latitude, userLocation.longitude, pinLocation.latitude, pinLocation.longitude, results);
				return results[0];
			}
		}

		return -1;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	// Each item type uses two view types: even for the large card, odd for the compact layout.
	@Override
	public int getItemViewType(int position) {
		// Example: an item whose type has ordinal 3 gets view type 6 in list mode and 7 otherwise.
		// onCreateViewHolder reverses this with viewType / 2 and viewType % 2, so both methods
		// must keep the same formula.
		return items.get(position).type.ordinal() * 2 + (listMode ? 0 : 1);
	}

	/**
	 * Turns distanceTo into display text. Values under 1000 stay in metres; larger ones are
	 * divided by 1000 and shown in km. Both use two decimals and the default locale's decimal
	 * separator, so 850.5 gives 850.50 m and 2500 gives 2.50 km. The -1 sentinel fails the
	 * greater-than check and falls through to the fixed ?? km text.
	 */
	private String formatDistance(Pin pin) {
		float distance = distanceTo(pin);
		if (distance > -1.0f) {
			if (distance < 1000) {
				return String.format(Locale.getDefault(), "%.2f m", distance);
			} else {
				return String.format(Locale.getDefault(), "%.2f km", distance / 1000);
			}
		}
		return "?? km";
	}

	/**
	 * Builds the validity text for compact check-in rows. Any pin that is not a CheckInPin gets an
	 * empty string. Start and end are parsed with the yyyy-MM-dd HH:mm:ss pattern, and an empty
	 * string counts as unset. If both are unset, the pin is shown with the open-ended title.
	 */
	private String getDurationText(Context context, Pin pin) {
		String duration = "";
		if (pin instanceof CheckInPin) {
			CheckInPin checkInPin = (CheckInPin) pin;
			// getStartTime and getEndTime are dereferenced without null checks, so a CheckInPin
			// must return non-null strings, empty when unset.
			if (checkInPin.getStartTime().length() > 0 || checkInPin.getEndTime().length() > 0) {
				Date startTime = null;
				Date endTime = null;
				if (checkInPin.getStartTime().length() > 0) {
					startTime = DateFormatter.parse(checkInPin.getStartTime(), "yyyy-MM-dd HH:mm:ss");
				}

				if (checkInPin.getEndTime().length() > 0) {
					endTime = DateFormatter.parse(checkInPin.getEndTime(), "yyyy-MM-dd HH:mm:ss");
				}

				// A start still in the future takes priority over every other case. The text
				// counts down to the start: in whole days while at least 24 hours remain,
				// otherwise as hh:mm:ss. For example, 90000 s left gives day 1 and the day string.
				// 86399 s gives day 0 and the countdown 23:59:59.
				if (startTime != null && startTime.getTime() > System.currentTimeMillis()) {
					int count = (int) ((startTime.getTime() - System.currentTimeMillis()) / 1000L);
					int day = count / (24 * 60 * 60);
					if (day > 0) {
						duration = context.getString(R.string.point_checkin_card_duration_not_yet).replace("${DAY}", String.valueOf(day));
					} else {
						duration = context.getString(R.string.point_checkin_card_duration_not_yet_countdown).replace("${NUM}", formatCountdown(count));
					}
				} else if (endTime == null || endTime.getTime() >= System.currentTimeMillis()) {
					// A started check-in with a parsed start and no end takes the else branch and
					// is open-ended. Otherwise the count runs to the end time. When no end was
					// parsed, the current time is used instead, which makes the count about zero.
					if (startTime == null || endTime != null) {
						int count = (int) (((endTime != null ? endTime : new Date()).getTime() - System.currentTimeMillis()) / 1000L);
						// Integer division gives whole days. 172800 s or more remaining shows 2
						// days; anything under 86400 s falls to the hh:mm:ss countdown.
						int day = count / (24 * 60 * 60);
						if (day > 0) {
							duration = context.getString(R.string.point_checkin_card_duration_remaining).replace("${DAY}", String.valueOf(day));
						} else {
							duration = context.getString(R.string.point_checkin_card_duration_remaining_countdown).replace("${NUM}", formatCountdown(count));
						}
					} else {
						duration = context.getString(R.string.title_check_in_forever);
					}
				} else {
					// The end time has already passed, so the check-in is reported as ended.
					duration = context.getString(R.string.point_checkin_card_duration_end);
				}
			} else {
				duration = context.getString(R.string.title_check_in_forever);
			}
		}
		return duration;
	}

	/**
	 * Splits a second count into hours, minutes and seconds, each zero-padded to two digits. For
	 * 3725: hour = 1, min = (3725 - 3600) / 60 = 2, sec = 3725 - 3720 = 5, giving 01:02:05. Hours
	 * are not wrapped at 24, but both callers reach this only when the count is under one day.
	 */
	private String formatCountdown(int count) {
		int hour = count / 3600;
		int min = (count - (hour * 3600)) / 60;
		int sec = count - ((hour * 3600) + (min * 60));
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
	}

	/**
	 * Dispatches on the concrete holder class, which onCreateViewHolder chose from the item's
	 * type. Each branch reads that type's item field (pin, post, route or drawing) without a null
	 * check, so items of each type must carry it. Holders are recycled, so each branch sets the
	 * visibility of its selection views in both arms of the selectMode test.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final GroupItem item = items.get(position);
		if (holder instanceof CheckInLargeHolder) {
			CheckInLargeHolder largeHolder = (CheckInLargeHolder) holder;
			// Owner header. The avatar goes through the image loader, with the guest drawable used
			// when there is no avatar or loadImage returns false. A missing user clears name and
			// locale so a recycled card shows nothing from its previous item.
			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			Attachment cover = item.cover;
			// Same fallback for the cover: a null cover or a false loadImage result leaves the
			// generic placeholder picture in place.
			if (cover == null || !imageLoader.loadImage(cover, largeHolder.imgCover)) {
				largeHolder.imgCover.setImageResource(R.drawable.place_holder_pic1);
			}

			largeHolder.txtTitle.setText(item.pin.getTitle());
			// counts[0] is shown as the check-in count, so check-in items need a counts array with
			// at least one element.
			largeHolder.txtCheckInCount.setText(String.valueOf(item.counts[0]));
			String content = largeHolder.txtDescription.getContext().getString(R.string.pin_type_check_in);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			// The subtitle joins the type label, the creation date in yyyy-MM-dd and the formatted
			// distance with a full-width dot. The distance part reads ?? km when no location is
			// known.
			largeHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));

			// In select mode the checkbox icon reflects the listener's answer, and the overflow
			// button and highlight are hidden. Otherwise the overflow button calls onPinSelect and
			// the highlight overlay marks a selected pin. The same pattern, with the matching
			// select callback, repeats in every card and row branch below except the two media
			// ones.
			if (selectMode) {
				largeHolder.imgMore.setVisibility(View.GONE);
				largeHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				largeHolder.imgMore.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			// Installed in both modes, so onPinClick also receives taps made while select mode is
			// on.
			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof CheckInListHolder) {
			// Compact check-in row. It has no owner name or locale, but adds a second line
			// carrying the validity text from getDurationText.
			CheckInListHolder listHolder = (CheckInListHolder) holder;
			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, listHolder.imgAvatar)) {
					listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
			} else {
				listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
			}

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, listHolder.imgCover)) {
				listHolder.imgCover.setImageResource(R.drawable.place_holder_pic1);
			}

			listHolder.txtTitle.setText(item.pin.getTitle());
			listHolder.txtCheckInCount.setText(String.valueOf(item.counts[0]));
			String content = listHolder.txtDescription.getContext().getString(R.string.pin_type_check_in);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			listHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));
			// The context comes from the second-line view itself, so the localized strings match
			// the row being bound.
			listHolder.txtDescription2.setText(getDurationText(listHolder.txtDescription2.getContext(), item.pin));

			if (selectMode) {
				listHolder.imgMore.setVisibility(View.GONE);
				listHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				listHolder.imgSelect.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(View.GONE);
			} else {
				listHolder.imgSelect.setVisibility(View.GONE);
				listHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				listHolder.imgMore.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof AudioGuideLargeHolder) {
			// Audio-guide card. It follows the check-in card except for its type label and the
			// absence of a check-in count.
			AudioGuideLargeHolder largeHolder = (AudioGuideLargeHolder) holder;
			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, largeHolder.imgCover)) {
				largeHolder.imgCover.setImageResource(R.drawable.place_holder_pic1);
			}

			largeHolder.txtTitle.setText(item.pin.getTitle());
			String content = largeHolder.txtDescription.getContext().getString(R.string.pin_type_audio_guide);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			largeHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));

			if (selectMode) {
				largeHolder.imgMore.setVisibility(View.GONE);
				largeHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				largeHolder.imgMore.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof AudioGuideListHolder) {
			AudioGuideListHolder listHolder = (AudioGuideListHolder) holder;
			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, listHolder.imgAvatar)) {
					listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
			} else {
				listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
			}

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, listHolder.imgCover)) {
				listHolder.imgCover.setImageResource(R.drawable.place_holder_pic1);
			}

			listHolder.txtTitle.setText(item.pin.getTitle());
			String content = listHolder.txtDescription.getContext().getString(R.string.pin_type_audio_guide);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			listHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));
			// A null or empty description is replaced by the default description string, so the
			// second line is never blank.
			listHolder.txtDescription2.setText(item.pin.getDescription() != null && !item.pin.getDescription().equals("") ? item.pin.getDescription() : listHolder.txtDescription.getContext().getString(R.string.point_description_default_value));

			if (selectMode) {
				listHolder.imgMore.setVisibility(View.GONE);
				listHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				listHolder.imgSelect.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(View.GONE);
			} else {
				listHolder.imgSelect.setVisibility(View.GONE);
				listHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				listHolder.imgMore.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof SpeedCamLargeHolder) {
			// The speed-camera card loads no cover image. The cover view shows only the fixed
			// background colour set in the holder's constructor.
			SpeedCamLargeHolder largeHolder = (SpeedCamLargeHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			largeHolder.txtTitle.setText(item.pin.getTitle());
			String content = largeHolder.txtDescription.getContext().getString(R.string.pin_type_speed_cam);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			largeHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));
			// The second line shows item.address exactly as stored on the item.
			largeHolder.txtDescription2.setText(item.address);
			// Camera details need a SpeedCamPin. Any other pin in this branch shows ?? as the
			// limit and a blank information line.
			if (item.pin instanceof SpeedCamPin) {
				SpeedCamPin pin = (SpeedCamPin) item.pin;
				// The camera-type label is substituted for the ${TYPE} token in the localized
				// title through a plain string replace.
				String title = largeHolder.txtInformation.getContext().getString(R.string.point_speed_cam_card_title).replace("${TYPE}", SpeedCamPin.getLabel(largeHolder.txtInformation.getContext(), pin.getCameraType()));
				// getAngle must be non-null. Exactly none uses the localized all-directions text;
				// any other value gets a degree sign appended, so 90 becomes 90°.
				String direction = pin.getAngle().equals("none") ? largeHolder.txtInformation.getContext().getString(R.string.point_speed_cam_direction_all_directions) : pin.getAngle() + "°";
				largeHolder.txtSpeedLimit.setText(String.valueOf(pin.getSpeedLimit()));
				// The information line reads direction first, then the camera title, joined by the
				// same full-width dot.
				largeHolder.txtInformation.setText(String.format("%s．%s", direction, title));
			} else {
				largeHolder.txtSpeedLimit.setText("??");
				largeHolder.txtInformation.setText("");
			}

			if (selectMode) {
				largeHolder.imgMore.setVisibility(View.GONE);
				largeHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				largeHolder.imgMore.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof SpeedCamListHolder) {
			// The compact speed-camera row loads the item's cover with the usual placeholder
			// fallback, unlike the large card.
			SpeedCamListHolder listHolder = (SpeedCamListHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, listHolder.imgAvatar)) {
					listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
			} else {
				listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
			}

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, listHolder.imgCover)) {
				listHolder.imgCover.setImageResource(R.drawable.place_holder_pic1);
			}

			listHolder.txtTitle.setText(item.pin.getTitle());
			String content = listHolder.txtDescription.getContext().getString(R.string.pin_type_speed_cam);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			listHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));
			listHolder.txtDescription2.setText(item.address);
			if (item.pin instanceof SpeedCamPin) {
				SpeedCamPin pin = (SpeedCamPin) item.pin;
				String title = listHolder.txtInformation.getContext().getString(R.string.point_speed_cam_card_title).replace("${TYPE}", SpeedCamPin.getLabel(listHolder.txtInformation.getContext(), pin.getCameraType()));
				String direction = pin.getAngle().equals("none") ? listHolder.txtInformation.getContext().getString(R.string.point_speed_cam_direction_all_directions) : pin.getAngle() + "°";
				listHolder.txtSpeedLimit.setText(String.valueOf(pin.getSpeedLimit()));
				listHolder.txtInformation.setText(String.format("%s．%s", direction, title));
			} else {
				listHolder.txtSpeedLimit.setText("??");
				listHolder.txtInformation.setText("");
			}

			if (selectMode) {
				listHolder.imgMore.setVisibility(View.GONE);
				listHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				listHolder.imgSelect.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(View.GONE);
			} else {
				listHolder.imgSelect.setVisibility(View.GONE);
				listHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				listHolder.imgMore.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof NormalPinLargeHolder) {
			// Plain pin card. Without a loadable cover, the image view is hidden and the emoji
			// view shows the pin's emoji, or a fixed fallback when getEmoji is null. Both
			// visibilities are set in each case, so a recycled card never shows both views or
			// neither.
			NormalPinLargeHolder largeHolder = (NormalPinLargeHolder) holder;
			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, largeHolder.imgCover)) {
				largeHolder.imgCover.setVisibility(View.GONE);
				largeHolder.txtEmoji.setText(item.pin.getEmoji() != null ? item.pin.getEmoji() : "\uD83D\uDCCD");
				largeHolder.txtEmoji.setVisibility(View.VISIBLE);
			} else {
				largeHolder.txtEmoji.setVisibility(View.GONE);
				largeHolder.imgCover.setVisibility(View.VISIBLE);
			}

			largeHolder.txtTitle.setText(item.pin.getTitle());
			String content = largeHolder.txtDescription.getContext().getString(R.string.title_chat_tool_box_pin);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			largeHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));

			if (selectMode) {
				largeHolder.imgMore.setVisibility(View.GONE);
				largeHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				largeHolder.imgMore.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof NormalPinListHolder) {
			NormalPinListHolder listHolder = (NormalPinListHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, listHolder.imgAvatar)) {
					listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
			} else {
				listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
			}

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, listHolder.imgCover)) {
				listHolder.imgCover.setVisibility(View.GONE);
				listHolder.txtEmoji.setText(item.pin.getEmoji() != null ? item.pin.getEmoji() : "\uD83D\uDCCD");
				listHolder.txtEmoji.setVisibility(View.VISIBLE);
			} else {
				listHolder.txtEmoji.setVisibility(View.GONE);
				listHolder.imgCover.setVisibility(View.VISIBLE);
			}

			listHolder.txtTitle.setText(item.pin.getTitle());
			String content = listHolder.txtDescription.getContext().getString(R.string.title_chat_tool_box_pin);
			String date = DateFormatter.format(item.pin.getCreatedTime(), "yyyy-MM-dd");
			String distance = formatDistance(item.pin);
			listHolder.txtDescription.setText(String.format("%s．%s．%s", content, date, distance));
			// Same description fallback as the audio-guide row: a null or empty description
			// becomes the default text.
			listHolder.txtDescription2.setText(item.pin.getDescription() != null && !item.pin.getDescription().equals("") ? item.pin.getDescription() : listHolder.txtDescription.getContext().getString(R.string.point_description_default_value));

			if (selectMode) {
				listHolder.imgMore.setVisibility(View.GONE);
				listHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				listHolder.imgSelect.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(View.GONE);
			} else {
				listHolder.imgSelect.setVisibility(View.GONE);
				listHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPinSelect(item.pin);
						}
					}
				});
				listHolder.imgMore.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPinClick(item.pin);
					}
				}
			});
		} else if (holder instanceof MediaLargeHolder) {
			// Media card. The title comes from the owning pin and the cover is the attachment
			// itself. There is no overflow button, so selection shows only through the checkbox or
			// the highlight.
			MediaLargeHolder largeHolder = (MediaLargeHolder) holder;
			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, largeHolder.imgCover)) {
				largeHolder.imgCover.setImageResource(R.drawable.place_holder_pic1);
			}

			largeHolder.txtTitle.setText(item.pin.getTitle());

			if (selectMode) {
				largeHolder.imgSelect.setImageResource(listener != null && listener.isPinSelected(item.pin.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);
			}

			// Outside select mode, tapping a media card whose pin is already selected reports
			// onPinMediaSelect. Every other tap, including all taps in select mode, reports
			// onPinMediaClick with the pin and its attachment.
			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						if (!selectMode && listener.isPinSelected(item.pin.getId())) {
							listener.onPinMediaSelect(item.pin, item.cover);
						} else {
							listener.onPinMediaClick(item.pin, item.cover);
						}
					}
				}
			});
		} else if (holder instanceof MediaGridHolder) {
			// Grid tile. There is no select-mode checkbox, and the highlight overlay marks a
			// selected pin in both modes.
			MediaGridHolder gridHolder = (MediaGridHolder) holder;

			Attachment cover = item.cover;
			if (cover == null || !imageLoader.loadImage(cover, gridHolder.imgCover)) {
				gridHolder.imgCover.setImageResource(R.drawable.place_holder_pic1);
			}

			gridHolder.viewSelect.setVisibility(listener != null && listener.isPinSelected(item.pin.getId()) ? View.VISIBLE : View.GONE);

			gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// Same tap routing as the large media card.
						if (!selectMode && listener.isPinSelected(item.pin.getId())) {
							listener.onPinMediaSelect(item.pin, item.cover);
						} else {
							listener.onPinMediaClick(item.pin, item.cover);
						}
					}
				}
			});
		} else if (holder instanceof PostLargeHolder) {
			// Post card. The cover comes from the post's own picture rather than item.cover, and
			// selection is keyed by the post id.
			PostLargeHolder largeHolder = (PostLargeHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			// The casts fix which loadImage overload is called for the post picture. A missing
			// picture or a failed load shows the post placeholder.
			if (item.post.getPicture() == null || !imageLoader.loadImage((Attachment) item.post.getPicture(), (View) largeHolder.imgCover)) {
				largeHolder.imgCover.setImageResource(R.drawable.post_cover_place_holder);
			}

			// The action label on large post cards always calls onPostCoverClick, whatever the
			// selection state.
			largeHolder.txtAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPostCoverClick(item.post);
					}
				}
			});

			largeHolder.txtTitle.setText(item.post.getTitle());
			String content = largeHolder.txtDescription.getContext().getString(R.string.point_post_title);
			String date = DateFormatter.format(item.post.getCreatedTime(), "yyyy-MM-dd");
			largeHolder.txtDescription.setText(String.format("%s．%s", content, date));

			if (selectMode) {
				largeHolder.imgMore.setVisibility(View.GONE);
				// Posts are looked up by getPostId and isPostSelected, not by a generic id.
				largeHolder.imgSelect.setImageResource(listener != null && listener.isPostSelected(item.post.getPostId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPostSelect(item.post);
						}
					}
				});
				largeHolder.imgMore.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isPostSelected(item.post.getPostId()) ? View.VISIBLE : View.GONE);
			}

			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPostClick(item.post);
					}
				}
			});
		} else if (holder instanceof PostListHolder) {
			// Compact post row. Its middle area switches between the action label and the
			// date-and-counts layout depending on selection.
			PostListHolder listHolder = (PostListHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, listHolder.imgAvatar)) {
					listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
			} else {
				listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
			}

			if (item.post.getPicture() == null || !imageLoader.loadImage((Attachment) item.post.getPicture(), (View) listHolder.imgCover)) {
				listHolder.imgCover.setImageResource(R.drawable.post_cover_place_holder);
			}

			listHolder.txtTitle.setText(item.post.getTitle());

			// A selected post swaps its subtitle and counts for the action label. INVISIBLE rather
			// than GONE keeps their space in the layout. The action listener is attached only
			// here, because the label is hidden in the other branch.
			if (listener != null && listener.isPostSelected(item.post.getPostId())) {
				listHolder.txtDescription.setVisibility(View.INVISIBLE);
				listHolder.llContentCount.setVisibility(View.INVISIBLE);
				listHolder.txtAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPostCoverClick(item.post);
						}
					}
				});
				listHolder.txtAction.setVisibility(View.VISIBLE);
			} else {
				// An unselected row hides the action label and shows the date plus the post's
				// point, route and picture counts.
				listHolder.txtAction.setVisibility(View.GONE);
				String content = listHolder.txtDescription.getContext().getString(R.string.point_post_title);
				String date = DateFormatter.format(item.post.getCreatedTime(), "yyyy-MM-dd");
				listHolder.txtDescription.setText(String.format("%s．%s", content, date));
				listHolder.txtDescription.setVisibility(View.VISIBLE);
				listHolder.txtPointCount.setText(String.valueOf(item.post.getPointCount()));
				listHolder.txtRouteCount.setText(String.valueOf(item.post.getRouteCount()));
				listHolder.txtPictureCount.setText(String.valueOf(item.post.getPictureCount()));
				listHolder.llContentCount.setVisibility(View.VISIBLE);
			}

			if (selectMode) {
				listHolder.imgMore.setVisibility(View.GONE);
				listHolder.imgSelect.setImageResource(listener != null && listener.isPostSelected(item.post.getPostId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				listHolder.imgSelect.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(View.GONE);
			} else {
				listHolder.imgSelect.setVisibility(View.GONE);
				listHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onPostSelect(item.post);
						}
					}
				});
				listHolder.imgMore.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(listener != null && listener.isPostSelected(item.post.getPostId()) ? View.VISIBLE : View.GONE);
			}

			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onPostClick(item.post);
					}
				}
			});
		} else if (holder instanceof RouteLargeHolder) {
			// Route card. Owner header and text are bound here; the cover keeps the fixed image
			// set in the constructor.
			RouteLargeHolder largeHolder = (RouteLargeHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			// The action label hands both the route and its whole GroupItem to onRouteItemClick.
			largeHolder.txtAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onRouteItemClick(item.route, item);
					}
				}
			});

			largeHolder.txtTitle.setText(item.route.getTitle());
			String content = largeHolder.txtDescription.getContext().getString(R.string.point_route_title);
			String date = DateFormatter.format(item.route.getCreatedTime(), "yyyy-MM-dd");
			largeHolder.txtDescription.setText(String.format("%s．%s", content, date));

			if (selectMode) {
				largeHolder.imgMore.setVisibility(View.GONE);
				// Routes are looked up by route id through isRouteSelected.
				largeHolder.imgSelect.setImageResource(listener != null && listener.isRouteSelected(item.route.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onRouteSelect(item.route);
						}
					}
				});
				largeHolder.imgMore.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isRouteSelected(item.route.getId()) ? View.VISIBLE : View.GONE);
			}

			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onRouteClick(item.route);
					}
				}
			});
		} else if (holder instanceof RouteListHolder) {
			// Compact route row. It shows only the title and date; the cover image and the
			// invisible second line come from the constructor.
			RouteListHolder listHolder = (RouteListHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, listHolder.imgAvatar)) {
					listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
			} else {
				listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
			}

			listHolder.txtTitle.setText(item.route.getTitle());
			String content = listHolder.txtDescription.getContext().getString(R.string.point_route_title);
			String date = DateFormatter.format(item.route.getCreatedTime(), "yyyy-MM-dd");
			listHolder.txtDescription.setText(String.format("%s．%s", content, date));
			// As on the large card, the action label reports the route together with its
			// GroupItem.
			listHolder.txtAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onRouteItemClick(item.route, item);
					}
				}
			});

			if (selectMode) {
				listHolder.imgMore.setVisibility(View.GONE);
				listHolder.imgSelect.setImageResource(listener != null && listener.isRouteSelected(item.route.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				listHolder.imgSelect.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(View.GONE);
			} else {
				listHolder.imgSelect.setVisibility(View.GONE);
				listHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onRouteSelect(item.route);
						}
					}
				});
				listHolder.imgMore.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(listener != null && listener.isRouteSelected(item.route.getId()) ? View.VISIBLE : View.GONE);
			}

			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onRouteClick(item.route);
					}
				}
			});
		} else if (holder instanceof DrawingLargeHolder) {
			// Drawing card. It has no title; the cover shows the drawing's picture.
			DrawingLargeHolder largeHolder = (DrawingLargeHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, largeHolder.imgAvatar)) {
					largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
				largeHolder.txtOwnerName.setText(item.user.getName());
				largeHolder.txtOwnerLocale.setText(item.user.getLocale(largeHolder.txtOwnerLocale.getContext()));
			} else {
				largeHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				largeHolder.txtOwnerName.setText("");
				largeHolder.txtOwnerLocale.setText("");
			}

			// A drawing without a loadable picture gets a null bitmap, which clears any image left
			// from a previous item. The white background set in the constructor remains.
			if (item.drawing.getPicture() == null || !imageLoader.loadImage((Attachment) item.drawing.getPicture(), (View) largeHolder.imgCover)) {
				largeHolder.imgCover.setImageBitmap(null);
			}

			// The subtitle is the card's only text line: the drawing label plus creation date,
			// with no distance.
			String content = largeHolder.txtDescription.getContext().getString(R.string.title_chat_tool_box_draw_lines);
			String date = DateFormatter.format(item.drawing.getCreatedTime(), "yyyy-MM-dd");
			largeHolder.txtDescription.setText(String.format("%s．%s", content, date));

			if (selectMode) {
				largeHolder.imgMore.setVisibility(View.GONE);
				largeHolder.imgSelect.setImageResource(listener != null && listener.isDrawingSelected(item.drawing.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				largeHolder.imgSelect.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(View.GONE);
			} else {
				largeHolder.imgSelect.setVisibility(View.GONE);
				largeHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onDrawingSelect(item.drawing);
						}
					}
				});
				largeHolder.imgMore.setVisibility(View.VISIBLE);
				largeHolder.viewSelect.setVisibility(listener != null && listener.isDrawingSelected(item.drawing.getId()) ? View.VISIBLE : View.GONE);
			}

			largeHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onDrawingClick(item.drawing);
					}
				}
			});
		} else if (holder instanceof DrawingListHolder) {
			// Compact drawing row, bound like the large card but without the owner's name and
			// locale.
			DrawingListHolder listHolder = (DrawingListHolder) holder;

			if (item.user != null) {
				Picture avatar = item.user.getAvatar();
				if (avatar == null || !imageLoader.loadImage(avatar, listHolder.imgAvatar)) {
					listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
				}
			} else {
				listHolder.imgAvatar.setImageResource(R.drawable.group_avatar_guest);
			}

			// The same null-bitmap fallback clears any image left by the previous item bound to
			// this holder.
			if (item.drawing.getPicture() == null || !imageLoader.loadImage((Attachment) item.drawing.getPicture(), (View) listHolder.imgCover)) {
				listHolder.imgCover.setImageBitmap(null);
			}

			String content = listHolder.txtDescription.getContext().getString(R.string.title_chat_tool_box_draw_lines);
			String date = DateFormatter.format(item.drawing.getCreatedTime(), "yyyy-MM-dd");
			listHolder.txtDescription.setText(String.format("%s．%s", content, date));

			if (selectMode) {
				listHolder.imgMore.setVisibility(View.GONE);
				listHolder.imgSelect.setImageResource(listener != null && listener.isDrawingSelected(item.drawing.getId()) ? R.drawable.ic_basic_choose_selected : R.drawable.ic_basic_choose_unselected);
				listHolder.imgSelect.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(View.GONE);
			} else {
				listHolder.imgSelect.setVisibility(View.GONE);
				listHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onDrawingSelect(item.drawing);
						}
					}
				});
				listHolder.imgMore.setVisibility(View.VISIBLE);
				listHolder.viewSelect.setVisibility(listener != null && listener.isDrawingSelected(item.drawing.getId()) ? View.VISIBLE : View.GONE);
			}

			listHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onDrawingClick(item.drawing);
					}
				}
			});
		}
	}

	/**
	 * Reverses getItemViewType. viewType / 2 indexes ItemType.values(), and an even value selects
	 * the large card layout. For example, view type 5 gives values()[2] with remainder 1, so that
	 * type's compact holder. Every view is inflated without attaching to parent and passed through
	 * host.scale before its holder looks up children.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		boolean listType = (viewType % 2 == 0);
		GroupItem.ItemType type = GroupItem.ItemType.values()[viewType / 2];
		switch (type) {
			case TYPE_CHECK_IN_PIN:
				if (listType) {
					// All large holders share one card layout, and all compact holders except
					// media share one row layout. Each holder's constructor hides the views its
					// type does not use.
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new CheckInLargeHolder(large);
				} else {
					View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_list_item, parent, false);
					host.scale(list);
					return new CheckInListHolder(list);
				}
			case TYPE_AUDIO_GUIDE_PIN:
				if (listType) {
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new AudioGuideLargeHolder(large);
				} else {
					View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_list_item, parent, false);
					host.scale(list);
					return new AudioGuideListHolder(list);
				}
			case TYPE_SPEED_CAM_PIN:
				if (listType) {
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new SpeedCamLargeHolder(large);
				} else {
					View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_list_item, parent, false);
					host.scale(list);
					return new SpeedCamListHolder(list);
				}
			case TYPE_NORMAL_PIN:
				if (listType) {
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new NormalPinLargeHolder(large);
				} else {
					View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_list_item, parent, false);
					host.scale(list);
					return new NormalPinListHolder(list);
				}
			// Media is the only type whose compact form uses its own grid layout and a plain
			// ImageView.
			case TYPE_MEDIA:
				if (listType) {
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new MediaLargeHolder(large);
				} else {
					View grid = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_grid_item, parent, false);
					host.scale(grid);
					return new MediaGridHolder(grid);
				}
			case TYPE_POST:
				if (listType) {
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new PostLargeHolder(large);
				} else {
					View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_list_item, parent, false);
					host.scale(list);
					return new PostListHolder(list);
				}
			case TYPE_ROUTE:
				if (listType) {
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new RouteLargeHolder(large);
				} else {
					View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_list_item, parent, false);
					host.scale(list);
					return new RouteListHolder(list);
				}
			case TYPE_DRAWING:
				if (listType) {
					View large = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_large_item, parent, false);
					host.scale(large);
					return new DrawingLargeHolder(large);
				} else {
					View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_media_sliding_up_list_item, parent, false);
					host.scale(list);
					return new DrawingListHolder(list);
				}
			default:
				return null;
		}
	}

	/**
	 * Every large holder reads the shared card layout and hides the views its type leaves unused.
	 * Those views are hidden only here, once per holder. RecyclerView reuses holders only within
	 * their view type, so binding never has to hide them again.
	 */
	private static class CheckInLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtCheckInCount;
		TextView txtDescription;
		View viewSelect;

		CheckInLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_favorite_count).setVisibility(View.GONE);
			txtCheckInCount = itemView.findViewById(R.id.txt_check_in_count);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			// Crop settings are applied once at creation; binding only swaps images. Compact
			// holders pass different corner values for the cover.
			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Compact check-in row. It keeps txt_description2 for the validity text and hides
	 * ll_content_count, which only post rows fill.
	 */
	private static class CheckInListHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtCheckInCount;
		TextView txtDescription;
		TextView txtDescription2;
		View viewSelect;

		CheckInListHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_favorite_count).setVisibility(View.GONE);
			txtCheckInCount = itemView.findViewById(R.id.txt_check_in_count);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			txtDescription2 = itemView.findViewById(R.id.txt_description2);
			itemView.findViewById(R.id.ll_content_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.1f, 0.1f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Unlike the check-in holders, this one hides ll_info_count and has no check-in count field.
	 */
	private static class AudioGuideLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		View viewSelect;

		AudioGuideLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Compact audio-guide row. It keeps txt_description2 for the pin description or its default
	 * text.
	 */
	private static class AudioGuideListHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		TextView txtDescription2;
		View viewSelect;

		AudioGuideListHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			txtDescription2 = itemView.findViewById(R.id.txt_description2);
			itemView.findViewById(R.id.ll_content_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.1f, 0.1f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Keeps txt_speed_limit and txt_information, which the other card and row holders hide. It
	 * gives the cover a fixed background colour because binding loads no image into it.
	 */
	private static class SpeedCamLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		TextView txtSpeedLimit;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtInformation;
		TextView txtDescription;
		TextView txtDescription2;
		View viewSelect;

		SpeedCamLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			txtSpeedLimit = itemView.findViewById(R.id.txt_speed_limit);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			txtInformation = itemView.findViewById(R.id.txt_information);
			txtDescription = itemView.findViewById(R.id.txt_description);
			txtDescription2 = itemView.findViewById(R.id.txt_description2);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgCover.setBackgroundColor(0xffbbdefb);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * The compact speed-camera row keeps the same two camera views but no fixed cover colour,
	 * since binding loads a cover here.
	 */
	private static class SpeedCamListHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		TextView txtSpeedLimit;
		FNCropImageView imgAvatar;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtInformation;
		TextView txtDescription;
		TextView txtDescription2;
		View viewSelect;

		SpeedCamListHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			txtSpeedLimit = itemView.findViewById(R.id.txt_speed_limit);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			txtInformation = itemView.findViewById(R.id.txt_information);
			txtDescription = itemView.findViewById(R.id.txt_description);
			txtDescription2 = itemView.findViewById(R.id.txt_description2);
			itemView.findViewById(R.id.ll_content_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.1f, 0.1f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Keeps txt_emoji, which binding toggles against the cover image when no cover loads.
	 */
	private static class NormalPinLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		TextView txtEmoji;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		View viewSelect;

		NormalPinLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			txtEmoji = itemView.findViewById(R.id.txt_emoji);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Compact plain-pin row. It keeps both the emoji view and the second description line.
	 */
	private static class NormalPinListHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		TextView txtEmoji;
		FNCropImageView imgAvatar;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		TextView txtDescription2;
		View viewSelect;

		NormalPinListHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			txtEmoji = itemView.findViewById(R.id.txt_emoji);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			txtDescription2 = itemView.findViewById(R.id.txt_description2);
			itemView.findViewById(R.id.ll_content_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.1f, 0.1f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Unlike the other large holders, it hides img_more and txt_description, so a media card has
	 * no overflow button or subtitle. The overflow view is not stored.
	 */
	private static class MediaLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		ImageView imgSelect;
		TextView txtTitle;
		View viewSelect;

		MediaLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_more).setVisibility(View.GONE);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_description).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Grid tile from its own layout. It holds only a plain ImageView cover and the selection
	 * overlay, with no crop set.
	 */
	private static class MediaGridHolder extends RecyclerView.ViewHolder {

		ImageView imgCover;
		View viewSelect;

		MediaGridHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			viewSelect = itemView.findViewById(R.id.view_select);
		}
	}

	/**
	 * Keeps txt_action visible, since large post cards always offer the cover action.
	 */
	private static class PostLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		TextView txtAction;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		View viewSelect;

		PostLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			txtAction = itemView.findViewById(R.id.txt_action);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Keeps the content-count group, its three counters and txt_action. Binding decides which of
	 * them show for each post.
	 */
	private static class PostListHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		LinearLayout llContentCount;
		TextView txtPointCount;
		TextView txtRouteCount;
		TextView txtPictureCount;
		TextView txtAction;
		View viewSelect;

		PostListHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			llContentCount = itemView.findViewById(R.id.ll_content_count);
			txtPointCount = itemView.findViewById(R.id.txt_point_count);
			txtRouteCount = itemView.findViewById(R.id.txt_route_count);
			txtPictureCount = itemView.findViewById(R.id.txt_picture_count);
			txtAction = itemView.findViewById(R.id.txt_action);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.1f, 0.1f, Path.Direction.CW);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Sets a fixed route image on the cover once. Binding never loads anything into it.
	 */
	private static class RouteLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		TextView txtAction;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		View viewSelect;

		RouteLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			txtAction = itemView.findViewById(R.id.txt_action);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgCover.setImageResource(R.drawable.icon_my_favorite_listbar_route_bg);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * The second line and content counts are INVISIBLE rather than GONE, so they keep their space.
	 * Unlike the other compact holders, no rounded crop is applied to the cover.
	 */
	private static class RouteListHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtTitle;
		TextView txtDescription;
		TextView txtAction;
		View viewSelect;

		RouteListHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			txtTitle = itemView.findViewById(R.id.txt_title);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.INVISIBLE);
			itemView.findViewById(R.id.ll_content_count).setVisibility(View.INVISIBLE);
			txtAction = itemView.findViewById(R.id.txt_action);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setImageResource(R.drawable.obj_route_bg_map);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Hides the title, so the description is the card's only text line. The cover uses
	 * CENTER_INSIDE on a white background, so a picture larger than the view is scaled down to fit
	 * whole rather than cropped.
	 */
	private static class DrawingLargeHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		TextView txtOwnerName;
		TextView txtOwnerLocale;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtDescription;
		View viewSelect;

		DrawingLargeHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			txtOwnerName = itemView.findViewById(R.id.txt_owner_name);
			txtOwnerLocale = itemView.findViewById(R.id.txt_owner_locale);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			itemView.findViewById(R.id.txt_title).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_route_info).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.023f, 0.036f, Path.Direction.CW);
			imgCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgCover.setBackgroundColor(0xffffffff);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}

	/**
	 * Compact drawing row. It has the same title hiding and CENTER_INSIDE white cover as the large
	 * drawing card, with the compact corner values.
	 */
	private static class DrawingListHolder extends RecyclerView.ViewHolder {

		FNCropImageView imgCover;
		FNCropImageView imgAvatar;
		ImageView imgMore;
		ImageView imgSelect;
		TextView txtDescription;
		View viewSelect;

		DrawingListHolder(View itemView) {
			super(itemView);

			imgCover = itemView.findViewById(R.id.img_cover);
			itemView.findViewById(R.id.txt_speed_limit).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_emoji).setVisibility(View.GONE);
			imgAvatar = itemView.findViewById(R.id.img_avatar);
			itemView.findViewById(R.id.img_favorite).setVisibility(View.GONE);
			itemView.findViewById(R.id.img_report).setVisibility(View.GONE);
			imgMore = itemView.findViewById(R.id.img_more);
			imgSelect = itemView.findViewById(R.id.img_select);
			itemView.findViewById(R.id.txt_title).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_info_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_information).setVisibility(View.GONE);
			txtDescription = itemView.findViewById(R.id.txt_description);
			itemView.findViewById(R.id.txt_description2).setVisibility(View.GONE);
			itemView.findViewById(R.id.ll_content_count).setVisibility(View.GONE);
			itemView.findViewById(R.id.txt_action).setVisibility(View.GONE);
			viewSelect = itemView.findViewById(R.id.view_select);

			imgCover.setRoundRectCrop(0f, 0f, 1f, 1f, 0.1f, 0.1f, Path.Direction.CW);
			imgCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgCover.setBackgroundColor(0xffffffff);
			imgAvatar.setCircleCrop(0.5f, 0.5f, 0.5f, Path.Direction.CW);
		}
	}
}
