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

    public interface PhotoUpdateListener {
        void onPeople(List<Trip> users, boolean hasMore);
    }

    public interface ChatListener {
        void onChat(List<Segment> messages, Leg peerInfo);
    }

    public interface RegionsListener {
        void onRooms(List<Label> rooms);
    }

    public interface MessageListener {
        void onId(long messageId);
    }

    public interface RegionRemoveListener {
        void onClose();
    }

    public interface CitiesListener {
        void onPair(Label region, List<Label> cities);
    }

    public interface MessagesListener {
        void onMessages(List<Stop> messageList);
    }

    public interface UsersListener {
        void onUsers(List<RouteStep> users, boolean hasMore);
    }

    public interface EventListener {
        void onMessage(Stop message);
    }

    public interface PhotoListener {
        void onNotify(long timestamp, String path);
    }

    public interface ConnectionListener {
        void onProfile(Trip profile);
    }

    public interface RequestListener {
        void onDetail(Segment tracking);
    }

    public interface NotificationListener {
        void onStatus(Ticket status, int errorCode, boolean reObtain);
    }

    public interface CountriesListener {
        void onMatch(Label country, List<Measurement> regions);
    }

    public interface ConversationsListener {
        void onConversations(List<Trip> conversations, boolean hasMore);
    }

    public interface ProfileListener {
        void onOpen();
    }

    public interface LikeListener {
        void onEvent(Counter event);
    }

    public interface ProfileErrorListener {
        void onTags(Set<String> tags);
    }

    public interface ListListener {
        void onList(List<Leg> messages);
    }

    public interface DoneListener {
        void onDone();
    }
}
