/*
 * Holds one settable slot per listener interface; screens receive socket data by registering here.
 * WebSocketClient's message callback takes the hub from MainActivity, fetches the slot matching
 * the class of each incoming message and calls it with that message's fields. Each slot holds a
 * single listener: a second set replaces the first, and setting null empties the slot. Some slots
 * are checked for null before the call and others are called directly, as noted on each interface
 * below.
 */
package talbevan.dategram.net;

import com.b.a.a.transit.Counter;
import com.b.a.a.transit.Label;
import com.b.a.a.transit.Leg;
import com.b.a.a.transit.Measurement;
import com.b.a.a.transit.RouteStep;
import com.b.a.a.transit.Segment;
import com.b.a.a.transit.Stop;
import com.b.a.a.transit.Ticket;
import com.b.a.a.transit.Trip;

import java.util.List;
import java.util.Set;

public class ListenerHub {

    /**
     * Every field is null until its setter runs. Only the listener set last in each slot receives
     * messages.
     */
    private ConversationsListener conversationsListener;
    private ProfileListener profileListener;
    private EventListener eventListener;
    private MessagesListener messagesListener;
    private ChatListener chatListener;
    private ProfileErrorListener profileErrorListener;
    private NotificationListener notificationListener;
    private MessageListener messageListener;
    private ListListener listListener;
    private RequestListener requestListener;
    private ConnectionListener connectionListener;
    private DoneListener doneListener;
    private UsersListener usersListener;
    private PhotoUpdateListener photoUpdateListener;
    private RegionRemoveListener regionRemoveListener;
    private RegionsListener regionsListener;
    private CitiesListener citiesListener;
    private CountriesListener countriesListener;
    private LikeListener likeListener;
    private PhotoListener photoListener;

    public ConversationsListener getConversationsListener() {
        return conversationsListener;
    }

    public void setConversationsListener(ConversationsListener conversationsListener) {
        this.conversationsListener = conversationsListener;
    }

    public UsersListener getUsersListener() {
        return usersListener;
    }

    public void setUsersListener(UsersListener usersListener) {
        this.usersListener = usersListener;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public ProfileListener getProfileListener() {
        return profileListener;
    }

    public void setProfileListener(ProfileListener profileListener) {
        this.profileListener = profileListener;
    }

    public RegionsListener getRegionsListener() {
        return regionsListener;
    }

    public void setRegionsListener(RegionsListener regionsListener) {
        this.regionsListener = regionsListener;
    }

    public ListListener getListListener() {
        return listListener;
    }

    public void setListListener(ListListener listListener) {
        this.listListener = listListener;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public MessagesListener getMessagesListener() {
        return messagesListener;
    }

    public void setMessagesListener(MessagesListener messagesListener) {
        this.messagesListener = messagesListener;
    }

    public ProfileErrorListener getProfileErrorListener() {
        return profileErrorListener;
    }

    public void setProfileErrorListener(ProfileErrorListener profileErrorListener) {
        this.profileErrorListener = profileErrorListener;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public DoneListener getDoneListener() {
        return doneListener;
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public PhotoUpdateListener getPhotoUpdateListener() {
        return photoUpdateListener;
    }

    public void setPhotoUpdateListener(PhotoUpdateListener photoUpdateListener) {
        this.photoUpdateListener = photoUpdateListener;
    }

    public RegionRemoveListener getRegionRemoveListener() {
        return regionRemoveListener;
    }

    public void setRegionRemoveListener(RegionRemoveListener regionRemoveListener) {
        this.regionRemoveListener = regionRemoveListener;
    }

    public CitiesListener getCitiesListener() {
        return citiesListener;
    }

    public void setCitiesListener(CitiesListener citiesListener) {
        this.citiesListener = citiesListener;
    }

    public CountriesListener getCountriesListener() {
        return countriesListener;
    }

    public void setCountriesListener(CountriesListener countriesListener) {
        this.countriesListener = countriesListener;
    }

    public LikeListener getLikeListener() {
        return likeListener;
    }

    public void setLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public PhotoListener getPhotoListener() {
        return photoListener;
    }

    public void setPhotoListener(PhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    /**
     * Called for a LegBatch with its legs. firstPage is true when the batch's count is 0.
     */
    public interface PhotoUpdateListener {
        void onUserPhotos(List<Trip> photos, boolean firstPage);
    }

    /**
     * Called for an Itinerary with its segments and its header.
     */
    public interface ChatListener {
        void onChat(List<Segment> messages, Leg peerInfo);
    }

    /**
     * Called for a KeyList with its items, only when a listener is set.
     */
    public interface RegionsListener {
        void onCountries(List<Label> countries);
    }

    /**
     * Called for a Stamp with its value.
     */
    public interface MessageListener {
        void onPhotoDeleted(long photoId);
    }

    /**
     * Called when a BaseContainer arrives whose type is 40.
     */
    public interface RegionRemoveListener {
        void onUserPhotosError();
    }

    /**
     * Called for a Pair with its primary label and the others.
     */
    public interface CitiesListener {
        void onRegions(Label country, List<Label> regions);
    }

    /**
     * Called for a StopList with its stops.
     */
    public interface MessagesListener {
        void onComments(List<Stop> comments);
    }

    /**
     * Called for a Bucket with its hops. firstPage is true when its total is 0.
     */
    public interface UsersListener {
        void onEvents(List<RouteStep> events, boolean firstPage);
    }

    /**
     * Called for a PayloadHolder with its record, only when a listener is set.
     */
    public interface EventListener {
        void onComment(Stop comment);
    }

    /**
     * Called for an Envelope with its timestamp and its label, which arrives as path.
     */
    public interface PhotoListener {
        void onPhotoAdded(long timestamp, String path);
    }

    /**
     * Called for a TripHolder with its trip.
     */
    public interface ConnectionListener {
        void onPhoto(Trip photo);
    }

    /**
     * Called for a SegmentHolder with its segment, only when a listener is set.
     */
    public interface RequestListener {
        void onMessage(Segment message);
    }

    /**
     * Called for a TicketHolder with its ticket, its quantity as likes and its isRefundable flag
     * as reObtain.
     */
    public interface NotificationListener {
        void onLike(Ticket like, int likes, boolean reObtain);
    }

    /**
     * Called for a Group with its details and its points.
     */
    public interface CountriesListener {
        void onCities(Label region, List<Measurement> cities);
    }

    /**
     * Called for a TripBatch, only when a listener is set. firstPage is true when the batch's
     * count is 0.
     */
    public interface ConversationsListener {
        void onFeed(List<Trip> photos, boolean firstPage);
    }

    /**
     * Called for an ItemHolder after the activity has stored the holder's item as the user
     * profile, so the listener can read it there.
     */
    public interface ProfileListener {
        void onOpen();
    }

    /**
     * Receives the whole Counter message, only when a listener is set.
     */
    public interface LikeListener {
        void onModeration(Counter moderation);
    }

    /**
     * Called with the tags of a TagSet, which is handled inside the BaseContainer branch.
     */
    public interface ProfileErrorListener {
        void onNameTaken(Set<String> variants);
    }

    /**
     * Called for an EntryList with its entries.
     */
    public interface ListListener {
        void onRooms(List<Leg> rooms);
    }

    /**
     * Called when a BaseContainer arrives whose type is 6.
     */
    public interface DoneListener {
        void onFeedError();
    }
}
