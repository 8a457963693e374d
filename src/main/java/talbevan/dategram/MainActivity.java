/*
 * Hosts the app's single screen: it reads the saved filter and location, builds the tabs, the bar
 * buttons and the socket connection, and swaps fragments into one container. Some fragment getters
 * reuse one cached instance. Others build a new one on each call and remember it, the peek methods
 * return that remembered one, and the reply callbacks at the bottom update it. The item lists live
 * here rather than in the fragments, so a rebuilt fragment finds its data already loaded. A saved
 * location decides the first screen: a notification's screen or the home feed, or else the
 * location screen and the permission flow; connect runs in every case.
 */
package talbevan.dategram;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.app.DatePickerDialog;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.b.a.a.transit.Counter;
import com.b.a.a.transit.Segment;
import com.b.a.a.transit.Stop;
import com.b.a.a.transit.Ticket;
import com.b.a.a.transit.TimedPoint;
import com.b.a.a.transit.Trip;
import com.b.values.ByteSample;
import com.sdk.data.model.Gender;
import com.sdk.data.model.JsonUtils;
import com.talbevan.lovefeed.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.customviews.CustomTabLayout;
import talbevan.dategram.fragments.AddPhotoDialogFragment;
import talbevan.dategram.fragments.ChatFragment;
import talbevan.dategram.fragments.ChatsListFragment;
import talbevan.dategram.fragments.CommentsFragment;
import talbevan.dategram.fragments.DatePickerFragment;
import talbevan.dategram.fragments.DeleteImageDialog;
import talbevan.dategram.fragments.EditNameDialog;
import talbevan.dategram.fragments.EditNameVariantsDialog;
import talbevan.dategram.fragments.EventImageFragment;
import talbevan.dategram.fragments.EventsFragment;
import talbevan.dategram.fragments.GeoDialogFragment;
import talbevan.dategram.fragments.LocationDialogFragment;
import talbevan.dategram.fragments.LocationFragment;
import talbevan.dategram.fragments.PhotoLineFragment;
import talbevan.dategram.fragments.PhotoPostFragment;
import talbevan.dategram.fragments.RateUsDialog;
import talbevan.dategram.fragments.UserInfoFragment;
import talbevan.dategram.fragments.UserPhotosFragment;
import talbevan.dategram.items.PhotoItem;
import talbevan.dategram.net.ListenerHub;
import talbevan.dategram.net.WebSocketClient;
import talbevan.dategram.user.UserCurrent;

/**
 * The only activity: holds the socket client, the listener hub, the shared item lists and the
 * fragments, and hands the replies that no fragment registers for to the fragments that wait for
 * them.
 */
public class MainActivity extends AppCompatActivity implements ListenerHub.EventListener,
        ListenerHub.NotificationListener, ListenerHub.LikeListener, ListenerHub.MessageListener,
        ListenerHub.RequestListener, ListenerHub.ConnectionListener, ListenerHub.PhotoListener {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult matches them to
     * launch the camera, launch the gallery or try the device location.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int STORAGE_REQUEST = 2;
    private static final int LOCATION_REQUEST = 3;

    /**
     * Set in onCreate, so getInstance returns the activity whose onCreate ran most recently, and
     * null before any has run.
     */
    private static MainActivity instance;

    private ListenerHub listenerHub;
    private WebSocketClient webSocketClient;
    private SharedPreferences prefs;

    /**
     * These lists are shared with the fragments through the getters below. Being final, each
     * getter hands out the same list object for the whole life of the activity; nativeAds is not
     * final because loadNativeAds replaces it.
     */
    private final ArrayList<IFlexible> feedItems = new ArrayList<>();
    private final ArrayList<IFlexible> photoItems = new ArrayList<>();
    private final ArrayList<IFlexible> photoPageItems = new ArrayList<>();
    private final LinkedList<IFlexible> eventImageItems = new LinkedList<>();
    private final ArrayList<IFlexible> eventItems = new ArrayList<>();
    private final ArrayList<IFlexible> chatItems = new ArrayList<>();
    private final ArrayList<IFlexible> feedPageItems = new ArrayList<>();
    private List<NativeAd> nativeAds = new ArrayList<>();

    /**
     * Home, chats list, events, location, photo actions and rate-us are built once; the other
     * screens are rebuilt by their get methods, and these fields keep the newest one for the reply
     * callbacks.
     */
    private PhotoLineFragment homeFragment;
    private PhotoPostFragment photoPostFragment;
    private CommentsFragment commentsFragment;
    private ChatFragment chatFragment;
    private ChatsListFragment chatsListFragment;
    private EventsFragment eventsFragment;
    private UserPhotosFragment userPhotosFragment;
    private EventImageFragment eventImageFragment;
    private LocationFragment locationFragment;
    private GeoDialogFragment geoDialogFragment;
    private AddPhotoDialogFragment photoActions;
    private RateUsDialog rateUsDialog;

    private TextView titleView;
    private TextView distanceView;
    private ImageView gpsIcon;
    private ImageView profileButton;
    private ImageView myPhotosButton;
    private FloatingActionButton fab;
    private CustomTabLayout tabs;

    /**
     * sex, minAge and maxAge start from preferences in onCreate and go into the feed request sent
     * by onPhotoAdded; the unread counts feed the tab badges.
     */
    private UserCurrent userProfile;
    private Gender sex;
    private int minAge;
    private int maxAge;
    private long unreadMessages;
    private long unreadLikes;
    private long unreadComments;
    private long unreadEvents;
    private long birthDate;
    private String sessionKey;
    private Location lastLocation;
    /**
     * True between onResume and onPause; showPhotoHint offers the rate dialog only while it holds.
     */
    private boolean visible;
    /**
     * Kept only in memory, so a new activity instance can offer the rate dialog again.
     */
    private boolean rateAsked;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The title is drawn by titleView, so the action bar's own title is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The sizes must be set before any row or photo uses them.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // With a 1080 by 1920 screen this gives image 1080, thumbnail 270, max 1920 and preview
        // 540; the integer divisions drop any remainder.
        Dimens.IMAGE_SIZE = metrics.widthPixels;
        Dimens.THUMBNAIL_SIZE = metrics.widthPixels / 4;
        Dimens.MAX_SIZE = Math.max(metrics.widthPixels, metrics.heightPixels);
        Dimens.PREVIEW_SIZE = metrics.widthPixels / 2;

        prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Unset preferences give gender code 0 and ages 16 to 99; readSavedLocation returns null
        // until saveLocation has run once.
        sex = Gender.fromCode((byte) prefs.getInt("sex", 0));
        minAge = prefs.getInt("min_age", 16);
        maxAge = prefs.getInt("max_age", 99);
        lastLocation = readSavedLocation();

        titleView = (TextView) findViewById(R.id.title_text);
        distanceView = (TextView) findViewById(R.id.distance_text);
        gpsIcon = (ImageView) findViewById(R.id.gps_icon);
        profileButton = (ImageView) findViewById(R.id.profile_button);
        myPhotosButton = (ImageView) findViewById(R.id.my_photos_button);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        tabs = (CustomTabLayout) findViewById(R.id.tabs);
        // The title uses the tab layout's font, which resetActionBar and showMainScreen apply
        // again whenever they reset the text.
        titleView.setTypeface(tabs.font);
        // The tabs are added before the listener exists, so adding them shows no fragment;
        // onCreate picks the first screen itself further down.
        setUpTabs();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cached, so the camera or gallery launched after a permission grant
                // goes through this same object.
                getPhotoActions().showDialog(getSupportFragmentManager());
            }
        });
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 with no arguments; the photos button below uses the same call when there
                // is no profile yet.
                showFragment(getUserInfoFragment(0, null));
            }
        });
        gpsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Another place is picked as on a first run, from the countries.
                showFragment(getLocationFragment());
                // Picking another place starts, as on a first run, with a request for the
                // countries; its reply is a KeyList.
                webSocketClient.send(ByteSample.create(1, getDateStyle()).toJson());
            }
        });
        myPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own photos need a profile. The user photos screen keeps home as its result,
                // which Up in onOptionsItemSelected returns to, and peekUserPhotosFragment returns
                // the instance just built.
                if (hasUserProfile()) {
                    Bundle args = new Bundle();
                    args.putLong("user_id", userProfile.getUserId());
                    args.putString("user_name", userProfile.getName());
                    getUserPhotosFragment(args).setResultFragment(resetHomeFragment());
                    showFragment(peekUserPhotosFragment());
                } else {
                    showFragment(getUserInfoFragment(0, null));
                }
            }
        });

        // Only native ads are set up; loadNativeAds caches and reads them later.
        Appodeal.initialize(this, getString(R.string.app_name), Appodeal.NATIVE);

        // All seven listener roles of the hub point at this activity, so their callbacks land in
        // the on methods at the bottom.
        listenerHub = new ListenerHub();
        listenerHub.setEventListener(this);
        listenerHub.setNotificationListener(this);
        listenerHub.setLikeListener(this);
        listenerHub.setMessageListener(this);
        listenerHub.setRequestListener(this);
        listenerHub.setConnectionListener(this);
        listenerHub.setPhotoListener(this);
        webSocketClient = new WebSocketClient(this);

        // A tapped notification carries its type: 1 opens that chat, 2 to 4 the events.
        int type = getIntent().getIntExtra("type", 0);
        Bundle args = new Bundle();
        args.putInt("type", type);
        // Type 1 needs a saved location and opens the chat with the notified user, titled with the
        // notification's chat name.
        if (lastLocation != null && type == 1) {
            args.putLong("user_id", getIntent().getLongExtra("user_id", -123));
            args.putString("user_name", getIntent().getStringExtra("chat_name"));
            showFragment(getChatFragment(args));
        } else if (lastLocation != null && type > 1) {
            getEventsFragment(args);
            tabs.getTabAt(1).select();
        } else if (lastLocation != null) {
            showFragment(getHomeFragment(null));
        } else {
            // Without a saved location the location screen comes first. If the permission is
            // already granted the device fix is tried at once; otherwise
            // onRequestPermissionsResult tries it after the grant.
            showFragment(getLocationFragment());
            if (granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                confirmDeviceLocation();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
            }
        }
        // Runs on every path, with a null location when none has been saved yet.
        webSocketClient.connect(lastLocation);
    }

    private void setUpTabs() {
        tabs.addTab(tabs.newTab().setText(R.string.app_name));
        tabs.addTab(tabs.newTab().setText(R.string.events));
        tabs.addTab(tabs.newTab().setText(R.string.private_messages));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab and reselecting it act the same, so tapping the current tab
                // again shows its screen again; home always comes back with its arguments cleared.
                onTabReselected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showFragment(resetHomeFragment());
                } else if (tab.getPosition() == 1) {
                    // Null keeps whatever arguments the events fragment already holds, such as a
                    // notification type.
                    showFragment(getEventsFragment(null));
                } else {
                    showFragment(getChatsListFragment());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A tapped notification makes a new activity with its own connection: this one's closes
        // without a word to its handler, so it does not reconnect.
        webSocketClient.b();
        super.onDestroy();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // From any other screen, or from user photos without a result fragment, Up lands on home
        // with cleared arguments.
        if (item.getItemId() == android.R.id.home) {
            // Up from a user's photos goes back to the screen they were opened from.
            Fragment current = getCurrentFragment();
            Fragment result = current instanceof UserPhotosFragment ? ((UserPhotosFragment) current).getResultFragment() : null;
            showFragment(result != null ? result : resetHomeFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ListenerHub getListenerHub() {
        return listenerHub;
    }

    public WebSocketClient getWebSocketClient() {
        return webSocketClient;
    }

    /**
     * Returns the live list, not a copy, so changes made through it are seen by every other
     * holder.
     */
    public List<IFlexible> getFeedItems() {
        return feedItems;
    }

    public List<IFlexible> getPhotoItems() {
        return photoItems;
    }

    public ArrayList<IFlexible> getPhotoPageItems() {
        return photoPageItems;
    }

    public LinkedList<IFlexible> getEventImageItems() {
        return eventImageItems;
    }

    public List<IFlexible> getEventItems() {
        return eventItems;
    }

    public List<IFlexible> getChatItems() {
        return chatItems;
    }

    public ArrayList<IFlexible> getFeedPageItems() {
        return feedPageItems;
    }

    /**
     * commitAllowingStateLoss lets a reply switch screens even after the state was saved; the cost
     * is that the change is lost if the activity is later restored from that state.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Null until a transaction into the container has been executed.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * One home fragment is reused, but its arguments are always overwritten, so passing null
     * clears any given earlier.
     */
    public PhotoLineFragment getHomeFragment(Bundle args) {
        if (homeFragment == null) {
            homeFragment = new PhotoLineFragment();
        }
        homeFragment.setArguments(args);
        return homeFragment;
    }

    public PhotoLineFragment resetHomeFragment() {
        return getHomeFragment(null);
    }

    /**
     * Each call builds a new post screen. peekPhotoPostFragment returns the newest one, or builds
     * one with no arguments if none exists yet.
     */
    public PhotoPostFragment getPhotoPostFragment(Bundle args) {
        photoPostFragment = new PhotoPostFragment();
        photoPostFragment.setArguments(args);
        return photoPostFragment;
    }

    public PhotoPostFragment peekPhotoPostFragment() {
        return photoPostFragment != null ? photoPostFragment : getPhotoPostFragment(null);
    }

    public UserInfoFragment getUserInfoFragment(int mode, Bundle args) {
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setMode(mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A photo replaces the remembered comments screen with a new one for that post. Null returns
     * the current one, which stays null until a photo has been given.
     */
    public CommentsFragment getCommentsFragment(PhotoItem photo) {
        if (photo != null) {
            commentsFragment = new CommentsFragment();
            commentsFragment.setPost(photo);
        }
        return commentsFragment;
    }

    public CommentsFragment peekCommentsFragment() {
        return commentsFragment;
    }

    public ChatFragment getChatFragment(Bundle args) {
        chatFragment = new ChatFragment();
        chatFragment.setArguments(args);
        return chatFragment;
    }

    public ChatFragment peekChatFragment() {
        return chatFragment;
    }

    public ChatsListFragment getChatsListFragment() {
        if (chatsListFragment == null) {
            chatsListFragment = new ChatsListFragment();
        }
        return chatsListFragment;
    }

    /**
     * Built once, and unlike getHomeFragment, its arguments change only when non-null ones are
     * passed.
     */
    public EventsFragment getEventsFragment(Bundle args) {
        if (eventsFragment == null) {
            eventsFragment = new EventsFragment();
        }
        if (args != null) {
            eventsFragment.setArguments(args);
        }
        return eventsFragment;
    }

    public EventsFragment peekEventsFragment() {
        return eventsFragment;
    }

    /**
     * A new screen on each call, remembered for the like, moderation and delete callbacks.
     */
    public UserPhotosFragment getUserPhotosFragment(Bundle args) {
        userPhotosFragment = new UserPhotosFragment();
        userPhotosFragment.setArguments(args);
        return userPhotosFragment;
    }

    public UserPhotosFragment peekUserPhotosFragment() {
        return userPhotosFragment;
    }

    public EventImageFragment getEventImageFragment(Bundle args) {
        eventImageFragment = new EventImageFragment();
        eventImageFragment.setArguments(args);
        return eventImageFragment;
    }

    public EventImageFragment peekEventImageFragment() {
        return eventImageFragment;
    }

    public LocationFragment getLocationFragment() {
        if (locationFragment == null) {
            locationFragment = new LocationFragment();
        }
        return locationFragment;
    }

    /**
     * As with the post screen, peekGeoDialogFragment builds a dialog with no arguments when none
     * has been made.
     */
    public GeoDialogFragment getGeoDialogFragment(Bundle args) {
        geoDialogFragment = new GeoDialogFragment();
        geoDialogFragment.setArguments(args);
        return geoDialogFragment;
    }

    public GeoDialogFragment peekGeoDialogFragment() {
        return geoDialogFragment != null ? geoDialogFragment : getGeoDialogFragment(null);
    }

    public AddPhotoDialogFragment getPhotoActions() {
        if (photoActions == null) {
            photoActions = new AddPhotoDialogFragment();
        }
        return photoActions;
    }

    /**
     * The photo id travels in the dialog's arguments under deleted_id.
     */
    public DeleteImageDialog getDeleteDialog(long photoId) {
        DeleteImageDialog dialog = new DeleteImageDialog();
        Bundle args = new Bundle();
        args.putLong("deleted_id", photoId);
        dialog.setArguments(args);
        return dialog;
    }

    public DatePickerFragment getDatePickerFragment(DatePickerDialog.OnDateSetListener listener, Bundle args) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        fragment.setDateSetListener(listener);
        return fragment;
    }

    public EditNameDialog getEditNameDialog(String lastName, EditNameDialog.NameListener listener) {
        EditNameDialog dialog = new EditNameDialog();
        Bundle args = new Bundle();
        args.putString("last_name", lastName);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * Same as getEditNameDialog, plus the set of names to offer.
     */
    public EditNameVariantsDialog getEditNameVariantsDialog(String lastName, Set<String> variants, EditNameDialog.NameListener listener) {
        EditNameVariantsDialog dialog = new EditNameVariantsDialog();
        Bundle args = new Bundle();
        args.putString("last_name", lastName);
        dialog.setArguments(args);
        dialog.setVariants(variants);
        dialog.setListener(listener);
        return dialog;
    }

    public RateUsDialog getRateUsDialog() {
        if (rateUsDialog == null) {
            rateUsDialog = new RateUsDialog();
        }
        return rateUsDialog;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDistanceView() {
        return distanceView;
    }

    public ImageView getGpsIcon() {
        return gpsIcon;
    }

    public void showFab() {
        fab.setVisibility(View.VISIBLE);
    }

    public void showProfileButton() {
        profileButton.setVisibility(View.VISIBLE);
    }

    public void hideProfileButton() {
        profileButton.setVisibility(View.GONE);
    }

    public void hideProfileButtons() {
        profileButton.setVisibility(View.GONE);
        myPhotosButton.setVisibility(View.GONE);
    }

    /**
     * The bar of the screens that are not in the tabs: plain title, no back arrow, no buttons.
     */
    public void resetActionBar() {
        titleView.setText(R.string.app_name);
        titleView.setTypeface(tabs.font);
        distanceView.setVisibility(View.GONE);
        gpsIcon.setVisibility(View.GONE);
        hideProfileButtons();
        fab.setVisibility(View.GONE);
        // Without the back arrow, the Up handling in onOptionsItemSelected cannot be reached from
        // these screens.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Shows the tabs again and drops the back arrow; the other bar items are left as they are.
     */
    public void resetAppBarFlags() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tabs.setVisibility(View.VISIBLE);
    }

    public void restoreScrolling() {
        getSupportActionBar().show();
    }

    public void showMainScreen() {
        resetAppBarFlags();
        titleView.setText(R.string.app_name);
        titleView.setTypeface(tabs.font);
        distanceView.setVisibility(View.VISIBLE);
        // Each coordinate is rounded to two decimals before formatting: 51.5078 times 100 is
        // 5150.78, which rounds to 5151, giving 51.51. With no location the text is empty.
        distanceView.setText(lastLocation == null ? "" : JsonUtils.createDecimalFormat().format(
                Math.round(lastLocation.getLatitude() * 100) / 100d) + ", " + JsonUtils.createDecimalFormat().format(
                Math.round(lastLocation.getLongitude() * 100) / 100d));
        gpsIcon.setVisibility(View.VISIBLE);
        profileButton.setVisibility(View.VISIBLE);
        myPhotosButton.setVisibility(View.VISIBLE);
        showFab();
        getSupportActionBar().show();
    }

    public void showStartTutorial() {
        if (!prefs.getBoolean("tutorial_shown", false)) {
            // commit writes at once, so the tutorial shows only on the first call ever, even if
            // the app stops right after.
            prefs.edit().putBoolean("tutorial_shown", true).commit();
            Toast.makeText(this, R.string.start_tutorial, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without a posted photo a hint to post one is shown; after a photo, the rate-us dialog is
     * asked once per start until the user rated.
     */
    public void showPhotoHint() {
        if (!prefs.getBoolean("photo_was_posted", false)) {
            Toast.makeText(this, R.string.photo_hint, Toast.LENGTH_SHORT).show();
        } else if (!prefs.getBoolean("pref_was_rated", false) && !rateAsked && visible) {
            rateAsked = true;
            getRateUsDialog().showRateDialog(getSupportFragmentManager(), getString(R.string.rate_us_text));
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // When nothing has focus there is no window token to hide the keyboard from, so the call
        // is skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void updateMessagesBadge() {
        // Tab 2 carries the unread message count.
        tabs.getTabAt(2).setText(badge(getString(R.string.private_messages), unreadMessages));
    }

    public void updateLikesBadge() {
        // Tab 1 adds up likes, comments and events: counts of 2, 1 and 0 give a title ending in
        // (3).
        tabs.getTabAt(1).setText(badge(getString(R.string.events), unreadLikes + unreadComments + unreadEvents));
    }

    private static String badge(String title, long count) {
        // A zero or negative count leaves the plain title.
        return count > 0 ? title + " (" + count + ")" : title;
    }

    public UserCurrent getUserProfile() {
        return userProfile;
    }

    /**
     * A profile counts once the backend holds a birthday for it.
     */
    public boolean hasUserProfile() {
        return userProfile != null && userProfile.isActive();
    }

    public void setUserProfile(TimedPoint profile) {
        // Copies the reply's values into a new UserCurrent, replacing any earlier profile.
        userProfile = new UserCurrent(profile.getStartTime(), profile.getTitle(), profile.getKind(),
                profile.getEndTime(), profile.hasEndTime());
    }

    public Gender getSex() {
        return sex;
    }

    public void setSex(Gender sex) {
        this.sex = sex;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(long minAge) {
        // The cast keeps the low 32 bits of the long, so values beyond the int range wrap.
        this.minAge = (int) minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = (int) maxAge;
    }

    public void setUnreadMessages(long unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public long getUnreadLikes() {
        return unreadLikes;
    }

    public void setUnreadLikes(long unreadLikes) {
        this.unreadLikes = unreadLikes;
    }

    public long getUnreadComments() {
        return unreadComments;
    }

    public void setUnreadComments(long unreadComments) {
        this.unreadComments = unreadComments;
    }

    public long getUnreadEvents() {
        return unreadEvents;
    }

    public void setUnreadEvents(long unreadEvents) {
        this.unreadEvents = unreadEvents;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void saveLocation(Location location) {
        // Memory and preferences are updated together. readSavedLocation parses the strings back
        // with a format from the same factory.
        lastLocation = location;
        DecimalFormat format = JsonUtils.createDecimalFormat();
        prefs.edit().putString("pref_saved_latitude", format.format(location.getLatitude()))
                .putString("pref_saved_longitude", format.format(location.getLongitude())).commit();
    }

    private Location readSavedLocation() {
        String lat = prefs.getString("pref_saved_latitude", "123456789");
        String lng = prefs.getString("pref_saved_longitude", "123456789");
        // If either coordinate still holds the marker for nothing stored, there is no saved place.
        if (lat.equals("123456789") || lng.equals("123456789")) {
            return null;
        }
        Location location = new Location("");
        try {
            DecimalFormat format = JsonUtils.createDecimalFormat();
            location.setLatitude(format.parse(lat).doubleValue());
            location.setLongitude(format.parse(lng).doubleValue());
        } catch (ParseException e) {
            // Text that does not parse with the current format counts as no location.
            return null;
        }
        return location;
    }

    // A location found by the device is saved and only has to be confirmed.
    private void confirmDeviceLocation() {
        Location found = findDeviceLocation();
        if (found != null) {
            saveLocation(found);
            new LocationDialogFragment().showDialog(getSupportFragmentManager());
        }
    }

    private Location findDeviceLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Enabled providers are tried in the order the manager returns them, and the first
            // cached fix wins. If none is found, confirmDeviceLocation does nothing and the
            // location screen stays as it is.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // A missing permission ends the search with null instead of throwing.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs in again with the saved location when the device is online (a sign-in asks for the
     * feed). False means there is no connection to try.
     */
    public boolean syncLocation() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // If there is no active network, or it is not connected, this returns false without
        // touching the client.
        if (network == null || !network.isConnected()) {
            return false;
        }
        // connect is skipped while the client reports it is already connecting; true is returned
        // either way.
        if (!webSocketClient.isConnecting()) {
            webSocketClient.connect(lastLocation);
        }
        return true;
    }

    public SimpleDateFormat getTimeFormat() {
        // A new format on each call, because SimpleDateFormat keeps internal state and so one
        // instance is not shared between callers. Both formats use the default time zone and
        // locale.
        return new SimpleDateFormat("HH:mm");
    }

    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    /**
     * Full years from the birthday to now.
     */
    public int getAge(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        // The year difference, less one while this year's birthday is still ahead. Someone born on
        // day 200, asked on day 150 thirty years later, gets 30 - 1 = 29.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    public static byte getDateStyle() {
        // DateFormat.MEDIUM is the constant 2, so this byte is 2 on every device, and the requests
        // send it as their language value.
        return (byte) java.text.DateFormat.MEDIUM;
    }

    /**
     * Signs the sign-in with the session key: md5 of the key wrapped around the other values.
     */
    public static String buildSignature(String name, String androidId, String searchQuery,
                                         String sessionKey, Location location) {
        DecimalFormat format = JsonUtils.createDecimalFormat();
        // Any change to the field order or to the coordinate format changes the signature.
        // location must not be null, since its coordinates are read directly.
        return JsonUtils.md5Hex(JsonUtils.concat(name, androidId, searchQuery, sessionKey,
                format.format(location.getLatitude()), format.format(location.getLongitude())).getBytes());
    }

    public String getUserAgent() {
        // The app name followed by the Android release in parentheses.
        return getString(R.string.app_name) + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public String getInstallReferrer() {
        // Empty when no referrer was saved.
        return prefs.getString("referrer", "");
    }

    public String getSearchQuery() {
        // The two-letter language code of the current locale, such as en.
        return getResources().getConfiguration().locale.getLanguage();
    }

    public void loadNativeAds(int count) {
        Appodeal.cache(this, Appodeal.NATIVE, count);
        // The list is replaced, not appended to; getNativeAd reads whatever this call stored last.
        nativeAds = Appodeal.getNativeAds(count);
    }

    /**
     * One ad after every fifth row, while there are ads left.
     */
    public NativeAd getNativeAd(int position) {
        // Positions 9, 19, 29 and so on get ads 0, 1 and 2. Position 19 gives index 1, so it gets
        // an ad only when at least two were loaded; every other position gets null.
        int index = position / 10;
        return position % 10 == 9 && index < nativeAds.size() ? nativeAds.get(index) : null;
    }

    public void openStoreListing() {
        try {
            // The store app's own link is tried first; if no app handles it, the same listing
            // opens in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public boolean isCameraGranted() {
        // The camera path also needs storage, matching the two permissions that
        // checkCameraPermission asks for.
        return granted(Manifest.permission.CAMERA) && isStorageGranted();
    }

    public boolean isStorageGranted() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void checkCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST);
    }

    public void checkStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STORAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch checks the permission again instead of reading grantResults, so after a
        // denial nothing is launched.
        if (requestCode == CAMERA_REQUEST && isCameraGranted()) {
            getPhotoActions().launchCamera();
        }
        if (requestCode == STORAGE_REQUEST && isStorageGranted()) {
            getPhotoActions().launchGallery();
        }
        if (requestCode == LOCATION_REQUEST && granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            confirmDeviceLocation();
        }
    }

    @Override
    public void onComment(Stop comment) {
        // Comments and messages are passed on only while the screen is added; otherwise the update
        // stops here.
        if (commentsFragment != null && commentsFragment.isAdded()) {
            commentsFragment.onCommentReceived(comment);
        }
    }

    @Override
    public void onLike(Ticket like, int likes, boolean reObtain) {
        // resetHomeFragment builds the home fragment if none exists and clears its arguments
        // before the like is applied. The other screens are updated only if they have been made.
        resetHomeFragment().onLikeResult(like, likes);
        if (userPhotosFragment != null) {
            userPhotosFragment.applyLikeUpdate(like, likes);
        }
        if (eventImageFragment != null) {
            eventImageFragment.updateLike(like, likes);
        }
    }

    @Override
    public void onModeration(Counter counter) {
        resetHomeFragment().onModerationResult(counter);
        if (userPhotosFragment != null) {
            userPhotosFragment.applyModerationUpdate(counter);
        }
        if (eventImageFragment != null) {
            eventImageFragment.updateModeration(counter);
        }
    }

    @Override
    public void onPhotoDeleted(long photoId) {
        // A non-null adapter marks a screen whose list has been set up; a screen without one is
        // skipped.
        if (homeFragment != null && homeFragment.getAdapter() != null) {
            homeFragment.removeItem(photoId);
        }
        if (userPhotosFragment != null && userPhotosFragment.getAdapter() != null) {
            userPhotosFragment.removePhoto(photoId);
        }
        if (eventImageFragment != null && eventImageFragment.getAdapter() != null) {
            eventImageFragment.removeImage(photoId);
        }
    }

    @Override
    public void onMessage(Segment message) {
        if (chatFragment != null && chatFragment.isAdded()) {
            chatFragment.onNewMessage(message);
        }
        // The chats list gets the same message whether or not a chat screen took it.
        if (chatsListFragment != null && chatsListFragment.isAdded()) {
            chatsListFragment.onChatUpdated(message);
        }
    }

    /**
     * A single photo asked for by the event image screen, or a photo whose comments changed.
     */
    @Override
    public void onPhoto(Trip trip) {
        // An empty image list while the event image screen is showing means that screen is still
        // waiting for its photo. Any other single photo goes to home as a comment update, if home
        // has its list.
        if (getCurrentFragment() instanceof EventImageFragment && eventImageItems.isEmpty()) {
            eventImageFragment.addImage(trip);
        } else if (homeFragment != null && homeFragment.getAdapter() != null) {
            homeFragment.onCommentAdded(trip);
        }
    }

    /**
     * The backend tells that a photo was added: the feed is asked for again.
     */
    @Override
    public void onPhotoAdded(long timestamp, String path) {
        // The request needs the saved location, so nothing is sent without one. It goes out as
        // version 1 with the current gender and age filter, and its reply is a TripBatch page.
        if (homeFragment != null && homeFragment.isAdded() && lastLocation != null) {
            homeFragment.setRefreshing(true);
            webSocketClient.send(com.b.values.CompositeReading.create(1, lastLocation.getLatitude(),
                    lastLocation.getLongitude(), sex, minAge, maxAge).toJson());
        }
    }
}
