/*
 * Wraps every SOAP call the app makes as a typed Java method and turns each reply into pojos
 * wrapped in a WebServiceResponse. A public method builds its request through call, or through
 * callFor when the server must know which consumer is acting. The reply then goes to a converter:
 * bool for true/false answers, list or one for SoapObject replies, which use a Mapper to read each
 * element through the s, i, b, d and date readers. The one shared state is the signed-in
 * consumer's profile id. login stores it and callFor reads it, so any callFor method sends a stale
 * or empty id until sign-in or sign-up has succeeded, or until the id is in SharedPreferenceData.
 */
package com.lannolor.services;

import android.content.Context;

import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.newdealpojo.CurrentDealPojo;
import com.lannolor.services.pojo.AddAppointmentBusinessDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.AppointmentMessage;
import com.lannolor.services.pojo.AvailableAppointments;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessExternalInfo;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.pojo.ConsumerCreditCard;
import com.lannolor.services.pojo.ConsumerExperience;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.pojo.ConsumerSocialNetworks;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.pojo.FriendListInfo;
import com.lannolor.services.pojo.Home;
import com.lannolor.services.pojo.NewCreditCard;
import com.lannolor.services.pojo.SelectedEverywareBusinessDetails;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.pojo.State;
import com.lannolor.services.proximity_pojo.ProximityTransmitterAttributes;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.universe_pojo.UniverseCategories;
import com.lannolor.services.utils.Utils;

import org.ksoap2.serialization.SoapObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's one door to its web service: each method sends one SOAP method with its request
 * properties and turns the reply into the pojos. Every method returns a WebServiceResponse, its
 * no-argument (failed) form when the call did not go through.
 */
public class WebServiceGateway extends WebServiceGatewayHelper {

    /**
     * Created lazily by getInstance and then shared, so the cached profile and user ids below are
     * seen by every caller in the process.
     */
    private static WebServiceGateway webServiceGateway;
    /**
     * Starts empty; login or setConsumerProfileID fills it. While it stays null or empty,
     * consumerID reads the id saved in SharedPreferenceData instead, which is how a fresh instance
     * still acts for a consumer who signed in before.
     */
    private String consumerProfileID = "";
    /**
     * Set together with the profile id by login and by setUserID; login also saves the same value
     * to SharedPreferenceData.
     */
    private String userID = "";

    private WebServiceGateway() {
    }

    /**
     * synchronized, so two threads calling this at once cannot each build their own instance and
     * end up with different cached ids.
     */
    public static synchronized WebServiceGateway getInstance() {
        if (webServiceGateway == null) webServiceGateway = new WebServiceGateway();
        return webServiceGateway;
    }

    /**
     * Passing null or an empty string does not clear the consumer: consumerID then falls back to
     * the id kept in SharedPreferenceData.
     */
    public void setConsumerProfileID(String consumerProfileID) {
        this.consumerProfileID = consumerProfileID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The in-memory id wins whenever it is non-empty. For example, with the field at "" and
     * preferences holding "42", every callFor request sends "42".
     */
    private String consumerID(Context con) {
        return consumerProfileID == null || consumerProfileID.isEmpty()
                ? SharedPreferenceData.getInstance(con).getConsumerProfileID() : consumerProfileID;
    }

    /** Sends a method with its (tag, value) pairs; null when the call failed. */
    private Object call(Context con, Tag.Methods method, Object... pairs) {
        // Builds a new request for every call, so no properties carry over from one call to the
        // next.
        CreateSoapRequest request = new CreateSoapRequest(con, method);
        // The pairs alternate tag, value, tag, value. An odd count throws
        // ArrayIndexOutOfBoundsException on pairs[i + 1], and a tag that is not a Tag.Request
        // throws ClassCastException. A null value is sent as an empty string. Ints, booleans,
        // doubles and nested SoapObjects go in as they are.
        for (int i = 0; i < pairs.length; i += 2)
            request.addProperty((Tag.Request) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        return request.hitServer(true);
    }

    /** The same, for a method that acts for the signed-in consumer. */
    private Object callFor(Context con, Tag.Methods method, Object... pairs) {
        // Two extra slots put the consumer id first. For example, pairs {DealID, 7} become
        // {ConsumerProfileID, id, DealID, 7}, and call then adds the properties in that order.
        Object[] all = new Object[pairs.length + 2];
        all[0] = Tag.Request.ConsumerProfileID;
        // The id is looked up again on each call, so a sign-in that changes it affects every
        // request made after it.
        all[1] = consumerID(con);
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return call(con, method, all);
    }

    /**
     * A null result, meaning the call failed, yields the failed form. Any other result is read as
     * text through parseBoolean, so the caller can tell "the server said false" apart from "there
     * was no answer".
     */
    private WebServiceResponse bool(Object result) {
        return result == null ? new WebServiceResponse() : new WebServiceResponse(parseBoolean(result.toString()));
    }

    /**
     * Turns one reply element into one pojo. Each reply shape has a single mapper, and the list
     * methods that share that shape reuse it.
     */
    private interface Mapper {
        Object map(SoapObject item);
    }

    /** Each child element of the result becomes one list item. */
    private WebServiceResponse list(Object result, Mapper mapper) {
        // Handles null and any non-SoapObject reply, such as a bare primitive, as a failure. A
        // SoapObject with no children still succeeds, with an empty list.
        if (!(result instanceof SoapObject)) return new WebServiceResponse();
        SoapObject items = (SoapObject) result;
        ArrayList list = new ArrayList();
        // Children are read in the order the server sent them. A child that is not itself a
        // SoapObject, such as a plain text value beside the records, is skipped, so the list can
        // be shorter than getPropertyCount.
        for (int i = 0; i < items.getPropertyCount(); i++)
            if (items.getProperty(i) instanceof SoapObject) list.add(mapper.map((SoapObject) items.getProperty(i)));
        return new WebServiceResponse(list);
    }

    /**
     * Every field reader below goes through this one method, so a tag missing from an element is
     * handled the same way wherever it is read.
     */
    private static String s(SoapObject so, Tag.Response tag) {
        return getStringValue(so, tag);
    }

    private int i(SoapObject so, Tag.Response tag) {
        return parseInteger(s(so, tag));
    }

    private boolean b(SoapObject so, Tag.Response tag) {
        return parseBoolean(s(so, tag));
    }

    /**
     * An empty value counts as 0, so a business sent without coordinates gets latitude and
     * longitude 0.0 instead of a parse error.
     */
    private double d(SoapObject so, Tag.Response tag) {
        String val = s(so, tag);
        return val.isEmpty() ? 0 : Double.parseDouble(val);
    }

    /**
     * Reads the server's "yyyy-MM-dd'T'HH:mm:ss" form in Locale.US, without a time zone or
     * fraction. A missing or empty value, or any text that does not parse, gives null, so a date
     * field on a pojo may be null.
     */
    private static Date date(SoapObject so, Tag.Response tag) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(s(so, tag));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The reverse of date. A null date is sent as an empty string, so an unset birth date does not
     * throw.
     */
    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /* ---------- sign-in, sign-up and profile ---------- */

    /** Stores who signed in; SUCCESS_RESPONSE, the server's reason, or UN_HANDLE_EXCEPTION. */
    private String login(Context con, Object result) {
        // A reply that is missing or not a SoapObject is treated as an unexpected failure. Only a
        // reply with a non-zero profile id counts as a successful sign-in.
        if (!(result instanceof SoapObject)) return UN_HANDLE_EXCEPTION;
        SoapObject so = (SoapObject) result;
        // A zero profile id marks a refusal. The server's ErrorCodeDescription is returned as it
        // is, so the caller can show it, and nothing is stored.
        if (i(so, Tag.Response.ConsumerProfileID) == 0) return s(so, Tag.Response.ErrorCodeDescription);
        SharedPreferenceData pref = SharedPreferenceData.getInstance(con);
        // The id is stored as the text the server sent, not the parsed int. The fields are set
        // before the preferences, so callFor calls made right after this return use the new
        // consumer without reading preferences again.
        consumerProfileID = s(so, Tag.Response.ConsumerProfileID);
        userID = s(so, Tag.Response.UserID);
        pref.setConsumerProfileID(consumerProfileID);
        pref.setUserID(userID);
        pref.setConsumerName(s(so, Tag.Response.ConsumerName));
        // Remembers whether the server asked for a password change; updatePassword clears this
        // flag once a new password is accepted.
        pref.setForgotPassword(b(so, Tag.Response.ForgotPassword));
        return SUCCESS_RESPONSE;
    }

    /**
     * Built by hand instead of through call, so every getter value goes in as it is. A null field
     * is not turned into an empty string here, while call would do that.
     */
    public String signUp(Context con, SignUpCredentials c) {
        CreateSoapRequest request = new CreateSoapRequest(con, Tag.Methods.SignUpUser);
        request.addProperty(Tag.Request.SignUpMethod, c.getMethod());
        request.addProperty(Tag.Request.EmailAddress, c.getEmail());
        request.addProperty(Tag.Request.CellPhoneNumber, c.getPhoneNumber());
        request.addProperty(Tag.Request.Password, c.getPassword());
        request.addProperty(Tag.Request.FirstName, c.getFirstName());
        request.addProperty(Tag.Request.LastName, c.getLastName());
        request.addProperty(Tag.Request.ZipCode, c.getZip_code());
        // Gender may be unset. Its toString form is sent, or an empty string when it is null.
        request.addProperty(Tag.Request.Gender, c.getGender() == null ? "" : c.getGender().toString());
        request.addProperty(Tag.Request.AvatarImage, c.getImage_base64());
        request.addProperty(Tag.Request.GoogleID, c.getGoogleID());
        request.addProperty(Tag.Request.GoogleToken, c.getGoogleToken());
        request.addProperty(Tag.Request.FacebookID, c.getFacebookID());
        request.addProperty(Tag.Request.FacebookToken, c.getFacebookToken());
        // The friend list travels as a nested FriendsArray element, built by friends below.
        request.addProperty(Tag.Request.FriendsArray, friends(c));
        // A successful sign-up also signs the consumer in: login stores the new ids exactly as
        // signIn does.
        return login(con, request.hitServer(true));
    }

    /**
     * Builds FriendsArray with one Friend child per FriendListInfo, each holding the friend's
     * social id, name and gender, in list order. An empty friend list gives an empty FriendsArray
     * element.
     */
    private static SoapObject friends(SignUpCredentials c) {
        SoapObject friends = new SoapObject("", Tag.Request.FriendsArray.toString());
        for (FriendListInfo f : c.getFriendList())
            friends.addProperty(Tag.Request.Friend.toString(), new SoapObject("", Tag.Request.Friend.toString())
                    .addProperty(Tag.Request.FriendSocialID.toString(), f.getFriendUserId())
                    .addProperty(Tag.Request.FriendName.toString(), f.getFriendName())
                    .addProperty(Tag.Request.FriendGender.toString(), f.getGender()));
        return friends;
    }

    /**
     * The result of the call goes through login, so the return value is SUCCESS_RESPONSE, the
     * server's own message, or UN_HANDLE_EXCEPTION. Fields that do not apply to the chosen method
     * are sent as empty strings by call.
     */
    public String signIn(Context con, SignUpCredentials c) {
        return login(con, call(con, Tag.Methods.SignInUser, Tag.Request.SignInMethod, c.getMethod(),
                Tag.Request.CellPhoneNumber, c.getPhoneNumber(), Tag.Request.Password, c.getPassword(),
                Tag.Request.EmailAddress, c.getEmail(), Tag.Request.GoogleToken, c.getGoogleToken(),
                Tag.Request.FacebookID, c.getFacebookID(), Tag.Request.FacebookToken, c.getFacebookToken()));
    }

    /**
     * Links a Google or Facebook account to the signed-in consumer and sends its friends in the
     * same FriendsArray shape that signUp uses.
     */
    public WebServiceResponse addSocialNetwork(Context con, SignUpCredentials c) {
        return bool(callFor(con, Tag.Methods.AddSocialNetwork, Tag.Request.SignUpMethod, c.getMethod(),
                Tag.Request.GoogleID, c.getGoogleID(), Tag.Request.GoogleToken, c.getGoogleToken(),
                Tag.Request.FacebookID, c.getFacebookID(), Tag.Request.FacebookToken, c.getFacebookToken(),
                Tag.Request.FriendsArray, friends(c)));
    }

    /** PASS, FAIL CONSUMER or FAIL COMPLETE. */
    public WebServiceResponse forgotPassword(Context con, String phoneNumber, String email) {
        // Sent without a consumer id, since nobody is signed in yet; the server finds the account
        // from the phone number or email.
        Object result = call(con, Tag.Methods.ForgotPassword, Tag.Request.MobilePhone, phoneNumber, Tag.Request.Email, email);
        // The reply text is passed back unparsed, so callers compare it with the expected strings
        // themselves.
        return result == null ? new WebServiceResponse() : new WebServiceResponse(result.toString());
    }

    public WebServiceResponse updatePassword(Context con, String password) {
        // Sends only the new password, for the consumer given by consumerID.
        WebServiceResponse response = bool(callFor(con, Tag.Methods.UpdatePassword, Tag.Request.NewPassword, password));
        // Only a true answer clears the forgot-password flag. A false answer or a failure leaves
        // it set, so the prompt to change the password stays.
        if (response.getBooleanVal()) SharedPreferenceData.getInstance(con).setForgotPassword(false);
        return response;
    }

    /**
     * Also used by the contact mapper, so a contact gets the same fields as the signed-in
     * consumer's own profile. Fields missing from an element get whatever s, i, b and date give
     * for a missing tag.
     */
    private ConsumerProfile consumer(SoapObject so) {
        ConsumerProfile p = new ConsumerProfile();
        p.setConsumerProfileID(i(so, Tag.Response.ConsumerProfileID));
        p.setFirstName(s(so, Tag.Response.FirstName));
        p.setMiddleName(s(so, Tag.Response.MiddleName));
        p.setLastName(s(so, Tag.Response.LastName));
        p.setEmail(s(so, Tag.Response.Email));
        p.setMobilePhone(s(so, Tag.Response.MobilePhone));
        p.setAddress1(s(so, Tag.Response.Address1));
        p.setAddress2(s(so, Tag.Response.Address2));
        p.setCity(s(so, Tag.Response.City));
        p.setStateID(i(so, Tag.Response.StateID));
        p.setZipCode(s(so, Tag.Response.ZipCode));
        p.setGender(s(so, Tag.Response.Gender));
        // Null when the birth date is missing or does not parse; see date.
        p.setBirthDate(date(so, Tag.Response.Birthdate));
        p.setAvatarImage(s(so, Tag.Response.AvatarImage));
        p.setDealRange(s(so, Tag.Response.DealRange));
        p.setAllowPushNotifications(b(so, Tag.Response.AllowPushNotifications));
        p.setAllowBusinessesSeeProfile(b(so, Tag.Response.AllowBusinessesSeeProfile));
        p.setAllowEverywareSendEmail(b(so, Tag.Response.AllowEverywareSendEmail));
        p.setAllowBusinessesSendEmail(b(so, Tag.Response.AllowBusinessesSendEmail));
        p.setAllowBusinessesSendSMS(b(so, Tag.Response.AllowBusinessesSendSMS));
        return p;
    }

    /**
     * Gives back a single profile, not a list, or the failed form when the reply is not a
     * SoapObject.
     */
    public WebServiceResponse getConsumerProfile(Context con) {
        Object result = callFor(con, Tag.Methods.GetConsumerDetails);
        return result instanceof SoapObject ? new WebServiceResponse(consumer((SoapObject) result)) : new WebServiceResponse();
    }

    /**
     * The birth date goes out in the same pattern that date reads, so a profile loaded and then
     * saved keeps its date unchanged. A null date is sent as an empty string.
     */
    public WebServiceResponse updateConsumerProfile(Context con, ConsumerProfile p) {
        return bool(callFor(con, Tag.Methods.UpdateConsumerProfile, Tag.Request.FirstName, p.getFirstName(),
                Tag.Request.LastName, p.getLastName(), Tag.Request.CellPhone, p.getMobilePhone(),
                Tag.Request.Email, p.getEmail(), Tag.Request.Address1, p.getAddress1(),
                Tag.Request.Address2, p.getAddress2(), Tag.Request.City, p.getCity(),
                Tag.Request.StateID, p.getStateID(), Tag.Request.Zip, p.getZipCode(),
                Tag.Request.Gender, p.getGender(), Tag.Request.DOB, format(p.getBirthDate(), "yyyy-MM-dd'T'HH:mm:ss")));
    }

    /**
     * Sends the five permission flags as booleans and the deal range as it is, all in one call;
     * the server answers true or false.
     */
    public WebServiceResponse updateConsumerSettings(Context con, ConsumerProfile p) {
        return bool(callFor(con, Tag.Methods.UpdateConsumerSettings,
                Tag.Request.AllowPushNotifications, p.isAllowPushNotifications(),
                Tag.Request.AllowBusinessesSeeProfile, p.isAllowBusinessesSeeProfile(),
                Tag.Request.AllowEverywareSendEmail, p.isAllowEverywareSendEmail(),
                Tag.Request.AllowBusinessesSendEmail, p.isAllowBusinessesSendEmail(),
                Tag.Request.AllowBusinessesSendSMS, p.isAllowBusinessesSendSMS(),
                Tag.Request.DealRange, p.getDealRange()));
    }

    /**
     * The image data travels as a request property named data, next to its file name.
     */
    public WebServiceResponse updateConsumerAvatar(Context con, String fileName, String avatarImage) {
        return bool(callFor(con, Tag.Methods.UpdateConsumerAvatar, Tag.Request.filename, fileName, Tag.Request.data, avatarImage));
    }

    /**
     * The two flags say which networks are linked; a missing value reads as whatever parseBoolean
     * gives for an empty string.
     */
    public WebServiceResponse getConsumerSocialNetworks(Context con) {
        Object result = callFor(con, Tag.Methods.GetConsumerSocialNetworks);
        if (!(result instanceof SoapObject)) return new WebServiceResponse();
        ConsumerSocialNetworks networks = new ConsumerSocialNetworks();
        networks.setFacebook(b((SoapObject) result, Tag.Response.IsFacebook));
        networks.setGoogle(b((SoapObject) result, Tag.Response.IsGoogle));
        return new WebServiceResponse(networks);
    }

    /** Sent on a thread of its own, as callers may be on the main thread. */
    public void addDevicePushNotificationToken(final Context con, final String token) {
        // Fire and forget: the result is thrown away, there is no retry, and the caller is never
        // told whether the token was stored.
        new Thread(new Runnable() {
            public void run() {
                // Device type is always sent as the fixed text "Android".
                callFor(con, Tag.Methods.AddDevicePushNotificationToken, Tag.Request.DeviceType, "Android",
                        Tag.Request.PushNotificationToken, token);
            }
        }).start();
    }

    /**
     * Uses call, not callFor: the state list does not depend on the consumer, so it can load
     * before sign-in.
     */
    public WebServiceResponse getAllStatesInfo(Context con) {
        return list(call(con, Tag.Methods.GetStates), new Mapper() {
            public Object map(SoapObject so) {
                State state = new State();
                state.setStateId(i(so, Tag.Response.StateID));
                state.setStateName(s(so, Tag.Response.StateName));
                return state;
            }
        });
    }

    /**
     * Sent without a consumer id; the terms come back as one string, unparsed.
     */
    public WebServiceResponse getGetTermsAndConditionsResponse(Context con) {
        Object result = call(con, Tag.Methods.GetTermsAndConditions);
        return result == null ? new WebServiceResponse() : new WebServiceResponse(result.toString());
    }

    /**
     * Each child becomes a Home. The list keeps the server's order; DisplayOrder is stored for the
     * caller, not used to sort here.
     */
    public WebServiceResponse getHomeScreenSettings(Context con) {
        return list(callFor(con, Tag.Methods.GetHomeScreenSettings), new Mapper() {
            public Object map(SoapObject so) {
                Home home = new Home();
                home.setHomeScreenCategoryID(i(so, Tag.Response.HomeScreenCategoryID));
                home.setCategoryName(s(so, Tag.Response.CategoryName));
                home.setGoogleCategoryName(s(so, Tag.Response.GoogleCategoryName));
                home.setSearchText(s(so, Tag.Response.SearchText));
                home.setImageName(s(so, Tag.Response.ImageName));
                home.setDisplayOrder(i(so, Tag.Response.DisplayOrder));
                return home;
            }
        });
    }

    /* ---------- credit cards ---------- */

    public WebServiceResponse getConsumerCreditCards(Context con) {
        // Only the masked number and the token are read back. Expiry month and year arrive as
        // separate ints, and the date added may be null.
        return list(callFor(con, Tag.Methods.GetConsumerCreditCards), new Mapper() {
            public Object map(SoapObject so) {
                ConsumerCreditCard card = new ConsumerCreditCard();
                card.setConsumerPaymentTypeID(i(so, Tag.Response.ConsumerPaymentTypeID));
                card.setConsumerProfileID(i(so, Tag.Response.ConsumerProfileID));
                card.setCardType(s(so, Tag.Response.CardType));
                card.setEVOSnapToken(s(so, Tag.Response.EVOSnapToken));
                card.setCCMaskedNumber(s(so, Tag.Response.CCMaskedNumber));
                card.setCCExpMonth(i(so, Tag.Response.CCExpMonth));
                card.setCCExpYear(i(so, Tag.Response.CCExpYear));
                card.setCardHolderName(s(so, Tag.Response.CardHolderName));
                card.setDateAdded(date(so, Tag.Response.DateAdded));
                card.setSetAsDefault(b(so, Tag.Response.SetAsDefault));
                return card;
            }
        });
    }

    /**
     * The full card number and CVV go out in the request; nothing from the card is kept by this
     * class.
     */
    public WebServiceResponse saveCreditCard(Context con, NewCreditCard card) {
        return bool(callFor(con, Tag.Methods.SaveCreditCard, Tag.Request.CardType, card.getCardType(),
                Tag.Request.CCNumber, card.getCardNumber(), Tag.Request.ExpirationDate, card.getExpirationDate(),
                Tag.Request.CardHolderName, card.getCardHolderName(), Tag.Request.CVV, card.getCvv(),
                Tag.Request.Zip, card.getZip()));
    }

    /**
     * Marks one stored card as the default, picked by the ConsumerPaymentTypeID that
     * getConsumerCreditCards returned.
     */
    public WebServiceResponse updateDefaultCreditCard(Context con, int consumerPaymentTypeID) {
        return bool(callFor(con, Tag.Methods.UpdateDefaultCreditCard, Tag.Request.ConsumerPaymentTypeID, consumerPaymentTypeID));
    }

    /* ---------- deals ---------- */

    private final Mapper deal = new Mapper() {
        // Shared by the deal list methods and by getDailyDealDetails and getDailyDealCoupon, so
        // every deal call fills DailyDeals the same way.
        public Object map(SoapObject so) {
            // business returns the same object it was given, so this cast always holds, and the
            // business fields are filled before the deal fields.
            DailyDeals deal = (DailyDeals) business(so, new DailyDeals());
            deal.setDealID(i(so, Tag.Response.DealID));
            deal.setDealSubject(s(so, Tag.Response.DealSubject));
            deal.setDealDetails(s(so, Tag.Response.DealDetails));
            deal.setDealStartDate(date(so, Tag.Response.DealStartDate));
            deal.setDealEndDate(date(so, Tag.Response.DealEndDate));
            deal.setDealType(s(so, Tag.Response.DealType));
            // Runs after business has picked Name or BusinessName, so for a deal BusinessName
            // always wins. City is set again the same way.
            deal.setBusinessName(s(so, Tag.Response.BusinessName));
            deal.setDealImage(s(so, Tag.Response.DealImage));
            deal.setDealTerms(s(so, Tag.Response.DealTerms));
            deal.setDealHighlights(s(so, Tag.Response.DealHighlights));
            deal.setDealAdditionalTerms(s(so, Tag.Response.DealAdditionalTerms));
            deal.setUrl(s(so, Tag.Response.URL));
            deal.setOriginalPrice(s(so, Tag.Response.OriginalPrice));
            deal.setSalePrice(s(so, Tag.Response.SalePrice));
            deal.setSavingsPercentage(s(so, Tag.Response.SavingsPercentage));
            deal.setSavingsAmount(s(so, Tag.Response.SavingsAmount));
            deal.setShowPaymentView(b(so, Tag.Response.ShowPaymentView));
            deal.setShowPricing(b(so, Tag.Response.ShowPricing));
            deal.setDuration(s(so, Tag.Response.Duration));
            deal.setCity(s(so, Tag.Response.City));
            deal.setState(s(so, Tag.Response.State));
            deal.setStateCode(s(so, Tag.Response.StateCode));
            deal.setCouponID(i(so, Tag.Response.CouponID));
            deal.setCouponGUID(s(so, Tag.Response.CouponGUID));
            deal.setCouponImageSrc(s(so, Tag.Response.CouponImageSrc));
            deal.setCouponCode(s(so, Tag.Response.CouponCode));
            deal.setCouponImage(s(so, Tag.Response.CouponImage));
            deal.setCurrentCheckInCount(i(so, Tag.Response.CurrentCheckInCount));
            deal.setTotalCheckInCount(i(so, Tag.Response.TotalCheckInCount));
            deal.setConsumerRedeemable(b(so, Tag.Response.IsConsumerRedeemable));
            deal.setShowCheckIns(b(so, Tag.Response.ShowCheckIns));
            return deal;
        }
    };

    /**
     * For replies that hold one record. The mapper's result must be a Parcelable, or this cast
     * throws ClassCastException; deal, everyware and the business detail mapper return pojos that
     * are.
     */
    private WebServiceResponse one(Object result, Mapper mapper) {
        return result instanceof SoapObject ? new WebServiceResponse((android.os.Parcelable) mapper.map((SoapObject) result))
                : new WebServiceResponse();
    }

    /**
     * Deals come from the category picked on screen, for the signed-in consumer.
     */
    public WebServiceResponse getDailyDeals(Context con, int dealCategoryID) {
        return list(callFor(con, Tag.Methods.GetDailyDeals, Tag.Request.DealCategoryID, dealCategoryID), deal);
    }

    public WebServiceResponse getDailyDealBySalesSiteID(Context con, int salesSiteID) {
        return list(callFor(con, Tag.Methods.GetDailyDealBySalesSiteID, Tag.Request.SalesSiteID, salesSiteID), deal);
    }

    /**
     * Differs from getDailyDealBySalesSiteID only in the server method, which is the _AllDeals
     * form; both map with deal.
     */
    public WebServiceResponse getDailyDealBySalesSiteId(Context con, int salesSiteID) {
        return list(callFor(con, Tag.Methods.GetDailyDealBySalesSiteID_AllDeals, Tag.Request.SalesSiteID, salesSiteID), deal);
    }

    /**
     * The deals this consumer already holds, mapped like any other deal.
     */
    public WebServiceResponse getMyDeals(Context con) {
        return list(callFor(con, Tag.Methods.GetMyDeals), deal);
    }

    public WebServiceResponse getDailyDealDetails(Context con, int dealID) {
        // One deal instead of a list, so it goes through one, not list.
        return one(callFor(con, Tag.Methods.GetDailyDealDetails, Tag.Request.DealID, dealID), deal);
    }

    public WebServiceResponse getDailyDealCoupon(Context con, int dealID) {
        // Same request shape and mapper as getDailyDealDetails; only the server method differs,
        // and the coupon fields are filled by the shared deal mapper.
        return one(callFor(con, Tag.Methods.GetDailyDealCoupon, Tag.Request.DealID, dealID), deal);
    }

    /**
     * Only the deal id and the claimed-date text go out; the date string is sent exactly as the
     * caller formatted it.
     */
    public WebServiceResponse purchaseDailyDeal(Context con, DailyDeals deals, String dealClaimedDate) {
        return bool(callFor(con, Tag.Methods.PurchaseDailyDeal, Tag.Request.DealID, deals.getDealID(),
                Tag.Request.DealClaimedDate, dealClaimedDate));
    }

    /**
     * Each category carries its id, name and deal count; the id is what getDailyDeals takes.
     */
    public WebServiceResponse getDealCategories(Context con) {
        return list(callFor(con, Tag.Methods.GetDealCategories), new Mapper() {
            public Object map(SoapObject so) {
                CurrentDealPojo category = new CurrentDealPojo();
                category.setDealCategoryID(i(so, Tag.Response.DealCategoryID));
                category.setDealCategory(s(so, Tag.Response.DealCategory));
                category.setDealCount(i(so, Tag.Response.DealCount));
                return category;
            }
        });
    }

    /* ---------- businesses ---------- */

    private BusinessDetails business(SoapObject so, BusinessDetails bd) {
        // Fills the BusinessDetails part of any subclass passed in and returns that same object,
        // so callers can cast the result back to the type they created.
        bd.setBusinessSalesSiteID(i(so, Tag.Response.SalesSiteID));
        bd.setBusinessID(i(so, Tag.Response.BusinessID));
        // Replies use either Name or BusinessName. If Name is empty, for example Name "" and
        // BusinessName "Cafe", the result is "Cafe"; otherwise Name wins. Address1 and Address
        // follow the same rule.
        bd.setBusinessName(s(so, Tag.Response.Name).isEmpty() ? s(so, Tag.Response.BusinessName) : s(so, Tag.Response.Name));
        bd.setBusinessAddress(s(so, Tag.Response.Address1).isEmpty() ? s(so, Tag.Response.Address) : s(so, Tag.Response.Address1));
        bd.setBusinessCity(s(so, Tag.Response.City));
        bd.setBusinessState(s(so, Tag.Response.StateCode));
        bd.setBusinessZipCode(s(so, Tag.Response.ZipCode));
        bd.setBusinessPhoneNumber(s(so, Tag.Response.PhoneMain));
        bd.setBusinessWebsite(s(so, Tag.Response.URL));
        bd.setBusinessLocationLatitude(d(so, Tag.Response.Latitude));
        bd.setBusinessLocationLongitude(d(so, Tag.Response.Longitude));
        bd.setBusinessGoogleID(s(so, Tag.Response.GoogleID));
        bd.setBusinessGoogleReference(s(so, Tag.Response.GoogleReference));
        bd.setBusinessLogo(s(so, Tag.Response.AppIcon));
        bd.setClaimed(b(so, Tag.Response.Claimed));
        bd.setBusinessInConsumerNetwork(b(so, Tag.Response.IsBusinessInConsumerNetwork));
        bd.setCheckInCount(i(so, Tag.Response.CheckInCount));
        bd.setFriendsThatGoHereCount(i(so, Tag.Response.FriendsThatGoHereCount));
        bd.setDealCount(i(so, Tag.Response.DealCount));
        bd.setMaxCheckIn(date(so, Tag.Response.MaxCheckIn));
        bd.setMoreInformation(s(so, Tag.Response.MoreInformation));
        bd.setUniverseCategoryID(s(so, Tag.Response.UniverseCategoryID));
        bd.setPlaceAPIID(s(so, Tag.Response.PlaceAPIID));
        // A positive sales site id marks the business as already known to the service. Id 0,
        // meaning missing or unknown, leaves it unmarked.
        if (bd.getBusinessSalesSiteID() > 0) bd.setBusinessAsEveryware();
        return bd;
    }

    /**
     * Shared by the network, universe category, place, beacon and geo-targeting lookups, so they
     * all give EverywareBusinessDetails filled the same way.
     */
    private final Mapper everyware = new Mapper() {
        public Object map(SoapObject so) {
            EverywareBusinessDetails bd = (EverywareBusinessDetails) business(so, new EverywareBusinessDetails());
            bd.setCity(s(so, Tag.Response.City));
            bd.setStateCode(s(so, Tag.Response.StateCode));
            bd.setDateAdded(date(so, Tag.Response.DateAdded));
            bd.setAllowCustToBook(b(so, Tag.Response.AllowCustToBook));
            return bd;
        }
    };

    /** Always carries an EverywareBusinessDetails; its sales site id is 0 when the business is unknown. */
    public WebServiceResponse getBusinessDetailsByGoogleID(Context con, String googleID) {
        // A failed call gives an empty EverywareBusinessDetails instead of the failed form, so
        // callers check the sales site id, which is 0 in that case, rather than the response.
        Object result = callFor(con, Tag.Methods.GetBusinessDetailsByGoogleID, Tag.Request.GoogleID, googleID);
        return new WebServiceResponse((EverywareBusinessDetails) (result instanceof SoapObject
                ? everyware.map((SoapObject) result) : new EverywareBusinessDetails()));
    }

    private Object insertBusiness(Context con, Tag.Methods method, BusinessDetails bd) {
        // Only the first business type is sent. A null or empty type list sends an empty string.
        String types = bd.getBusinessTypes() == null || bd.getBusinessTypes().isEmpty() ? "" : bd.getBusinessTypes().get(0);
        // Shared by both insert methods, which differ only in the server method and in how the
        // reply is read.
        return callFor(con, method, Tag.Request.BusinessName, bd.getBusinessName(),
                Tag.Request.Address1, bd.getBusinessAddress(), Tag.Request.City, bd.getBusinessCity(),
                Tag.Request.State, bd.getBusinessState(), Tag.Request.ZipCode, bd.getBusinessZipCode(),
                Tag.Request.PhoneNumber, bd.getBusinessPhoneNumber(), Tag.Request.Website, bd.getBusinessWebsite(),
                Tag.Request.Latitude, bd.getBusinessLocationLatitude(), Tag.Request.Longitude, bd.getBusinessLocationLongitude(),
                Tag.Request.GoogleID, bd.getBusinessGoogleID(), Tag.Request.GoogleRef, bd.getBusinessGoogleReference(),
                Tag.Request.GoogleBusinessType, types, Tag.Request.UniverseCategoryID, bd.getUniverseCategoryID());
    }

    public WebServiceResponse insertBusinessFromConsumer(Context con, BusinessDetails bd) {
        return bool(insertBusiness(con, Tag.Methods.InsertBusinessFromConsumer, bd));
    }

    /** The new sales site id, with true when the business got one. */
    public WebServiceResponse insertBusinessFromConsumerWithSalesSiteID(Context con, BusinessDetails bd) {
        // A null result is the only case that gives the failed form; any other reply is parsed as
        // an integer.
        Object result = insertBusiness(con, Tag.Methods.InsertBusinessFromConsumerWithSalesSiteID, bd);
        if (result == null) return new WebServiceResponse();
        int salesSiteID = parseInteger(result.toString());
        // For example, a reply of "153" gives (true, 153), while "0" gives (false, 0), so the
        // caller gets the id and whether it is valid together.
        return new WebServiceResponse(salesSiteID > 0, salesSiteID);
    }

    /**
     * The sales site id travels as text here, unlike the int ids used in the lookup methods.
     */
    public WebServiceResponse insertBusinessIntoConsumerNetwork(Context con, String salesSiteID) {
        return bool(callFor(con, Tag.Methods.InsertBusinessIntoConsumerNetwork, Tag.Request.SalesSiteID, salesSiteID));
    }

    /**
     * Undoes insertBusinessIntoConsumerNetwork for the same sales site id.
     */
    public WebServiceResponse deleteBusinessFromConsumer(Context con, String salesSiteID) {
        return bool(callFor(con, Tag.Methods.DeleteBusinessFromConsumerNetwork, Tag.Request.SalesSiteID, salesSiteID));
    }

    public WebServiceResponse getBusinessesInConsumerNetwork(Context con) {
        return list(callFor(con, Tag.Methods.GetBusinessesInConsumerNetwork), everyware);
    }

    /**
     * The mapper calls business first and then adds the detail-only fields. GoogleID is set on
     * this subclass as well as by business.
     */
    public WebServiceResponse getSelectBusinessDetails(Context con, int salesSiteID) {
        return one(callFor(con, Tag.Methods.SelectBusinessDetails, Tag.Request.SalesSiteID, salesSiteID), new Mapper() {
            public Object map(SoapObject so) {
                SelectedEverywareBusinessDetails bd = (SelectedEverywareBusinessDetails) business(so, new SelectedEverywareBusinessDetails());
                bd.setProfileText(s(so, Tag.Response.ProfileText));
                bd.setOverrideLogo(s(so, Tag.Response.OverrideLogo));
                bd.setAllowCustomerToBook(b(so, Tag.Response.AllowCustToBook));
                bd.setGoogleID(s(so, Tag.Response.GoogleID));
                return bd;
            }
        });
    }

    /**
     * Shared by external links and free-form nodes, which come back in the same element shape.
     * SortOrder is read but not used for sorting here.
     */
    private final Mapper externalInfo = new Mapper() {
        public Object map(SoapObject so) {
            BusinessExternalInfo info = new BusinessExternalInfo();
            info.setExternalLinkDescription(s(so, Tag.Response.ExternalLinkDescription));
            info.setExternalUrl(s(so, Tag.Response.URL));
            info.setNodeIcon(s(so, Tag.Response.NodeIcon));
            info.setSortOrder(i(so, Tag.Response.SortOrder));
            return info;
        }
    };

    /**
     * Sent without a consumer id, since the links belong to the business, not the viewer.
     */
    public WebServiceResponse getExternalLinkForBusiness(Context con, int salesSiteID) {
        return list(call(con, Tag.Methods.GetExternalLinksForBusiness, Tag.Request.SalesSiteID, salesSiteID), externalInfo);
    }

    /**
     * Same shape and mapper as getExternalLinkForBusiness; only the server method differs.
     */
    public WebServiceResponse getFreeFormNodesForBusiness(Context con, int salesSiteID) {
        return list(call(con, Tag.Methods.GetFreeFormNodesForBusiness, Tag.Request.SalesSiteID, salesSiteID), externalInfo);
    }

    public WebServiceResponse getBusinessReview(Context con, int salesSiteID) {
        // Sent without a consumer id. Each review is put into a GoogleReviews object, so the app's
        // own reviews and Google's can be shown by the same code.
        return list(call(con, Tag.Methods.GetReviewsForBusiness, Tag.Request.SalesSiteID, salesSiteID), new Mapper() {
            public Object map(SoapObject so) {
                GoogleReviews review = new GoogleReviews();
                review.setAuthor_name(s(so, Tag.Response.Reviewer));
                // The server sends "yyyy-MM-ddTHH:mm:ss"; a review reads "MMMM dd, yyyy", as Google's do.
                String[] date = s(so, Tag.Response.ReviewDate).split("T");
                // Splitting on "T" gives date and time. A value without "T", or an empty one,
                // gives a single part, so the time passed on is an empty string.
                review.setDate(Utils.getReviewDateFormat(date[0], date.length > 1 ? date[1] : ""));
                review.setRating(i(so, Tag.Response.StarCount));
                review.setText(s(so, Tag.Response.Comments));
                review.setProfileImage(s(so, Tag.Response.AvatarImage));
                // With no avatar the review is flagged to use the default image.
                review.setDefaultImage(s(so, Tag.Response.AvatarImage).isEmpty());
                return review;
            }
        });
    }

    /**
     * Reuses consumer(), so contact lists hold ConsumerProfile objects.
     */
    private final Mapper contact = new Mapper() {
        public Object map(SoapObject so) {
            return consumer(so);
        }
    };

    public WebServiceResponse getContactsFromBusiness(Context con, String salesSiteID) {
        return list(callFor(con, Tag.Methods.GetContactsFromBusiness, Tag.Request.SalesSiteID, salesSiteID), contact);
    }

    /**
     * The phone numbers go out as one string, in whatever form the caller built, and matches come
     * back as ConsumerProfile objects.
     */
    public WebServiceResponse getBeveryWareContactList(Context con, String phoneList) {
        return list(callFor(con, Tag.Methods.GetConsumerContacts, Tag.Request.PhoneList, phoneList), contact);
    }

    public WebServiceResponse insertBusinessCheckInFromConsumer(Context con, String salesSiteID, String notes,
                                                                boolean isFacebook, boolean isGoogle) {
        // The two booleans travel with the check-in alongside the notes.
        return bool(callFor(con, Tag.Methods.InsertBusinessCheckInFromConsumer, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.Notes, notes, Tag.Request.IsFacebook, isFacebook, Tag.Request.IsGoogle, isGoogle));
    }

    /**
     * Shared by getBusinessesForConsumerExperience, getSharedBusinesses and
     * getSharedUniverseCategories. Ids such as PendingConsumerExperienceID and SalesSiteSharedID
     * are what the insert and skip calls below take back.
     */
    private final Mapper experience = new Mapper() {
        public Object map(SoapObject so) {
            ConsumerExperience e = new ConsumerExperience();
            e.setSalesSiteID(i(so, Tag.Response.SalesSiteID));
            e.setBusinessID(i(so, Tag.Response.BusinessID));
            e.setBusinessName(s(so, Tag.Response.BusinessName));
            e.setGoogleID(s(so, Tag.Response.GoogleID));
            e.setGoogleReference(s(so, Tag.Response.GoogleReference));
            e.setOverrideLogo(s(so, Tag.Response.OverrideLogo));
            e.setSharedBy(s(so, Tag.Response.SharedBy));
            e.setPendingConsumerExperienceID(i(so, Tag.Response.PendingConsumerExperienceID));
            e.setBusinessLocationServiceID(i(so, Tag.Response.BusinessLocationServiceID));
            e.setSalesSiteSharedID(i(so, Tag.Response.SalesSiteSharedID));
            e.setComments(s(so, Tag.Response.Comments));
            e.setCategoryName(s(so, Tag.Response.CategoryName));
            e.setSharedUniverseCategoryID(i(so, Tag.Response.SharedUniverseCategoryID));
            e.setUniverseCategoryID(i(so, Tag.Response.UniverseCategoryID));
            return e;
        }
    };

    /**
     * The businesses waiting for this consumer's rating, each carrying the
     * PendingConsumerExperienceID that insertConsumerExperience and
     * insertSkippedConsumerExperience need.
     */
    public WebServiceResponse getBusinessesForConsumerExperience(Context con) {
        return list(callFor(con, Tag.Methods.GetBusinessesForConsumerExperience), experience);
    }

    public WebServiceResponse getSalesSiteObjectByPlaceID(Context con, String placeName, String placeID) {
        // Looks a business up by place name and place id and maps the single reply with everyware.
        return one(callFor(con, Tag.Methods.GetSalesSiteObjectByPlaceID, Tag.Request.PlaceName, placeName,
                Tag.Request.PlaceID, placeID), everyware);
    }

    public WebServiceResponse getSalesSiteObjectByBeacon(Context con, ProximityTransmitterAttributes attributes) {
        // Beacon identifier, name and signal strength go out as they are; one business comes back,
        // or the failed form.
        return one(callFor(con, Tag.Methods.GetSalesSiteObjectByBeacon, Tag.Request.Identifier,
                attributes.getIdentifier(), Tag.Request.BeaconName, attributes.getName(), Tag.Request.RSSI,
                attributes.getRssi()), everyware);
    }

    public WebServiceResponse getSalesSiteForGimbalGeoTargeting(Context con, String latitude, String longitude,
                                                                String apiVersion, String placeName, String placeID) {
        // Coordinates and API version are sent as strings, exactly as given.
        return one(callFor(con, Tag.Methods.GetSalesSiteForGimbalGeoTargeting, Tag.Request.Latitude, latitude,
                Tag.Request.Longitude, longitude, Tag.Request.APIVersion, apiVersion, Tag.Request.PlaceName, placeName,
                Tag.Request.PlaceID, placeID), everyware);
    }

    /* ---------- appointments ---------- */

    public WebServiceResponse getAppointmentsByConsumerProfileID(Context con) {
        // Each appointment gets the business fields first, then its own. Dates and times stay as
        // the server's strings instead of going through date.
        return list(callFor(con, Tag.Methods.GetAppointmentsByConsumerProfileID), new Mapper() {
            public Object map(SoapObject so) {
                AppointmentDetailsData a = (AppointmentDetailsData) business(so, new AppointmentDetailsData());
                a.setBusinessAppointmentId(i(so, Tag.Response.AppointmentID));
                a.setBusinessAppointmentStatusID(i(so, Tag.Response.AppointmentStatusID));
                a.setBusinessLocationServiceID(s(so, Tag.Response.BusinessLocationServiceID));
                a.setBusinessTitle(s(so, Tag.Response.AppointmentTitle));
                a.setAppointmentDate(s(so, Tag.Response.AppointmentDate));
                a.setAppointmentStartTime(s(so, Tag.Response.AppointmentStartTime));
                a.setAppointmentEndTime(s(so, Tag.Response.AppointmentEndTime));
                a.setService(s(so, Tag.Response.Service));
                a.setUserId(s(so, Tag.Response.UserID));
                return a;
            }
        });
    }

    /**
     * The status id is sent as given; this class does not check it against any list.
     */
    public WebServiceResponse updateAppointmentStatusByAppointmentID(Context con, int appointmentID, int appointmentStatusID) {
        return bool(callFor(con, Tag.Methods.UpdateAppointmentStatusByAppointmentID, Tag.Request.AppointmentID, appointmentID,
                Tag.Request.AppointmentStatusID, appointmentStatusID));
    }

    public WebServiceResponse updateAppointmentStatusByAppointmentID_RunningLateResponse(Context con, int appointmentID,
                                                                                       String modifyTime) {
        // modifyTime goes out unchanged as the new time the caller computed.
        return bool(callFor(con, Tag.Methods.UpdateAppointmentStatusByAppointmentID_RunningLate,
                Tag.Request.AppointmentID, appointmentID, Tag.Request.ModifyTime, modifyTime));
    }

    public WebServiceResponse rescheduleAppointmentByAppointmentID(Context con, int appointmentID) {
        // Only the appointment id is sent; the server answers true or false.
        return bool(callFor(con, Tag.Methods.RescheduleAppointmentByAppointmentID, Tag.Request.AppointmentID, appointmentID));
    }

    public WebServiceResponse getAvailableAppointments(Context con, String appointmentDate, String staffMemberUserID,
                                                       String salesSiteID, String businessLocationServiceID) {
        // Sent without a consumer id; the open slots depend only on date, staff, site and service.
        return list(call(con, Tag.Methods.GetAvailableAppointments, Tag.Request.AppointmentDate, appointmentDate,
                Tag.Request.StaffMemberUserID, staffMemberUserID, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.BusinessLocationServiceID, businessLocationServiceID), new Mapper() {
            public Object map(SoapObject so) {
                AvailableAppointments slot = new AvailableAppointments();
                slot.setAppointmentDate(s(so, Tag.Response.AppointmentDate));
                slot.setAppointmentStartTime(s(so, Tag.Response.AppointmentStartTime));
                slot.setAppointmentDuration(s(so, Tag.Response.AppointmentDuration));
                return slot;
            }
        });
    }

    /** ewAppointmentParameters: categories, each with its services, each with its staff. */
    public WebServiceResponse getAppointmentParameters(Context con, String salesSiteID) {
        // Some replies wrap the categories in a BusinessServiceCategories element; this steps into
        // it when present and otherwise lists the top-level children.
        Object result = call(con, Tag.Methods.GetAppointmentParameters, Tag.Request.SalesSiteID, salesSiteID);
        if (result instanceof SoapObject && ((SoapObject) result).hasProperty(Tag.Response.BusinessServiceCategories.toString()))
            result = ((SoapObject) result).getProperty(Tag.Response.BusinessServiceCategories.toString());
        return list(result, new Mapper() {
            public Object map(SoapObject so) {
                AddAppointmentBusinessDetails category = new AddAppointmentBusinessDetails();
                category.setCategoryID(s(so, Tag.Response.CategoryID));
                category.setCategoryName(s(so, Tag.Response.CategoryName));
                category.setCategoryDescription(s(so, Tag.Response.CategoryDescription));
                category.setActive(b(so, Tag.Response.Active));
                // child returns an empty element when a list is missing, so list gives an empty
                // success instead of the failed form, and getListData gets an empty list for a
                // category with no services.
                category.setBusinessServicesInfo(list(child(so, Tag.Response.ewBusinessServiceList), new Mapper() {
                    public Object map(SoapObject so) {
                        BusinessServiceInfo service = new BusinessServiceInfo();
                        service.setBusinessServiceID(s(so, Tag.Response.BusinessServiceID));
                        service.setBusinessServiceName(s(so, Tag.Response.BusinessServiceName));
                        service.setBusinessServiceDescription(s(so, Tag.Response.BusinessServiceDescription));
                        service.setCost(s(so, Tag.Response.Cost));
                        service.setDuration(s(so, Tag.Response.Duration));
                        service.setActive(b(so, Tag.Response.Active));
                        service.setStaffMembersInfo(list(child(so, Tag.Response.ewStaffMemberList), new Mapper() {
                            public Object map(SoapObject so) {
                                StaffMemberInfo staff = new StaffMemberInfo();
                                // trim removes the joining space when one part is missing: "" and
                                // "Lee" give "Lee".
                                staff.setName((s(so, Tag.Response.FirstName) + " " + s(so, Tag.Response.LastName)).trim());
                                staff.setUserID(s(so, Tag.Response.UserID));
                                staff.setAvatarImage(s(so, Tag.Response.AvatarImage));
                                staff.setProfile(s(so, Tag.Response.Profile));
                                return staff;
                            }
                        }).getListData());
                        return service;
                    }
                }).getListData());
                return category;
            }
        });
    }

    /**
     * Never returns null. A missing tag gives a fresh empty SoapObject, which list turns into an
     * empty list.
     */
    private static Object child(SoapObject so, Tag.Response tag) {
        return so.hasProperty(tag.toString()) ? so.getProperty(tag.toString()) : new SoapObject("", tag.toString());
    }

    public WebServiceResponse setInsertAppointment(Context con, String salesSiteID, String staffMemberUserID,
                                                   String businessLocationServiceID, String appointmentDate,
                                                   String appointmentStartTime, String appointmentDuration, String notes) {
        // Every field goes out as the caller's string, with no format check here; the server
        // answers true or false.
        return bool(callFor(con, Tag.Methods.InsertAppointment, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.StaffMemberUserID, staffMemberUserID, Tag.Request.BusinessLocationServiceID, businessLocationServiceID,
                Tag.Request.AppointmentDate, appointmentDate, Tag.Request.AppointmentStartTime, appointmentStartTime,
                Tag.Request.AppointmentDuration, appointmentDuration, Tag.Request.Notes, notes));
    }

    public WebServiceResponse shareAppointment(Context con, int appointmentID, int sharedConsumerProfileID) {
        // Shares the appointment with the given consumer profile, acting as the signed-in
        // consumer.
        return bool(callFor(con, Tag.Methods.ShareAppointment, Tag.Request.AppointmentID, appointmentID,
                Tag.Request.SharedConsumerProfileID, sharedConsumerProfileID));
    }

    /* ---------- messages ---------- */

    private final Mapper message = new Mapper() {
        // Shared by the three message list methods. TimeStamp may be null if it is missing or does
        // not parse, and Direction is kept as the server's text.
        public Object map(SoapObject so) {
            AppointmentMessage m = new AppointmentMessage();
            m.setMessageID(i(so, Tag.Response.MessageID));
            m.setMessageText(s(so, Tag.Response.MessageText));
            m.setTimeStamp(date(so, Tag.Response.TimeStamp));
            m.setSalesSiteID(i(so, Tag.Response.SalesSiteID));
            m.setConsumerName(s(so, Tag.Response.ConsumerName));
            m.setAvatarImage(s(so, Tag.Response.AvatarImage));
            m.setBusinessName(s(so, Tag.Response.BusinessName));
            m.setEmployeeName(s(so, Tag.Response.EmployeeName));
            m.setEmployeeAvatarImage(s(so, Tag.Response.EmployeeAvatarImage));
            m.setDirection(s(so, Tag.Response.Direction));
            return m;
        }
    };

    public WebServiceResponse getAllMessagesForConsumer(Context con) {
        // The whole history, mapped with the same message mapper as the new-message call.
        return list(callFor(con, Tag.Methods.GetAllMessagesForConsumer), message);
    }

    public WebServiceResponse getNewMessagesForConsumer(Context con) {
        // Differs from getAllMessagesForConsumer only in the server method called.
        return list(callFor(con, Tag.Methods.GetNewMessagesForConsumer), message);
    }

    public WebServiceResponse getMessagesForConsumer_ByBusiness(Context con, String salesSiteID) {
        // The conversation with a single business, picked by its sales site id.
        return list(callFor(con, Tag.Methods.GetMessagesForConsumer_ByBusiness, Tag.Request.SalesSiteID, salesSiteID), message);
    }

    public WebServiceResponse insertMessageFromConsumer(Context con, String messageText, String salesSiteID) {
        // Messages go out for the signed-in consumer to the business named by salesSiteID.
        return bool(callFor(con, Tag.Methods.InsertMessageFromConsumer, Tag.Request.MessageText, messageText,
                Tag.Request.SalesSiteID, salesSiteID));
    }

    public WebServiceResponse deleteMessage(Context con, int messageID) {
        // deleteConversation takes the same message id shape; only the server method differs.
        return bool(callFor(con, Tag.Methods.DeleteMessage, Tag.Request.MessageID, messageID));
    }

    public WebServiceResponse deleteConversation(Context con, int messageID) {
        return bool(callFor(con, Tag.Methods.DeleteConversation, Tag.Request.MessageID, messageID));
    }

    /** The id of the message marked as read. */
    public WebServiceResponse updateMessageAsRead(Context con, int messageID) {
        // The reply is parsed as an integer, not a boolean, so success means a non-null reply, not
        // a true value.
        Object result = callFor(con, Tag.Methods.UpdateMessageAsRead, Tag.Request.MessageID, messageID);
        return result == null ? new WebServiceResponse() : new WebServiceResponse(parseInteger(result.toString()));
    }

    /* ---------- universe categories and sharing ---------- */

    public WebServiceResponse getUniverseCategoriesByConsumerProfileID(Context con) {
        // SortOrder, business count and deal count are read per category; the list keeps the
        // server's order.
        return list(callFor(con, Tag.Methods.GetUniverseCategoriesByConsumerProfileID), new Mapper() {
            public Object map(SoapObject so) {
                UniverseCategories category = new UniverseCategories();
                category.setUniverseCategoryID(i(so, Tag.Response.UniverseCategoryID));
                category.setCategoryName(s(so, Tag.Response.CategoryName));
                category.setSortOrder(i(so, Tag.Response.SortOrder));
                category.setBusinessCount(i(so, Tag.Response.BusinessCount));
                category.setDealCount(i(so, Tag.Response.DealCount));
                return category;
            }
        });
    }

    public WebServiceResponse getBusinessesInUniverseCategory(Context con, int universeCategoryID) {
        // Businesses in a category are mapped with everyware, like the consumer network list.
        return list(callFor(con, Tag.Methods.GetBusinessesInUniverseCategory, Tag.Request.UniverseCategoryID,
                universeCategoryID), everyware);
    }

    public WebServiceResponse insertNewUniverseCategoryByConsumerProfileID(Context con, String categoryName) {
        // Only the name is sent; the new category's id is not returned, only true or false.
        return bool(callFor(con, Tag.Methods.InsertNewUniverseCategoryByConsumerProfileID, Tag.Request.CategoryName, categoryName));
    }

    public WebServiceResponse removeBusinessFromUniverseCategory(Context con, String salesSiteID, String universeCategoryID) {
        return bool(callFor(con, Tag.Methods.RemoveBusinessFromUniverseCategory, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.UniverseCategoryID, universeCategoryID));
    }

    public WebServiceResponse removeUniverseCategory(Context con, int universeCategoryID) {
        return bool(callFor(con, Tag.Methods.RemoveUniverseCategory, Tag.Request.UniverseCategoryID, universeCategoryID));
    }

    public WebServiceResponse renameUniverseCategory(Context con, String categoryName, int universeCategoryID) {
        // The name comes before the id in the request, matching the server method's properties.
        return bool(callFor(con, Tag.Methods.RenameUniverseCategory, Tag.Request.CategoryName, categoryName,
                Tag.Request.UniverseCategoryID, universeCategoryID));
    }

    public WebServiceResponse updateUniverseCategorySortOrder(Context con, int universeCategoryID, int sortOrder) {
        // Sets one category's position; the caller sends one call per category that moves.
        return bool(callFor(con, Tag.Methods.UpdateUniverseCategorySortOrder, Tag.Request.UniverseCategoryID,
                universeCategoryID, Tag.Request.SortOrder, sortOrder));
    }

    public WebServiceResponse updateBusinessToNewUniverseCategory(Context con, int universeCategoryID_old,
                                                                  int universeCategoryID, String salesSiteID) {
        // Moves a business from the old category to the new one in a single server call, instead
        // of a remove followed by an insert.
        return bool(callFor(con, Tag.Methods.UpdateBusinessToNewUniverseCategory, Tag.Request.UniverseCategoryID_old,
                universeCategoryID_old, Tag.Request.UniverseCategoryID, universeCategoryID, Tag.Request.SalesSiteID, salesSiteID));
    }

    public WebServiceResponse insertBusinessesIntoUniverseCategories(Context con, String salesSiteID, String universeCategoryID) {
        // The ids travel as strings here, unlike the int ids in the rename and sort calls.
        return bool(callFor(con, Tag.Methods.InsertBusinessesIntoUniverseCategories, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.UniverseCategoryID, universeCategoryID));
    }

    public WebServiceResponse shareUniverseCategory(Context con, int universeCategoryID, int sharedConsumerProfileID,
                                                    String comments) {
        // The comments go out with the share, to the consumer named by sharedConsumerProfileID.
        return bool(callFor(con, Tag.Methods.ShareUniverseCategory, Tag.Request.UniverseCategoryID, universeCategoryID,
                Tag.Request.SharedConsumerProfileID, sharedConsumerProfileID, Tag.Request.Comments, comments));
    }

    public WebServiceResponse shareBusiness(Context con, int salesSiteID, int sharedConsumerProfileID, String comments) {
        // Same pattern as shareUniverseCategory, but for a single business.
        return bool(callFor(con, Tag.Methods.ShareBusiness, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.SharedConsumerProfileID, sharedConsumerProfileID, Tag.Request.Comments, comments));
    }

    public WebServiceResponse getSharedBusinesses(Context con) {
        // Shared items come back with the experience mapper, whose SalesSiteSharedID and
        // SharedUniverseCategoryID feed the accept and skip calls below.
        return list(callFor(con, Tag.Methods.GetSharedBusinesses), experience);
    }

    public WebServiceResponse getSharedUniverseCategories(Context con) {
        // Same mapper as getSharedBusinesses; here the shared category ids are the fields that
        // matter.
        return list(callFor(con, Tag.Methods.GetSharedUniverseCategories), experience);
    }

    public WebServiceResponse insertSharedBusiness(Context con, int salesSiteSharedID, int salesSiteID) {
        // Accepting a shared business sends both the share id and the business's sales site id.
        return bool(callFor(con, Tag.Methods.InsertSharedBusiness, Tag.Request.SalesSiteSharedID, salesSiteSharedID,
                Tag.Request.SalesSiteID, salesSiteID));
    }

    public WebServiceResponse insertSkippedSharedBusiness(Context con, int salesSiteSharedID) {
        // Skipping needs only the share id.
        return bool(callFor(con, Tag.Methods.InsertSkippedSharedBusiness, Tag.Request.SalesSiteSharedID, salesSiteSharedID));
    }

    public WebServiceResponse insertSharedUniverseCategory(Context con, int sharedUniverseCategoryID) {
        // Accepts a shared category, using the id that getSharedUniverseCategories gave.
        return bool(callFor(con, Tag.Methods.InsertSharedUniverseCategory, Tag.Request.SharedUniverseCategoryID,
                sharedUniverseCategoryID));
    }

    public WebServiceResponse insertSkippedSharedUniverseCategory(Context con, int sharedUniverseCategoryID) {
        // Skips a shared category, with the same id as insertSharedUniverseCategory.
        return bool(callFor(con, Tag.Methods.InsertSkippedSharedUniverseCategory, Tag.Request.SharedUniverseCategoryID,
                sharedUniverseCategoryID));
    }

    /* ---------- business photos and experience ratings ---------- */

    /** The addresses of the photos consumers added to a business: each child's URL. */
    public WebServiceResponse getPhotosForBusiness(Context con, int salesSiteID) {
        // Sent without a consumer id. The list holds plain URL strings, not pojos.
        return list(call(con, Tag.Methods.GetPhotosForBusiness, Tag.Request.SalesSiteID, salesSiteID), new Mapper() {
            public Object map(SoapObject so) {
                return s(so, Tag.Response.URL);
            }
        });
    }

    public WebServiceResponse addPhotoToBusiness(Context con, int salesSiteID, String uploadImage) {
        // The image goes out as a string property in a single request.
        return bool(callFor(con, Tag.Methods.AddPhotoToBusiness, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.UploadImage, uploadImage));
    }

    public WebServiceResponse insertConsumerExperience(Context con, int pendingConsumerExperienceID, int starCount, String comments) {
        // Rates a pending experience by its id, with a star count and comments sent as given.
        return bool(callFor(con, Tag.Methods.InsertConsumerExperience, Tag.Request.PendingConsumerExperienceID,
                pendingConsumerExperienceID, Tag.Request.StarCount, starCount, Tag.Request.Comments, comments));
    }

    public WebServiceResponse insertSkippedConsumerExperience(Context con, int pendingConsumerExperienceID) {
        // Marks a pending experience as skipped, so it needs only its id.
        return bool(callFor(con, Tag.Methods.InsertSkippedConsumerExperience, Tag.Request.PendingConsumerExperienceID,
                pendingConsumerExperienceID));
    }

    public WebServiceResponse insertConsumerExperienceAdHoc(Context con, int salesSiteID, int starCount, String comments) {
        // Rates a business directly by sales site id, without a pending experience id.
        return bool(callFor(con, Tag.Methods.InsertConsumerExperienceAdHoc, Tag.Request.SalesSiteID, salesSiteID,
                Tag.Request.StarCount, starCount, Tag.Request.Comments, comments));
    }
}
