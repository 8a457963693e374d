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
    private ProfileListener chatListener;
    private EventListener idListener;
    private MessagesListener listListener;
    private ChatListener profileListener;
    private ProfileErrorListener detailListener;
    private NotificationListener messageListener;
    private MessageListener messageListListener;
    private ListListener statusListener;
    private RequestListener doneListener;
    private ConnectionListener usersListener;
    private DoneListener peopleListener;
    private UsersListener openListener;
    private PhotoUpdateListener closeListener;
    private RegionRemoveListener roomsListener;
    private RegionsListener tagsListener;
    private CitiesListener pairListener;
    private CountriesListener matchListener;
    private LikeListener eventListener;
    private PhotoListener notifyListener;

    public ConversationsListener getConversationsListener() {
        return conversationsListener;
    }

    public void setConversationsListener(ConversationsListener conversationsListener) {
        this.conversationsListener = conversationsListener;
    }

    public UsersListener getOpenListener() {
        return openListener;
    }

    public void setOpenListener(UsersListener openListener) {
        this.openListener = openListener;
    }

    public NotificationListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(NotificationListener messageListener) {
        this.messageListener = messageListener;
    }

    public MessageListener getMessageListListener() {
        return messageListListener;
    }

    public void setMessageListListener(MessageListener messageListListener) {
        this.messageListListener = messageListListener;
    }

    public ProfileListener getChatListener() {
        return chatListener;
    }

    public void setChatListener(ProfileListener chatListener) {
        this.chatListener = chatListener;
    }

    public RegionsListener getTagsListener() {
        return tagsListener;
    }

    public void setTagsListener(RegionsListener tagsListener) {
        this.tagsListener = tagsListener;
    }

    public ListListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(ListListener statusListener) {
        this.statusListener = statusListener;
    }

    public EventListener getIdListener() {
        return idListener;
    }

    public void setIdListener(EventListener idListener) {
        this.idListener = idListener;
    }

    public MessagesListener getListListener() {
        return listListener;
    }

    public void setListListener(MessagesListener listListener) {
        this.listListener = listListener;
    }

    public ProfileErrorListener getDetailListener() {
        return detailListener;
    }

    public void setDetailListener(ProfileErrorListener detailListener) {
        this.detailListener = detailListener;
    }

    public ChatListener getProfileListener() {
        return profileListener;
    }

    public void setProfileListener(ChatListener profileListener) {
        this.profileListener = profileListener;
    }

    public RequestListener getDoneListener() {
        return doneListener;
    }

    public void setDoneListener(RequestListener doneListener) {
        this.doneListener = doneListener;
    }

    public ConnectionListener getUsersListener() {
        return usersListener;
    }

    public void setUsersListener(ConnectionListener usersListener) {
        this.usersListener = usersListener;
    }

    public DoneListener getPeopleListener() {
        return peopleListener;
    }

    public void setPeopleListener(DoneListener peopleListener) {
        this.peopleListener = peopleListener;
    }

    public PhotoUpdateListener getCloseListener() {
        return closeListener;
    }

    public void setCloseListener(PhotoUpdateListener closeListener) {
        this.closeListener = closeListener;
    }

    public RegionRemoveListener getRoomsListener() {
        return roomsListener;
    }

    public void setRoomsListener(RegionRemoveListener roomsListener) {
        this.roomsListener = roomsListener;
    }

    public CitiesListener getPairListener() {
        return pairListener;
    }

    public void setPairListener(CitiesListener pairListener) {
        this.pairListener = pairListener;
    }

    public CountriesListener getMatchListener() {
        return matchListener;
    }

    public void setMatchListener(CountriesListener matchListener) {
        this.matchListener = matchListener;
    }

    public LikeListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(LikeListener eventListener) {
        this.eventListener = eventListener;
    }

    public PhotoListener getNotifyListener() {
        return notifyListener;
    }

    public void setNotifyListener(PhotoListener notifyListener) {
        this.notifyListener = notifyListener;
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
