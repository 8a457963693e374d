package talbevan.dategram.net;

import a.a.a.h;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.sdk.data.model.JsonUtils;
import com.sdk.data.model.Typed;
import com.b.a.a.transit.BaseContainer;
import com.b.a.a.transit.Bucket;
import com.b.a.a.transit.Counter;
import com.b.a.a.transit.EntryList;
import com.b.a.a.transit.Envelope;
import com.b.a.a.transit.Group;
import com.b.a.a.transit.ItemHolder;
import com.b.a.a.transit.Itinerary;
import com.b.a.a.transit.KeyList;
import com.b.a.a.transit.LegBatch;
import com.b.a.a.transit.NamedValue;
import com.b.a.a.transit.Pair;
import com.b.a.a.transit.PayloadHolder;
import com.b.a.a.transit.Schedule;
import com.b.a.a.transit.SegmentHolder;
import com.b.a.a.transit.Stamp;
import com.b.a.a.transit.StopList;
import com.b.a.a.transit.TagSet;
import com.b.a.a.transit.TicketHolder;
import com.b.a.a.transit.Timings;
import com.b.a.a.transit.TripBatch;
import com.b.a.a.transit.TripHolder;
import com.b.values.ByteSample;
import com.b.values.CompositeReading;
import com.b.values.ExtendedReading;

import java.text.DecimalFormat;
import java.text.ParseException;

import com.talbevan.lovefeed.R;

import talbevan.dategram.MainActivity;
import talbevan.dategram.fragments.ChatFragment;
import talbevan.dategram.fragments.ChatsListFragment;
import talbevan.dategram.fragments.EventsFragment;

public class WebSocketClient extends a.a.a.d {

    private Context context;
    private Gson gson;

    private h options;
    /**
     * Set true at the start of connect. Cleared by the no-argument callback, by the callback with
     * a code and reason, or when connect throws.
     */
    private boolean connecting;
    /**
     * Counts reconnects since the last no-argument callback, which resets it to 0. It is raised
     * just before each delayed reconnect.
     */
    private int retryCount;
    private int versionCode;
    /**
     * Passed into the signature and the ExtendedReading reply. It stays null if the package lookup
     * in the constructor throws.
     */
    private String androidId;
    /**
     * Holds the name from the previous NamedValue and is null until the first one arrives. The
     * reply and signature use this older value, and it is updated only after both are built.
     */
    private String sessionKey;

    /**
     * If getPackageInfo throws, the remaining assignments are skipped, so androidId and options
     * stay null.
     */
    public WebSocketClient(Context context) {
        try {
            this.connecting = false;
            this.context = context;
            this.retryCount = 0;
            this.gson = new Gson();
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            options = new h();
            options.a(3145728);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * lastLocation is captured by the callbacks and reused by every retry. refresh passes null, so
     * the location then comes from the saved prefs.
     */
    public void connect(final Location lastLocation) {
        this.connecting = true;
        try {
            a("ws://" + serverHost(context) + "/dg", new a.a.a.f() {
                @Override
                public void a() {
                    // Resets the retry budget, so a later failure gets three fresh retries.
                    retryCount = 0;
                    connecting = false;
                }

                @Override
                public void a(String payload) {
                    // Branches are tried in order and only the first matching class is handled. A
                    // message that is a BaseContainer never reaches the branches after it.
                    Typed typed = JsonUtils.fromJson(payload);

                    if (typed instanceof BaseContainer) {
                        BaseContainer container = (BaseContainer) typed;
                        // The two type checks and the TagSet check are separate ifs, so one
                        // container can call more than one listener. Reaching the TagSet check
                        // requires the message to also be a BaseContainer.
                        if (container.getType() == 6) {
                            MainActivity.getInstance().getListenerHub().getDoneListener().onFeedError();
                        }
                        if (container.getType() == 40) {
                            MainActivity.getInstance().getListenerHub().getRegionRemoveListener().onUserPhotosError();
                        }
                        if (typed instanceof TagSet) {
                            TagSet tagSet = (TagSet) typed;
                            MainActivity.getInstance().getListenerHub().getProfileErrorListener().onNameTaken(tagSet.getTags());
                        }
                    }
                    else if (typed instanceof NamedValue) {
                        NamedValue namedValue = (NamedValue) typed;
                        // The NamedValue's size is stored as the birth date. Its name becomes the
                        // new session key further down.
                        MainActivity.getInstance().setBirthDate(namedValue.getSize());
                        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        // "123456789" marks a location that was never saved
                        String latString = prefs.getString("pref_saved_latitude", "123456789");
                        String lngString = prefs.getString("pref_saved_longitude", "123456789");
                        // With no saved location the client answers with a ByteSample carrying
                        // only the date style. The activity's session key is then left unchanged,
                        // though the sessionKey field still takes the new name.
                        if (latString.equals("123456789") || lngString.equals("123456789")) {
                            ByteSample byteSample = ByteSample.create(1, MainActivity.getDateStyle());
                            WebSocketClient.this.a(byteSample.toJson());
                        }
                        else {
                            // A given lastLocation wins over the saved prefs. The saved strings
                            // are parsed with JsonUtils' decimal format; if either fails, both
                            // coordinates fall back to 20, 20.
                            Location location = new Location("");
                            if (lastLocation == null) {
                                DecimalFormat format = JsonUtils.createDecimalFormat();
                                try {
                                    double lat = format.parse(latString).doubleValue();
                                    double lng = format.parse(lngString).doubleValue();
                                    location.setLatitude(lat);
                                    location.setLongitude(lng);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    location.setLongitude(20);
                                    location.setLatitude(20);
                                }
                            }
                            else location = lastLocation;

                            // Seeds the activity's location only when it has none yet.
                            if (MainActivity.getInstance().getLastLocation() == null)
                                MainActivity.getInstance().saveLocation(location);

                            // Built before the session key changes, so it covers the new name
                            // together with the previous key. On the first NamedValue that
                            // previous key is still null.
                            String signature = MainActivity.buildSignature(namedValue.getName(), androidId,
                                    MainActivity.getInstance().getSearchQuery(), sessionKey, location);
                            MainActivity.getInstance().setSessionKey(namedValue.getName());
                            ExtendedReading extendedReading = ExtendedReading.create(1, androidId, (byte) 1,
                                    MainActivity.getDateStyle(), location.getLatitude(), location.getLongitude(),
                                    MainActivity.getInstance().getSearchQuery(), signature, sessionKey,
                                    MainActivity.getInstance().getUserAgent(), MainActivity.getInstance().getInstallReferrer(),
                                    prefs.getBoolean("pref_was_rated", false));
                            // The reply also carries the pref_was_rated flag, which defaults to
                            // false.
                            WebSocketClient.this.a(extendedReading.toJson());
                        }
                        sessionKey = namedValue.getName();
                    }
                    else if (typed instanceof Schedule) {
                        Schedule unreadNotifications = (Schedule) typed;
                        MainActivity mainActivity = MainActivity.getInstance();
                        // The Schedule's fields are reused: departure and arrival as unread
                        // counts, duration and deadline as the age range, origin as the profile.
                        // The ages are set before the feed request below, so that request carries
                        // the server's range.
                        mainActivity.setUnreadMessages(unreadNotifications.getDeparture());
                        mainActivity.setUnreadLikes(unreadNotifications.getArrival());
                        mainActivity.setMinAge(unreadNotifications.getDuration());
                        mainActivity.setMaxAge(unreadNotifications.getDeadline());
                        mainActivity.updateMessagesBadge();
                        mainActivity.updateLikesBadge();
                        mainActivity.setUserProfile(unreadNotifications.getOrigin());
                        Fragment current = mainActivity.getCurrentFragment();

                        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        String latString = prefs.getString("pref_saved_latitude", "123456789");
                        String lngString = prefs.getString("pref_saved_longitude", "123456789");
                        Location location = null;
                        // Same location choice as the NamedValue branch, except the location stays
                        // null when either saved coordinate is missing.
                        if (!latString.equals("123456789") && !lngString.equals("123456789")) {
                            if (lastLocation == null) {
                                Location loc = new Location("");
                                DecimalFormat format = JsonUtils.createDecimalFormat();
                                try {
                                    double lat = format.parse(latString).doubleValue();
                                    double lng = format.parse(lngString).doubleValue();
                                    loc.setLatitude(lat);
                                    loc.setLongitude(lng);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    loc.setLongitude(20);
                                    loc.setLatitude(20);
                                }
                                location = loc;
                            }
                            else location = lastLocation;
                        }

                        // Without a saved location there is no place to ask the feed for.
                        if (unreadNotifications.isCancelled() && location != null) {
                            CompositeReading reading = CompositeReading.create(1, location.getLatitude(),
                                    location.getLongitude(), mainActivity.getSex(), mainActivity.getMinAge(), mainActivity.getMaxAge());
                            WebSocketClient.this.a(reading.toJson());
                        }
                        // Whichever of the three screens is current and attached reloads its data.
                        // A fragment that is not added is skipped.
                        if (current != null && current instanceof ChatFragment && current.isAdded()) {
                            ChatFragment chat = (ChatFragment)current;
                            chat.loadMessages();

                        }
                        if (current != null && current instanceof ChatsListFragment && current.isAdded()) {
                            ChatsListFragment chats = (ChatsListFragment)current;
                            chats.loadChats();

                        }
                        if (current != null && current instanceof EventsFragment && current.isAdded()) {
                            EventsFragment events = (EventsFragment)current;
                            events.requestEvents();

                        }
                    } else if (typed instanceof Timings) {
                        // Same counter, age and badge updates as a Schedule, but without the
                        // profile, the feed request or the screen reload.
                        Timings unreadNotifications = (Timings) typed;
                        MainActivity mainActivity = MainActivity.getInstance();
                        mainActivity.setUnreadMessages(unreadNotifications.getOpenedAt());
                        mainActivity.setUnreadLikes(unreadNotifications.getClosedAt());
                        mainActivity.setMinAge(unreadNotifications.getLastSeen());
                        mainActivity.setMaxAge(unreadNotifications.getLastUpdated());
                        mainActivity.updateMessagesBadge();
                        mainActivity.updateLikesBadge();
                    } else if (typed instanceof TripBatch) {
                        TripBatch conversations = (TripBatch) typed;
                        // Before the feed screen first opens (a location being chosen) the page has
                        // no taker; the screen gets the feed from the sign-in that saving starts.
                        if (MainActivity.getInstance().getListenerHub().getConversationsListener() != null)
                            MainActivity.getInstance().getListenerHub().getConversationsListener()
                                    .onFeed(conversations.getTrips(), conversations.getCount() == 0);
                    } else if (typed instanceof LegBatch) {
                        // firstPage is true when the batch's count is 0. The TripBatch and Bucket
                        // pages follow the same rule.
                        LegBatch legBatch = (LegBatch) typed;
                        MainActivity.getInstance().getListenerHub().getPhotoUpdateListener()
                                .onUserPhotos(legBatch.getLegs(), legBatch.getCount() == 0);
                    } else if (typed instanceof Bucket) {
                        Bucket bucket = (Bucket) typed;
                        MainActivity.getInstance().getListenerHub().getUsersListener()
                                .onEvents(bucket.getHops(), bucket.getTotal() == 0);
                    } else if (typed instanceof ItemHolder) {
                        ItemHolder status = (ItemHolder) typed;
                        MainActivity.getInstance().setUserProfile(status.getItem());
                        MainActivity.getInstance().getListenerHub().getProfileListener().onOpen();
                    } else if (typed instanceof PayloadHolder) {
                        PayloadHolder message = (PayloadHolder) typed;
                        ListenerHub.EventListener commentListener = MainActivity.getInstance().getListenerHub().getEventListener();
                        // If no listener is set, the record is dropped. The SegmentHolder branch
                        // below does the same.
                        if (commentListener != null)
                            commentListener.onComment(message.getRecord());
                    } else if (typed instanceof StopList) {
                        StopList messages = (StopList) typed;
                        MainActivity.getInstance().getListenerHub().getMessagesListener().onComments(messages.getStops());
                    } else if (typed instanceof Itinerary) {
                        Itinerary messages = (Itinerary) typed;
                        MainActivity.getInstance().getListenerHub().getChatListener().onChat(messages.getSegments(), messages.getHeader());
                    } else if (typed instanceof SegmentHolder) {
                        SegmentHolder message = (SegmentHolder) typed;
                        ListenerHub.RequestListener messageListener = MainActivity.getInstance().getListenerHub().getRequestListener();
                        if (messageListener != null)
                            messageListener.onMessage(message.getSegment());
                    } else if (typed instanceof EntryList) {
                        EntryList list = (EntryList) typed;
                        MainActivity.getInstance().getListenerHub().getListListener().onRooms(list.getEntries());
                    } else if (typed instanceof TicketHolder) {
                        TicketHolder ticket = (TicketHolder) typed;
                        MainActivity.getInstance().getListenerHub().getNotificationListener()
                                .onLike(ticket.getTicket(), ticket.getQuantity(), ticket.isRefundable());
                    } else if (typed instanceof Stamp) {
                        Stamp id = (Stamp) typed;
                        MainActivity.getInstance().getListenerHub().getMessageListener().onPhotoDeleted(id.getValue());
                    } else if (typed instanceof TripHolder) {
                        TripHolder profile = (TripHolder) typed;
                        MainActivity.getInstance().getListenerHub().getConnectionListener().onPhoto(profile.getTrip());
                    } else if (typed instanceof KeyList) {
                        KeyList keys = (KeyList) typed;
                        if (MainActivity.getInstance().getListenerHub().getRegionsListener() != null)
                            MainActivity.getInstance().getListenerHub().getRegionsListener().onCountries(keys.getItems());
                    }
                    else if (typed instanceof Pair) {
                        Pair regions = (Pair) typed;
                        MainActivity.getInstance().getListenerHub().getCitiesListener()
                                .onRegions(regions.getPrimary(), regions.getOthers());
                    }
                    else if (typed instanceof Group) {
                        Group cities = (Group) typed;
                        MainActivity.getInstance().getListenerHub().getCountriesListener()
                                .onCities(cities.getDetails(), cities.getPoints());
                    }
                    else if (typed instanceof Counter) {
                        Counter count = (Counter) typed;
                        if (MainActivity.getInstance().getListenerHub().getLikeListener() != null)
                            MainActivity.getInstance().getListenerHub().getLikeListener().onModeration(count);
                    }
                    else if (typed instanceof Envelope) {
                        Envelope photoAdded =  (Envelope) typed;
                        MainActivity.getInstance().getListenerHub().getPhotoListener()
                                .onPhotoAdded(photoAdded.getTimestamp(), photoAdded.getLabel());
                    }
                }

                @Override
                public void a(int code, String reason) {
                    MainActivity mainActivity = MainActivity.getInstance();
                    connecting = false;
                    if (retryCount < 3 && mainActivity != null && mainActivity.isVisible()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryCount++;
                                connect(lastLocation);
                            }
                        }, 2000);
                    }
                }
            }, options);
        } catch (a.a.a.e e) {
            // If the call throws, connecting is cleared and no retry is scheduled.
            e.printStackTrace();
            connecting = false;
        }
    }

    @Override
    public void a(String payload) {
        if (c != null) {
            super.a(payload);
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    // The backend's host: the string resource, unless the "server_host" pref overrides it.
    public static String serverHost(Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("server_host", context.getString(R.string.server_host));
    }

    public boolean isConnected() {
        return a();
    }

    public void send(String json) {
        // Goes through the override above, so nothing is sent while c is null.
        a(json);
    }

    // Signs in again with the newly saved location: a new connection reads it from the prefs.
    public void refresh() {
        connect(null);
    }


}
