/*
 * Connects the engine's Java side to the Kakao game SDK and the NZ service classes. It keeps the
 * signed-in user's profile, pages friend lists into memory, looks up invitation events, sends talk
 * messages through a raw HTTP handler, and loads mailbox messages, promotions, coupons, notices
 * and push settings. Most requests are asynchronous: their callbacks fill fields and lists on this
 * object, and getters such as GetFriendInfoString or GetInvitationEventID read those results later
 * as values or JSON strings. OnInit must run before any loader, because it creates every list the
 * callbacks append to. SetUp must run before anything that uses the activity, the context or the
 * game API address. Raw HTTP replies come back through the static OnReceiveHttpData, which routes
 * them by request number, so the recommend-friend list and the engine reference are static.
 */
package com.belvovo.one;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.game.response.InvitationEventResponse;
import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.game.response.InvitationStatesResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZCoupon;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZMessage;
import com.welrador.zinny.NZPromotion;
import com.welrador.zinny.NZPush;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.NZSupport;
import com.welrador.zinny.NZUtility;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UE3Login {

	/**
	 * Static so the static HTTP reply handlers can reach the engine; SetUp assigns it, and
	 * OnReceiveRecommendSendMessage calls through it, so SetUp must run before a send-message
	 * reply is handled.
	 */
	public static UE3JavaApp	m_pUE3JavaApp = null;
	/**
	 * The activity hosts the coupon popup, the in-app web view and the notice view; the
	 * application context derived from it is used to read package meta-data in SetUp.
	 */
	static Activity		m_ApplicationActivity = null;
	static Context		m_ApplicationContext = null;
	
	public UserProfile  m_pUserProfile = null;
    public static String m_szNZPlayerID = "";
    public static String m_szKakaoGameID = "";
    public static String m_szKakaoUUID = "";
    public static String m_szMyProfileString = "";
    public static String m_szZinnyAccessToken = "";
    /**
     * Sent as the Bearer value on both raw HTTP requests; this class only reads it, so it must be
     * assigned before OnLoadRecommendFriend or RequestKakaoSendMessage run.
     */
    public static String m_szKakaopAccessToken = "";

    public static boolean m_flagZinnyLogin = false;
    
    public String m_szAuthIpAddress = "";
    public String m_szDownLoadAddress = "";
    public  String m_szCDN2 = "";
    /**
     * Base of every raw HTTP request URL; each request appends its own path to this value, which
     * SetUp reads from manifest meta-data.
     */
    public String m_szKakaoGameApiAddress = "";

    /**
     * Filled by OnRequestInvitationEvent in the order replies arrive; GetInvitationEventURL and
     * GetInvitationEventID read only element 0.
     */
    public List<InvitationEvent> m_listInvitationEvent = null;
    /**
     * Set from each invitation-states reply, so when several enabled events exist the last reply
     * to arrive decides the value.
     */
    public int m_nInvitationTotalCount = 0;

    /**
     * Registered friends, paged in by OnRequestRegisteredFriends.
     */
    private FriendsInfo m_pRegisteredFriends;
    /**
     * Holds two lists: plain invitable friends from OnRequestInvitableFriends and recommended
     * ones, in the extended list, from OnRequestRecommendedInvitableFriends.
     */
    private FriendsInfo m_pInvitableFriends;
	
    /**
     * Each request method stores a fresh paging context here before calling the SDK, so a newer
     * call replaces the context of an older one.
     */
    private RegisteredFriendContext registeredFriendContext = null;
    private InvitableFriendContext  invitableFriendContext = null;
    private InvitableFriendContext  recommendedFriendContext = null;

    /**
     * User id of the inviter, set by OnRequestInvitationSender; it stays empty when the reply has
     * no sender or the sender has no id.
     */
    public String               m_szInvitationKakaoGameID = "";
    
    /**
     * When true, enabled events also trigger a sender lookup, and RequestKakaoSendMessage switches
     * to the event template.
     */
    public boolean              m_flagEventEnable = true;
	
    /**
     * Local copies of the "player" and "night" push options, read by GetAllNZPushStatus and
     * updated by the two setters.
     */
    public boolean              m_flagPush = false;
    public boolean              m_flagPushNight = false;

    /**
     * Static because the static OnReceiveRecommendFriend fills it; each entry is one recommended
     * friend as a JSON string. Each OnInit call replaces it with a new empty list.
     */
    public static List<String> m_listRecommendFriend = null;

    public List<NZMessage> m_listPostMessage = null;
    public List<NZPromotion> m_listStartPromotion = null;
    public List<NZPromotion> m_listEndPromotion = null;

    public UE3Login()
    {
    }
    
    /**
     * Derives the application context from the given activity, so a null activity throws
     * NullPointerException here.
     */
    public static void SetApplicationContext(Activity ApplicationActivity)
    { 
    	m_ApplicationActivity = ApplicationActivity;
    	m_ApplicationContext = m_ApplicationActivity.getApplicationContext(); 
    }
    
    /**
     * Must run before any loader, since every callback appends to these objects; calling it again
     * drops all loaded friends, messages, promotions, events and recommendations.
     */
    public void OnInit()
    {
        m_pRegisteredFriends = new FriendsInfo();
        m_pInvitableFriends = new FriendsInfo();

        m_listPostMessage = new ArrayList<NZMessage>();
        m_listStartPromotion = new ArrayList<NZPromotion>();
        m_listEndPromotion = new ArrayList<NZPromotion>();

        m_listInvitationEvent = new ArrayList<InvitationEvent>();

        m_listRecommendFriend = new ArrayList<String>();

    	UE3JavaApp.Print("OnInit");
    }
    
    public void OnDestroy()
    {
    	UE3JavaApp.Print("OnDestroy!");
    }

    /**
     * The context must be set first because the meta-data lookup uses it. If the package lookup
     * fails, the API address keeps its previous value; if the key is absent, getString returns
     * null.
     */
    public void SetUp(UE3JavaApp pUE3JavaApp, Activity ApplicationActivity)
    {
    	m_pUE3JavaApp = pUE3JavaApp;
    	SetApplicationContext(ApplicationActivity);
    	try
    	{
    		m_szKakaoGameApiAddress = m_ApplicationContext.getPackageManager().getApplicationInfo(m_ApplicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.belvovo.one.KakaoGameApiUrl");
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{
    	}
    	UE3JavaApp.Print("SetUp!");
    }
    
    /**
     * Copies the game server address and two CDN addresses from the app options of the current
     * infodesk.
     */
    public void GetCurrentInfodesk()
    {
        NZInfodesk pZinnyInfodesk = NZInfodesk.getCurrentInfodesk();
        
        pZinnyInfodesk.getAppLatestVersion();
        pZinnyInfodesk.getMarketUrl();
        NZInfodesk.NZInfodeskAppOption pAppOption = pZinnyInfodesk.getAppOption();

        m_szAuthIpAddress = pAppOption.get("gameServerAddr");
        m_szDownLoadAddress = pAppOption.get("cdnAddr1");
        m_szCDN2 = pAppOption.get("cdnAddr2");

        UE3JavaApp.Print("NZInfodesk m_szAuthIpAddress:" + m_szAuthIpAddress);
        UE3JavaApp.Print("NZInfodesk m_szDownLoadAddress:" + m_szDownLoadAddress);
        UE3JavaApp.Print("NZInfodesk m_szCDN2:" + m_szCDN2);
    }

    /**
     * Returns true and does no other work.
     */
    public Boolean OnLogin()
    {
    	return true;
    }
    

    // KakaoUser Section .
    public void SetMyProfile(UserProfile pProfile)
    {
    	// The profile is stored before the string is built because GetMyProfileString reads this
    	// field; with the order reversed it would use the previous profile or return an empty
    	// string.
    	m_pUserProfile = pProfile;
        m_szMyProfileString = GetMyProfileString();

        m_szKakaoUUID = m_pUserProfile.getUUID();
        // The game id is the numeric user id as decimal text, for example 12345 becomes "12345".
        m_szKakaoGameID = Long.toString(m_pUserProfile.getId());
    }
    
    public UserProfile GetMyProfile()
    {
    	return m_pUserProfile;
    }

    public String GetKakaoNickName()
    {
        // Requires SetMyProfile to have run first; with no profile this throws
        // NullPointerException.
        return  m_pUserProfile.getNickname();
    }

    /**
     * Builds a JSON object by concatenating strings and returns an empty string when no profile is
     * set. Counts are written as bare numbers; every other value is a quoted string.
     */
    public String GetMyProfileString()
    {
        String szString = "";

        if(m_pUserProfile == null)
        {
            UE3JavaApp.Print("GetMyProfileString m_pUserProfile == null");
            return szString;
        }

        String szServiceUserID = Long.toString(m_pUserProfile.getServiceUserId());
        // A negative id keeps its digits but the minus becomes '#', so -42 becomes "#42";
        // GetFriendInfoString applies the same rule.
        szServiceUserID = szServiceUserID.replace("-", "#");
        szString = "{";
        // The nickname is quoted and escaped, so a quote or backslash in it stays valid JSON.
        szString += "\"nickname\":" + JSONObject.quote(m_pUserProfile.getNickname());
        // Image paths and the UUID go between quotes without escaping; a null value appears as the
        // text null inside the quotes.
        szString += ", \"thumbnailImagePath\":\"" + m_pUserProfile.getThumbnailImagePath() + "\"";
        szString += ", \"profileImagePath\":\"" + m_pUserProfile.getProfileImagePath() + "\"";
        szString += ", \"code\":\"" + m_pUserProfile.getUUID() + "\"";
        szString += ", \"serviceUserId\":\"" + szServiceUserID + "\"";

        // The space after each number is ordinary JSON whitespace and does not change the parsed
        // value.
        szString += ", \"remainingInviteCount\":" + m_pUserProfile.getRemainingInviteCount() + " ";
        szString += ", \"remainingGroupMsgCount\":" + m_pUserProfile.getRemainingGroupMsgCount()  + " ";

        szString += "}";

        return szString;

    }

    public String GetKakaoGameID()
    {
    	return  m_szKakaoGameID;
    }

    public String GetKakaoUUID()
    {
        return  m_szKakaoUUID;
    }

    /**
     * For registered friends this returns the total from the last merge, as the server reports it;
     * for invitable friends it returns how many entries are stored so far.
     */
    public int GetFriendInfoCount(boolean isRegistered)
    {
        int nSize = 0;
        if (isRegistered) {
            nSize =  m_pRegisteredFriends.getTotalCount();
        } else {
            nSize = m_pInvitableFriends.getNotRecommendedCount();
        }
        return nSize;
    }

    public int GetRecommandedFriendInfoCount()
    {
        // Number of recommended entries stored so far; entries are never deduplicated, so a
        // repeated entry is counted twice.
        return  m_pInvitableFriends.getRecommendedCount();
    }

    /**
     * Long.parseLong throws NumberFormatException for text that is not a decimal long. The scan is
     * linear and returns the first match, or null.
     */
    public FriendInfo FindFriendInfo(boolean isRegistered, String szServiceUserID)
    {
        long nServiceUserID = Long.parseLong(szServiceUserID);

        List<FriendInfo> listFriendInfo;
        if(isRegistered == true)
        {
            listFriendInfo = m_pRegisteredFriends.getFriendInfoList();
        }
        else
        {
            listFriendInfo = m_pInvitableFriends.getFriendInfoList();
        }

        FriendInfo pResult = null;
        for(FriendInfo friendInfo : listFriendInfo)
        {
            if(friendInfo.getServiceUserId() == nServiceUserID)
            {
                pResult = friendInfo;
                break;
            }
        }

        return pResult;
    }


    /**
     * Compares with equals called on the argument, so a null szUUID throws; returns the first
     * entry whose UUID matches, or null.
     */
    public FriendInfo SearchFriendInfo(boolean isRegistered, String szUUID)
    {
        List<FriendInfo> listFriendInfo;
        if (isRegistered == true) {
            listFriendInfo = m_pRegisteredFriends.getFriendInfoList();
        } else {
            listFriendInfo = m_pInvitableFriends.getFriendInfoList();
        }

        FriendInfo pResult = null;
        for (FriendInfo friendInfo : listFriendInfo) {
            if (szUUID.equals(friendInfo.getUUID())) {
                pResult = friendInfo;
                break;
            }
        }

        return pResult;
    }

    /**
     * Searches only the recommended list; plain invitable and registered friends are not
     * considered.
     */
    public ExtendedFriendInfo SearchRecommandFriendInfo(String szUUID)
    {
        List<ExtendedFriendInfo> listFriendInfo;

        listFriendInfo = m_pInvitableFriends.getExtendedFriendInfoList();

        ExtendedFriendInfo pResult = null;
        for (ExtendedFriendInfo friendInfo : listFriendInfo) {
            if (szUUID.equals(friendInfo.getUUID())) {
                pResult = friendInfo;
                break;
            }
        }

        return pResult;
    }

    /**
     * An index past the end returns null; a negative index reaches List.get and throws
     * IndexOutOfBoundsException.
     */
    public FriendInfo GetFriendInfo(boolean isRegistered, int nIndex)
    {
        int nSize = 0;
        List<FriendInfo> listFriendInfo;
        if(isRegistered == true)
        {
            listFriendInfo = m_pRegisteredFriends.getFriendInfoList();
        }
        else
        {
            listFriendInfo = m_pInvitableFriends.getFriendInfoList();
        }

        nSize = listFriendInfo.size();

        if(nIndex >= nSize)
		{
			return null;
		}

		return listFriendInfo.get(nIndex);

    }
    
    /**
     * Selector 1 reads registered friends, 2 reads recommended friends, and any other value reads
     * plain invitable friends; an index past the end yields an empty string.
     */
    public String GetFriendInfoString(int nRegistered, int nIndex)
    {
        List<FriendInfo> listFriendInfo = null;
        List<ExtendedFriendInfo> listExtendedFriendInfo = null;

        if (nRegistered == 1)
        {
            listFriendInfo = m_pRegisteredFriends.getFriendInfoList();
        }
        else if (nRegistered == 2)
        {
            listExtendedFriendInfo =  m_pInvitableFriends.getExtendedFriendInfoList();
            int nSize = listExtendedFriendInfo.size();
            if (nIndex >= nSize) {
                return "";
            }
        }
        else
        {
            listFriendInfo =  m_pInvitableFriends.getFriendInfoList();
        }

        String szFriendInfo = "";

        // Recommended entries add impression_id and a recommend_rank that is always written as 1.
        if(nRegistered == 2) {
            if (listExtendedFriendInfo == null) {
                return szFriendInfo;
            }
            ExtendedFriendInfo pFriendInfo = listExtendedFriendInfo.get(nIndex);
            String szServiceUserID = Long.toString(pFriendInfo.getServiceUserId());
            szServiceUserID = szServiceUserID.replace("-", "#");
            String recommendRank = "1";
            szFriendInfo = "{";
            szFriendInfo += "\"uuid\":\"" + pFriendInfo.getUUID() + "\"";
            szFriendInfo += ",\"userId\":\"" + pFriendInfo.getId() + "\"";
            szFriendInfo += ",\"serviceUserId\":\"" + szServiceUserID + "\"";
            szFriendInfo += ",\"isAppRegistered\":" + pFriendInfo.isAppRegistered() + " ";
            szFriendInfo += ",\"profileNickname\":" + JSONObject.quote(pFriendInfo.getProfileNickname());
            szFriendInfo += ",\"profileThumbnailImage\":\"" + pFriendInfo.getProfileThumbnailImage() + "\"";
            szFriendInfo += ",\"talkOs\":\"" + pFriendInfo.getTalkOs() + "\"";
            szFriendInfo += ",\"isAllowedMsg\":" + pFriendInfo.isAllowedMsg() + " ";
            szFriendInfo += ",\"impression_id\":\"" + pFriendInfo.getImpressionId() + "\"";
            szFriendInfo += ",\"recommend_rank\":" + recommendRank + " ";
            szFriendInfo += "}";
        }
        else {
            if (listFriendInfo == null) {
                return szFriendInfo;
            }

            int nSize = listFriendInfo.size();
            if (nIndex >= nSize) {
                return "";
            }
            FriendInfo pFriendInfo = listFriendInfo.get(nIndex);
            String szServiceUserID = Long.toString(pFriendInfo.getServiceUserId());
            szServiceUserID = szServiceUserID.replace("-", "#");

            szFriendInfo = "{";
            szFriendInfo += "\"uuid\":\"" + pFriendInfo.getUUID() + "\"";
            szFriendInfo += ",\"userId\":\"" + pFriendInfo.getId() + "\"";
            szFriendInfo += ",\"serviceUserId\":\"" + szServiceUserID + "\"";

            szFriendInfo += ",\"isAppRegistered\":" + pFriendInfo.isAppRegistered() + " ";

            szFriendInfo += ",\"profileNickname\":" + JSONObject.quote(pFriendInfo.getProfileNickname());

            szFriendInfo += ",\"profileThumbnailImage\":\"" + pFriendInfo.getProfileThumbnailImage() + "\"";

            szFriendInfo += ",\"talkOs\":\"" + pFriendInfo.getTalkOs() + "\"";

            szFriendInfo += ",\"isAllowedMsg\":" + pFriendInfo.isAllowedMsg() + " ";

            szFriendInfo += "}";
        }

        return szFriendInfo;
    }
    
    /**
     * Returns the list object held inside FriendsInfo, not a copy, so later merges appear in it
     * and changes made by the caller change the stored friends.
     */
    public List<FriendInfo> GetListFriendInfo(boolean isRegistered)
    {
    	List<FriendInfo> listFriendInfo;
    	
    	if(isRegistered == true)
    	{
    		listFriendInfo = m_pRegisteredFriends.getFriendInfoList();
    	}
    	else
    	{
    		listFriendInfo = m_pInvitableFriends.getFriendInfoList();
    	}
    	
    	return listFriendInfo;
    }
    
    /**
     * Requests one page, and on success requests the next page from the callback, until a page
     * ends past the server total. Example: offset 0, limit 100, total 250 leads to requests at
     * offsets 100 and 200; then 300 > 250 ends the chain.
     */
    public void OnRequestRegisteredFriends(final int nOffSet, final int nLimit)
	{
        registeredFriendContext = RegisteredFriendContext.createContext(nOffSet, nLimit);
        GameAPI.requestRegisteredFriends(new FriendsResponseCallback() {

            @Override
            public void onSuccess(FriendsResponse result) {
                if (result != null) {
                    m_pRegisteredFriends.merge(result);
                    // The chain continues while the page just requested ends at or before the
                    // total reported by the last merge.
                    if (nOffSet + nLimit <= m_pRegisteredFriends.getTotalCount()) {
                        // load next page
                        int nNextOffSet = nOffSet + nLimit;
                        // Later pages ask for 100 entries, or for the total when it is smaller;
                        // with a total of 40 the next limit is 40.
                        int nNextLimit = 100;
                        if (nNextLimit > m_pRegisteredFriends.getTotalCount()) {
                            nNextLimit = m_pRegisteredFriends.getTotalCount();
                        }

                        OnRequestRegisteredFriends(nNextOffSet, nNextLimit);
                    }
                }
            }
            @Override
            public void onNotSignedUp() {
            }
        }, registeredFriendContext);
	}
    
    /**
     * Pages plain invitable friends. The stop test compares against the number stored so far, not
     * a server total. Example: offset 0, limit 50, 50 new entries gives 50 <= 50, so offset 50 is
     * requested; if 30 more arrive, 150 > 80 ends the chain.
     */
    public void OnRequestInvitableFriends(final int nOffSet, final int nLimit)
	{
        invitableFriendContext = InvitableFriendContext.createContext(nOffSet, nLimit);

        GameAPI.requestInvitableFriends(new FriendsResponseCallback() {
            @Override
            public void onSuccess(FriendsResponse result) {
                if (result != null) {
                    m_pInvitableFriends.merge(result);

                    int curCount =  m_pInvitableFriends.getNotRecommendedCount();
                    UE3JavaApp.Print("m_pInvitableFriends curCount:" + curCount + " count:" + m_pInvitableFriends.getNotRecommendedCount());

                    // Merge skips UUIDs already stored, so a page made only of repeats leaves the
                    // count unchanged and usually ends the chain.
                    if (nOffSet + nLimit <= m_pInvitableFriends.getNotRecommendedCount()) {
                        // load next page
                        int nNextOffSet = nOffSet + nLimit;
                        int nNextLimit = 100;
                        OnRequestInvitableFriends(nNextOffSet, nNextLimit);
                    }
                }
            }
            @Override
            public void onNotSignedUp() {
            }
        }, invitableFriendContext);
	}
    
    /**
     * Pages recommended friends like the method above, but merge appends every non-null entry
     * without a duplicate check; the stop test uses the recommended count stored so far.
     */
    public void OnRequestRecommendedInvitableFriends(final int nOffSet, final int nLimit)
	{
        recommendedFriendContext = InvitableFriendContext.createContext(nOffSet, nLimit);

        GameAPI.requestRecommendedInvitableFriends(new ApiResponseCallback<ExtendedFriendsResponse>() {
            @Override
            public void onSuccess(ExtendedFriendsResponse result) {
                if (result != null) {
                    m_pInvitableFriends.merge(result);

                    int curCount =  m_pInvitableFriends.getRecommendedCount();
                    UE3JavaApp.Print("m_pInvitableFriends Recommanded curCount:" + curCount  + " nLimit:" + nLimit);

                    if (nOffSet + nLimit <= m_pInvitableFriends.getRecommendedCount()) {
                        int nNextOffSet = nOffSet + nLimit;
                        int nNextLimit = 100;
                        OnRequestRecommendedInvitableFriends(nNextOffSet, nNextLimit);
                    }
                } else {
                    UE3JavaApp.Print("OnRequestRecommendedInvitableFriends onSuccess result is null nOffSet:" + nOffSet + " nLimit:" + nLimit);
                }
            }
            @Override public void onNotSignedUp() {
                UE3JavaApp.Print("OnRequestRecommendedInvitableFriends onNotSignedUp nOffSet:" + nOffSet + " nLimit:" + nLimit);
            }
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                UE3JavaApp.Print("OnRequestRecommendedInvitableFriends onSessionClosed nOffSet:" + nOffSet + " nLimit:" + nLimit + ", ErrorResult :" + errorResult.toString());
            }
        }, recommendedFriendContext);
	}
    
    public void OnLoadRecommendFriend()
    {
    	// The reply comes back through OnReceiveHttpData and is routed by request number to
    	// OnReceiveRecommendFriend.
    	String szRequestURL = m_szKakaoGameApiAddress + "/playgame/v2/friends/recommend?friend_type=talk&friend_filter=invitable&limit=50";
        String szRequestMethod = "GET";
        String szRequestContents = "";
        
        String[] szRequestHeaderNames = new String[1];
        String[] szRequestHeaderValues = new String[1];
        // This number pairs the request with its handler in OnReceiveHttpData and must match the
        // case there.
        int nRequestNumber = 10000;
        
        szRequestHeaderNames[0] = "Authorization";
        szRequestHeaderValues[0] = "Bearer " + m_szKakaopAccessToken;

        UE3JavaHttpRequestHandler.Instance.ProcessRequest(szRequestURL, szRequestMethod, szRequestContents, szRequestHeaderNames, szRequestHeaderValues, nRequestNumber, false);
    }

    /**
     * Sends a message to one friend by UUID through a raw POST; the sender's nickname goes into
     * the message arguments, so a profile must be set first.
     */
    public void RequestKakaoSendMessage(String szKakaoUUID, String szTemplateID, String szImpressionID) {

        KakaoTalkMessageBuilder builder = new KakaoTalkMessageBuilder();

        String sender = GetKakaoNickName();
        builder.addParam("sender_name", sender);

        int    nInvitationEventID = GetInvitationEventID();
        // The template id and the event id change only when the first stored event has a positive
        // id and events are enabled; otherwise the caller's template is sent.
        if(nInvitationEventID > 0 && m_flagEventEnable == true)
        {
            szTemplateID = "468";

            String szEventData = String.valueOf(nInvitationEventID);

            builder.addParam("invitation_event_id", szEventData);
        }

        String jsonStr = builder.build().toString();

        String szRequestURL = m_szKakaoGameApiAddress + "/playgame/v2/message/send";
        String szRequestMethod = "POST";
        // The body is a series of key=value lines separated by newlines; the values are added
        // without encoding.
        String szRequestContents = "receiver_id_type=uuid\n";
        szRequestContents  += "receiver_id=" + szKakaoUUID + "\n";
        szRequestContents  += "template_id=" + szTemplateID + "\n";

        // The impression line is left out when the caller passes an empty string.
        if(!"".equals(szImpressionID))
        {
            szRequestContents  += "impression_id=" + szImpressionID + "\n";
        }

        // The args line comes last and holds the JSON object built from the message parameters.
        szRequestContents += "args=" + jsonStr;

        String[] szRequestHeaderNames = new String[1];
        String[] szRequestHeaderValues = new String[1];
        // Routes the reply to OnReceiveRecommendSendMessage through OnReceiveHttpData.
        int nRequestNumber = 10001;

        szRequestHeaderNames[0] = "Authorization";
        szRequestHeaderValues[0] = "Bearer " + m_szKakaopAccessToken;

        UE3JavaHttpRequestHandler.Instance.ProcessRequest(szRequestURL, szRequestMethod, szRequestContents, szRequestHeaderNames, szRequestHeaderValues, nRequestNumber, false);
    }

    /**
     * Static dispatcher for raw HTTP replies; request numbers other than the two below are
     * ignored.
     */
    public static void OnReceiveHttpData(int nRequestNumber, int nStatusCode, String ReceivedStringData)
    {
        switch(nRequestNumber)
        {
            case 10000:
                OnReceiveRecommendFriend(nStatusCode, ReceivedStringData);
                break;
            case 10001:
                OnReceiveRecommendSendMessage(nStatusCode, ReceivedStringData);
                break;
        }
    }

    /**
     * Parses each stored entry on every call, so the cost grows with the list. Entries that fail
     * to parse or lack "uuid" are skipped. Returns the first match or null.
     */
    public JSONObject GetRecommendFriendJson(String szUUID)
    {
        for (int i = 0 ; i < m_listRecommendFriend.size(); i++)
        {
            try {
                String szFriendJson = m_listRecommendFriend.get(i);
                JSONObject jsonObject = new JSONObject(szFriendJson);
                String uuid = jsonObject.getString("uuid");
                if(szUUID.equals(uuid))
                {
                    return jsonObject;
                }
            } catch (JSONException e) {
            }
        }

        return null;
    }

    /**
     * Handles only HTTP 200 replies and appends to the list without clearing it, so repeated loads
     * add duplicate entries. A JSON error stops the loop, and the entries added before it are
     * kept.
     */
    public static void OnReceiveRecommendFriend(int nStatusCode, String ReceivedStringData)
    {
        if(nStatusCode == HttpURLConnection.HTTP_OK)
        {
            try {
                JSONObject pJsonObject = new JSONObject(ReceivedStringData);
                int nTotalCount = pJsonObject.getInt("total_count");
                UE3JavaApp.Print("OnReceiveRecommendFriend nTotalCount:" + nTotalCount);
                JSONArray jsonArray = pJsonObject.getJSONArray("elements");

                for (int i = 0 ; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String szFriendJson = jsonObject.toString();

                    // getLong throws when the key is missing, which ends the loop through the
                    // catch; entries whose id is 0 are skipped.
                    long lServiceUserID = jsonObject.getLong("service_user_id");
                    if(lServiceUserID != 0)
                    {
                        // store the numeric service user id as a quoted string
                        String szQuotedServiceUserID = Long.toString(lServiceUserID);
                        szQuotedServiceUserID = "\"" + szQuotedServiceUserID + "\"";
                        String szServiceUserID = Long.toString(lServiceUserID);
                        // The value of service_user_id is quoted, so the id reaches the native side
                        // as a string. Example: 1234 becomes "1234". The same digits inside another
                        // value are left as they are.
                        szFriendJson = szFriendJson.replace("\"service_user_id\":" + szServiceUserID, "\"service_user_id\":" + szQuotedServiceUserID);
                        m_listRecommendFriend.add(szFriendJson);
                    }
                }

            } catch (JSONException e) {}
        }
    }

    /**
     * Sends a result code to the engine: 9 when the status is not 200, 2 when a 200 body cannot be
     * parsed or lacks result_code, and the server's result_code otherwise.
     */
    public static void OnReceiveRecommendSendMessage(int nStatusCode, String ReceivedStringData)
    {
        int nErrorCode = 9;
        if(nStatusCode == HttpURLConnection.HTTP_OK)
        {
            try {
                JSONObject jsonObject = new JSONObject(ReceivedStringData);
                nErrorCode = jsonObject.getInt("result_code");
                UE3JavaApp.Print("OnReceiveRecommendSendMessage nResultCode:[" + nErrorCode + "]");
            } catch (JSONException e) {
                nErrorCode = 2;
            }
        }

        // The first argument is the fixed value 2, whatever the result code is.
        m_pUE3JavaApp.NativeCallback_SendMessageResult(2, nErrorCode);
    }
    
    /**
     * Starts a chain: each listed event id is fetched in detail, and enabled events then trigger
     * state and sender lookups. Replies arrive asynchronously, so the order of
     * m_listInvitationEvent follows reply order.
     */
    public void OnRequestInvitationEventList()
    {
        GameAPI.requestInvitationEventList(new InvitationResponseCallback<InvitationEventListResponse>() {
            @Override
            public void onSuccess(InvitationEventListResponse result) {
                if (result != null) {
                    List<InvitationEvent> pInvitationEventList = result.getInvitationEventList();

                    if(pInvitationEventList != null)
                    {
                        for(InvitationEvent pEvent : pInvitationEventList)
                        {
                            UE3JavaApp.Print("getId: " + pEvent.getId());
                            OnRequestInvitationEvent(pEvent.getId());
                        }
                    }
                }
            }
        });
    }

    public void OnRequestInvitationStates(final int nInvitationEventID)
    {
        GameAPI.requestInvitationStates(new InvitationResponseCallback<InvitationStatesResponse>() {
            @Override
            public void onSuccess(InvitationStatesResponse result) {

                // Overwrites the total on every reply; the last reply to arrive wins.
                m_nInvitationTotalCount = result.getTotalCount();
            }

        }, nInvitationEventID);
    }
    public void OnRequestInvitationEvent(final int nInvitationEventID)
    {
        GameAPI.requestInvitationEvent(new InvitationResponseCallback<InvitationEventResponse>() {
            @Override
            public void onSuccess(InvitationEventResponse result) {

                InvitationEvent pEvent = result.getInvitationEvent();

                if(pEvent != null)
                {
                    UE3JavaApp.Print("getId: " + pEvent.getId());
                    UE3JavaApp.Print("getEnabled: " + pEvent.getEnabled());
                    UE3JavaApp.Print("getStartsAt: " + pEvent.getStartsAt());
                    UE3JavaApp.Print("getEndsAt: " + pEvent.getEndsAt());
                    UE3JavaApp.Print("getMaxSenderRewardsCount: " + pEvent.getMaxSenderRewardsCount());
                    UE3JavaApp.Print("getSenderReward: " + pEvent.getSenderReward());
                    UE3JavaApp.Print("getReceiverReward: " + pEvent.getReceiverReward());

                    UE3JavaApp.Print("getInvitationUrl: " + pEvent.getInvitationUrl());
                    UE3JavaApp.Print("getTotalReceiversCount: " + pEvent.getTotalReceiversCount());

                    // Disabled events are stored too, so element 0 used by the getters can be a
                    // disabled event.
                    m_listInvitationEvent.add(pEvent);

                    // Only enabled events trigger the states request and, when m_flagEventEnable
                    // is true, the sender request.
                    if(pEvent.getEnabled())
                    {
                        OnRequestInvitationStates(pEvent.getId());
                        if(m_flagEventEnable == true)
                        {
                            OnRequestInvitationSender(pEvent.getId());
                        }
                    }

                }
            }

        }, nInvitationEventID);
    }

    public void OnRequestInvitationSender(final int nInvitationEventID)
    {
        GameAPI.requestInvitationSender(new InvitationResponseCallback<InvitationSenderResponse>() {
            @Override
            public void onSuccess(InvitationSenderResponse result) {

                InvitationSender pInvitationSender = result.getInvitationSender();

                if(pInvitationSender != null)
                {
                    UE3JavaApp.Print("pInvitationSender userId: " + pInvitationSender.getUserId());
                    UE3JavaApp.Print("pInvitationSender getNickname: " + pInvitationSender.getNickname());

                    // Without this null check, calling toString on a missing id would throw inside
                    // the callback.
                    if(pInvitationSender.getUserId() != null)
                    {
                        m_szInvitationKakaoGameID =  pInvitationSender.getUserId().toString();
                    }
                    else
                    {
                        UE3JavaApp.Print("pInvitationSender.getUserId() is null");
                    }
                }
                else
                {
                    UE3JavaApp.Print("pInvitationSender Not Exist");
                }
            }

        }, nInvitationEventID);
    }

    /**
     * Uses the first stored event; returns an empty string when no event is stored.
     */
    public String GetInvitationEventURL()
    {
        if(m_listInvitationEvent == null || m_listInvitationEvent.size() == 0)
        {
            return "";
        }
        InvitationEvent pEvent = m_listInvitationEvent.get(0);

        if(pEvent == null)
        {
            return "";
        }

        return pEvent.getInvitationUrl();
    }

    /**
     * Uses the first stored event; returns 0 when no event is stored, which
     * RequestKakaoSendMessage treats as having no event.
     */
    public int GetInvitationEventID()
    {
        if(m_listInvitationEvent == null || m_listInvitationEvent.size() == 0)
        {
            return 0;
        }
        InvitationEvent pEvent = m_listInvitationEvent.get(0);

        if(pEvent == null)
        {
            return 0;
        }

        return pEvent.getId();
    }

    /**
     * Clears the message list and starts paging from Long.MAX_VALUE as the first page key.
     */
    public void loadMessages() {
        m_listPostMessage.clear();
        loadMessages(Long.MAX_VALUE);
    }

    /**
     * Loads up to 10 unread or read messages per page from a fixed mailbox, appends them in page
     * order, and recurses with the returned key until the key is -1.
     */
    private void loadMessages(long nextPageKey) {
        String mailbox = "one_mailbox_test";

        List<NZMessage.NZMessageState> stateList = Arrays.asList(
                NZMessage.NZMessageState.UNREAD,
                NZMessage.NZMessageState.READ
        );

        int count = 10;

        NZMessage.loadMessages(mailbox, stateList, nextPageKey, count, new NZResultCallback<NZMessage.NZMessageResponse>() {
            @Override
            public void onResult(NZResult<NZMessage.NZMessageResponse> result) {
                UE3JavaApp.Print("NZMessage.loadMessages: " + result);
                if (result.isSuccess()) {
                    NZMessage.NZMessageResponse messageResponse = result.getContent();
                    int messageSize = messageResponse.getMessages().size();
                    long newNextPageKey = messageResponse.getNextPageKey();
                    int maxCount = messageResponse.getMaxCount();
                    int totalCount = messageResponse.getTotalCount();
                    UE3JavaApp.Print("NZMessage.NZMessageResponse - messages size: " + messageSize);
                    UE3JavaApp.Print("NZMessage.NZMessageResponse - getNextPageKey: " + newNextPageKey);
                    UE3JavaApp.Print("NZMessage.NZMessageResponse - getMaxCount: " + maxCount);
                    UE3JavaApp.Print("NZMessage.NZMessageResponse - getTotalCount: " + totalCount);

                    List<NZMessage> messages = messageResponse.getMessages();
                    for (NZMessage message : messages) {
                        UE3JavaApp.Print("NZMessage.NZMessageResponse - message: " + message);
                        m_listPostMessage.add(message);
                    }

                    if (newNextPageKey != -1) {
                        loadMessages(newNextPageKey);
                    }
                } else if (result.getCode() == 461) {
                    UE3JavaApp.Print("No Setting Message!");
                }
            }
        });
    }

    /**
     * Starts two independent asynchronous loads after clearing both lists; they fill as replies
     * arrive, so reading them right away can find them empty or partly filled.
     */
    public void OnLoadPromotion() {

        m_listStartPromotion.clear();
        m_listEndPromotion.clear();

        loadPromotions(NZPromotion.NZPromotionType.STARTING);
        loadEndingPromotion();
    }
    /**
     * Appends each promotion of a successful reply to m_listStartPromotion.
     */
    public void loadPromotions(NZPromotion.NZPromotionType promotionType) {
        NZPromotion.loadPromotions(promotionType, new NZResultCallback<List<NZPromotion>>() {
            @Override
            public void onResult(NZResult<List<NZPromotion>> result) {
                UE3JavaApp.Print("NZPromotion.loadPromotions: " + result);
                if (result.isSuccess()) {
                    List<NZPromotion> promotionList = result.getContent();
                    for (NZPromotion promotion : promotionList) {
                        UE3JavaApp.Print("Promotion: " + promotion);
                        m_listStartPromotion.add(promotion);
                    }
                }
            }
        });
    }

    public void loadEndingPromotion() {
        NZPromotion.loadEndingPromotion(new NZResultCallback<NZPromotion>() {
            @Override
            public void onResult(NZResult<NZPromotion> result) {
                UE3JavaApp.Print("NZPromotion.loadEndingPromotion: " + result);
                if (result.isSuccess()) {
                    UE3JavaApp.Print("EndingPromotion: " + result.getContent());

                    NZPromotion pEndPromotion = result.getContent();
                    // A successful reply with no content adds nothing, so GetEndPromotion returns
                    // an empty string.
                    if(pEndPromotion != null)
                    {
                        UE3JavaApp.Print("End Promotion: " + pEndPromotion);
                        m_listEndPromotion.add(pEndPromotion);
                    }
                }
            }
        });
    }

    /**
     * Wraps each promotion's toString in brackets with no separator, so promotions A and B give
     * "[A][B]"; an empty list gives an empty string.
     */
    public String GetPromotionListString(){

        String szPromotion = "";

        if(m_listStartPromotion.size() == 0)
        {
            return szPromotion;
        }

        for(NZPromotion pPromotion: m_listStartPromotion)
        {
            szPromotion += "[";
            szPromotion += pPromotion.toString() + "]";
        }
        return szPromotion;
    }

    public String GetEndPromotion()
    {
        if(m_listEndPromotion.size() == 0)
        {
            return "";
        }

        // Only the first stored ending promotion is returned.
        return m_listEndPromotion.get(0).toString();
    }

    public void OnUseCoupon(String szCouponCode)
    {
        // The result is logged together with the code that was submitted; szCouponCode is captured
        // by the callback and must be effectively final.
        NZCoupon.useCoupon(szCouponCode, new NZResultCallback<Void>() {
            @Override
            public void onResult(NZResult<Void> result) {
                UE3JavaApp.Print("NZCoupon.useCoupon(" + szCouponCode + "): " + result);

                if (result.isSuccess()) {
                    // 쿠폰 사용 성공.
                } else if (result.getCode() == 403) {
                } else if (result.getCode() == 460) {
                } else if (result.getCode() == 461) {
                } else if (result.getCode() == 462) {
                } else if (result.getCode() == 463) {
                } else if (result.getCode() == 464) {
                } else if (result.getCode() == 465) {
                } else if (result.getCode() == 503) {
                }
            }
        });
    }
    public void OnShowCouponPopup()
    {
        NZCoupon.showCouponPopup(m_ApplicationActivity, new NZResultCallback<Void>() {
            @Override
            public void onResult(NZResult<Void> result) {
                UE3JavaApp.Print("NZCoupon.showCouponPopup: " + result);
            }
        });
    }

    /**
     * Opens the page named by the "kakaoCSURL" app option of the current infodesk in an in-app web
     * view.
     */
    public void OnShowCS()
    {
        NZInfodesk pZinnyInfodesk = NZInfodesk.getCurrentInfodesk();

        NZInfodesk.NZInfodeskAppOption pAppOption = pZinnyInfodesk.getAppOption();

        String szCSURL = pAppOption.get("kakaoCSURL");

        UE3JavaApp.Print("kakaoCSURL: " + szCSURL);

        NZUtility.showInAppWebView(m_ApplicationActivity, szCSURL, new NZResultCallback<String>() {
            @Override
            public void onResult(NZResult<String> result) {

            }
        });
    }

    public void OnShowNotice()
    {
        // A deep link returned on success is only logged.
        NZSupport.showNoticeView(m_ApplicationActivity, new NZResultCallback<String>() {
            @Override
            public void onResult(NZResult<String> result) {
                UE3JavaApp.Print("NZSupport.showNoticeView: " + result);
                if (result.isSuccess()) {
                    String deepLinkUrl = result.getContent();
                    UE3JavaApp.Print("NZSupport.showNoticeView(deepLinkUrl): " + deepLinkUrl);
                }
            }
        });
    }

    public void GetAllNZPushStatus()
    {
        // Reads both push options synchronously from NZPush.
        m_flagPush = isEnablePush("player");
        m_flagPushNight = isEnablePush("night");

        UE3JavaApp.Print("m_flagPush: " + m_flagPush);
        UE3JavaApp.Print("m_flagPushNight: " + m_flagPushNight);
    }

    public boolean isEnablePush(String option) {
        return NZPush.isEnablePush(option);
    }

    public void OnSetPush(boolean enabled)
    {
        // The local flag is set immediately, whatever the outcome reported to the enablePush
        // callback.
        enablePush("player", enabled);
        m_flagPush = enabled;
    }

    public void OnSetPushNight(boolean enabled)
    {
        enablePush("night", enabled);
        m_flagPushNight = enabled;
    }

    public void enablePush(String type, boolean enabled) {
        NZPush.enablePush(type, enabled, new NZResultCallback<Void>() {
            @Override
            public void onResult(NZResult<Void> result) {
            }
        });
    }

    /**
     * In-memory store for one kind of friend list: plain friends, deduplicated by UUID, plus
     * recommended friends in a separate list with no deduplication.
     */
    private static class FriendsInfo {
        private String id;

        private int totalCount;

        private final List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();

        private final List<ExtendedFriendInfo> extendedFriendInfoList = new ArrayList<ExtendedFriendInfo>();

        /**
         * Index from UUID to friend, used by merge to skip friends already stored.
         */
        private Map<String, FriendInfo>                 map = new HashMap<String, FriendInfo>();

        public FriendsInfo() {
        }

        public List<FriendInfo> getFriendInfoList() {
            return friendInfoList;
        }

        public List<ExtendedFriendInfo> getExtendedFriendInfoList() {
            return extendedFriendInfoList;
        }

        /**
         * Records the response id and sets the total to the server total plus the recommended
         * entries already stored; for example, a total of 120 with 5 recommended entries gives
         * 125.
         */
        public void merge(FriendsResponse result) {
            this.id = result.getId();
            this.totalCount = result.getTotalCount() + extendedFriendInfoList.size();

            List<FriendInfo> list = result.getFriendInfoList();
            for(int i = 0 ; i < list.size() ; i++)
            {
                FriendInfo pFriendInfo = list.get(i);

                // Null entries and UUIDs already stored are skipped, so the first copy of a friend
                // is kept.
                if(pFriendInfo!= null && GetFriendInfo(pFriendInfo.getUUID()) == null)
                {
                    friendInfoList.add(pFriendInfo);
                    map.put(pFriendInfo.getUUID(), pFriendInfo);
                }
            }
        }

        /**
         * Sets the total to the server total plus the plain entries stored; every non-null entry
         * is appended, even when it repeats an earlier one.
         */
        public void merge(ExtendedFriendsResponse result) {
            this.id = result.getId();
            this.totalCount = result.getTotalCount() + friendInfoList.size();

            List<ExtendedFriendInfo> list = result.getExtendedFriendInfoList();
            for(int i = 0 ; i < list.size() ; i++)
            {
                ExtendedFriendInfo pFriendInfo = list.get(i);
                if(pFriendInfo!= null)
                {
                    extendedFriendInfoList.add(pFriendInfo);
                }
            }
        }

        public String getId() {
            return id;
        }

        public int getTotalCount() {
            return totalCount;
        }
        public int getRecommendedCount() {
            return extendedFriendInfoList.size();
        }
        public int getNotRecommendedCount() {
            return friendInfoList.size();
        }

        /**
         * Counts the stored entries of both lists, unlike getTotalCount, which reflects server
         * totals.
         */
        public int getTotalRealCount() {
            return friendInfoList.size() + extendedFriendInfoList.size();
        }

        /**
         * Empties both lists and the UUID index and resets the id and total, leaving the object as
         * if newly built.
         */
        public void RemoveAll() {
            id = "";
            totalCount = 0;
            friendInfoList.clear();
            extendedFriendInfoList.clear();
            map.clear();
        }

        public FriendInfo GetFriendInfo(String UUID)
        {
            return map.containsKey(UUID) ? map.get(UUID) : null;
        }
    }

    /**
     * Gives no-op handlers for failure, closed session, start and end, so the anonymous subclasses
     * only supply onSuccess and onNotSignedUp; a failure ends a paging chain without any further
     * request.
     */
    private abstract class FriendsResponseCallback extends ApiResponseCallback<FriendsResponse> {
        @Override
        public void onFailure(ErrorResult errorResult) {
        }


        @Override
        public void onSessionClosed(ErrorResult errorResult) {
        }

        @Override public void onDidStart() {}

        @Override public void onDidEnd() {}
    }

    /**
     * Logs every non-success outcome and the start and end of each call, so the anonymous
     * subclasses only implement onSuccess.
     */
    private abstract class InvitationResponseCallback<T> extends ApiResponseCallback<T> {
        @Override
        public void onFailure(ErrorResult errorResult) {
            UE3JavaApp.Print("InvitationResponseCallbackp: " + errorResult);
        }

        @Override
        public void onSessionClosed(ErrorResult errorResult) {
            UE3JavaApp.Print("onSessionClosed: " + errorResult);
        }

        @Override public void onNotSignedUp() {
            UE3JavaApp.Print("InvitationResponseCallback onNotSignedUp");
        }

        @Override public void onDidStart() {
            UE3JavaApp.Print("InvitationResponseCallback onDidStart");
        }

        @Override public void onDidEnd() {
            UE3JavaApp.Print("InvitationResponseCallback onDidEnd");
        }
    }
}
