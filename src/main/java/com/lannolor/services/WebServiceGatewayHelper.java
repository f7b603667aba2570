/*
 * Sends SOAP 1.1 calls to two web-service endpoints and fetches plain HTTP GET responses, after
 * checking that some network is connected. A SOAP call starts when a CreateSoapRequest is built
 * for a Tag.Methods constant, optionally with the shared token property added first. The caller
 * then adds Tag.Request properties and calls hitServer, which returns the envelope's response or
 * null. The static helpers read Tag.Response fields out of that response as strings, turning
 * missing or empty values into "" so that the int and boolean parsers can default them.
 * httpGetConnection is an independent path that returns the body of a GET as one string.
 */
package com.lannolor.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Shared base for gateway classes; CreateSoapRequest and MarshalDouble are inner classes, so
 * creating either needs an instance of this class.
 */
public class WebServiceGatewayHelper {

    /**
     * File name appended to the service base when hitServer is called with isEverywareService
     * true; MerchantWebService is used when it is false.
     */
    private static final String EverywareWebService = "ConsumerWebServices.asmx";
    private static final String MerchantWebService  = "MerchantWebServices.asmx";
    /**
     * Value sent as the EverywareWebServiceToken property on every request built with
     * isTokenNeeded true.
     */
    private static final String everywareWebServiceToken = "YOUR_WEB_SERVICE_TOKEN";
    /**
     * Used as the SOAP namespace, as the prefix of the SOAP action, and as the default endpoint
     * base when the system property is unset.
     */
    private static final String NAMESPACE = "http://ws.gateway.example/";
    private static final String TAG = "WebServiceGatewayHelper";
    /**
     * Sentinel returned by httpGetConnection when no network is connected, so callers can tell
     * that case apart from an empty body.
     */
    public static final String UN_HANDLE_EXCEPTION = "UN_HANDLE_EXCEPTION";
    public static final String SUCCESS_RESPONSE = "SUCCESS_RESPONSE";


    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state, and false for a null context, a missing service or no networks. For example, Wi-Fi
     * DISCONNECTED and mobile CONNECTED gives true.
     */
    protected static boolean isInternetConnected(Context con)
    {
        if(con == null)
            return false;
        ConnectivityManager connectivity = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

                }

            }
        }
        return false;
    }

    /**
     * Holds one SOAP request for a single operation, so it is built once per call: construct it,
     * add properties, then call hitServer.
     */
    protected class CreateSoapRequest {

        SoapObject request;
        Context con;
        /**
         * Its enum name becomes both the SOAP operation element name and the suffix of the SOAP
         * action.
         */
        Tag.Methods method;



        /**
         * Defaults to adding the token, matching the three-argument constructor with isTokenNeeded
         * true.
         */
        CreateSoapRequest(Context con ,Tag.Methods method) {
            this.con = con;
            this.method = method;
            createSoapObject(true);
        }

        CreateSoapRequest(Context con ,Tag.Methods method,boolean isTokenNeeded) {
            this.con = con;
            this.method = method;
            createSoapObject(isTokenNeeded);
        }

        /**
         * The request is recreated here, so the token, when added, is always the first property
         * and comes before anything passed to addProperty.
         */
        private void createSoapObject(boolean isTokenNeeded) {
            request  = new SoapObject(NAMESPACE, method.toString());
            if(isTokenNeeded)
                addProperty(Tag.Request.EverywareWebServiceToken,WebServiceGatewayHelper.everywareWebServiceToken);
        }

        /**
         * The enum constant's name is the XML element name sent, so renaming a Tag.Request
         * constant changes what the server receives.
         */
        public void addProperty(Tag.Request tag, Object value){
            request.addProperty(tag.toString(), value);
        }

        /**
         * Returns envelope.getResponse(), normally a SoapObject or SoapPrimitive, or null when
         * offline or when any exception is caught; callers must null-check and cannot tell those
         * cases apart.
         */
        public Object hitServer(boolean isEverywareService){
            if(!isInternetConnected(con)) return null;
            HttpTransportSE androidHttpTransport = null;
            SoapSerializationEnvelope envelope = null;
            try {
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes the envelope use the namespace handling that ASMX services expect;
                // implicitTypes leaves out xsi:type attributes on the outgoing properties.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;

                // The endpoint is the system property "beveryware.service.base" (or NAMESPACE)
                // plus the chosen asmx file, with a 20000 ms timeout; for example, with the
                // property unset and isEverywareService false, the URL is NAMESPACE followed by
                // MerchantWebServices.asmx.
                androidHttpTransport = new HttpTransportSE(System.getProperty("beveryware.service.base", NAMESPACE) + (isEverywareService ? EverywareWebService : MerchantWebService), 20000);
                androidHttpTransport.debug = true;
                // Registering before call() lets xsd:double values in the response be read as
                // Double instead of being left as primitives of text.
                WebServiceGatewayHelper.MarshalDouble md = new WebServiceGatewayHelper.MarshalDouble();
                md.register(envelope);
                // The SOAP action is the namespace plus the method's enum name; the envelope is
                // filled in place and read on the next line.
                androidHttpTransport.call(NAMESPACE + method, envelope);
                androidHttpTransport.reset();
                return envelope.getResponse();
            }catch (IOException e){
                // Each failure path logs the exception under a tag that names the method, then
                // falls through to return null.
                androidHttpTransport.reset();
                Log.e("Webservice IOException in "+ method , "" + e.getMessage() + " URL is -" + NAMESPACE + (isEverywareService ? EverywareWebService : MerchantWebService));
            } catch (XmlPullParserException e) {
                androidHttpTransport.reset();
                Log.e("Webservice XmlPullParserException in " + method, "" + e.getMessage());
            }catch (Exception e) {
                androidHttpTransport.reset();
                Log.e("Webservice UNHandle in " + method, "" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * The enum constant names in Tag are used verbatim as XML element names, so they must match
     * the service's schema exactly, including case and underscores.
     */
    protected static class Tag {

        /**
         * Operation names passed to CreateSoapRequest; the same enum value is used for the request
         * element and the SOAP action.
         */
        enum Methods{
            DeleteConsumer,
            SignUpUser,
            SignInUser,
            InsertMessageFromConsumer,
            DeleteConversation,
            GetMessagesForConsumer,
            DeleteMessage,
            UpdateAppointmentStatusByAppointmentID,
            GetAppointmentsByConsumerProfileID,
            RescheduleAppointmentByAppointmentID,
            SelectBusinessDetails,
            GetBusinessDetailsByGoogleID,
            InsertBusinessIntoConsumerNetwork,
            GetBusinessesInConsumerNetwork,
            DeleteBusinessFromConsumerNetwork,
            UpdateAppointmentStatusByAppointmentID_RunningLate,
            GetAvailableAppointments,
            GetAppointmentParameters,
            InsertBusinessFromConsumer,
            GetTermsAndConditions,
            InsertBusinessFromConsumerWithSalesSiteID,
            InsertAppointment,
            GetDailyDeals,
            GetMyDeals,
            GetDailyDealBySalesSiteID,
            GetNewMessagesForConsumer,
            UpdateMessageAsRead,
            GetMessagesForConsumer_ByBusiness,
            GetConsumerDetails,
            UpdateConsumerProfile,
            UpdateConsumerSettings,
            GetStates,
            GetConsumerCreditCards,
            SaveCreditCard,
            UpdateDefaultCreditCard,
            AddAvatar,
            GetReviewsForBusiness,
            GetDailyDealDetails,
            GetConsumerContacts,
            PurchaseDailyDeal,
            GetDailyDealCoupon,
            GetHomeScreenSettings,
            GetAllMessagesForConsumer,
            AddBusinessPhoto,
            GetContactsFromBusiness,
            InsertBusinessCheckInFromConsumer,
            AddDevicePushNotificationToken,
            GetBusinessesForConsumerExperience,
            GetExternalLinksForBusiness,
            GetPhotosForBusiness,
            AddPhotoToBusiness,
            InsertSkippedConsumerExperience,
            UpdateConsumerAvatar,
            InsertConsumerExperience,
            InsertConsumerExperienceAdHoc,
            AddSocialNetwork,
            ShareAppointment,
            ShareBusiness,
            ForgotPassword,
            UpdatePassword,
            GetSharedBusinesses,
            InsertSharedBusiness,
            InsertSkippedSharedBusiness,
            GetFreeFormNodesForBusiness,
            GetConsumerSocialNetworks,
            GetUniverseCategoriesByConsumerProfileID,
            GetBusinessesInUniverseCategory,
            GetDailyDealBySalesSiteID_AllDeals,
            InsertNewUniverseCategoryByConsumerProfileID,
            RemoveBusinessFromUniverseCategory,
            RemoveUniverseCategory,
            RenameUniverseCategory,
            ShareUniverseCategory,
            UpdateBusinessToNewUniverseCategory,
            UpdateUniverseCategorySortOrder,
            GetDealCategories,
            InsertBusinessesIntoUniverseCategories,
            GetSharedUniverseCategories,
            InsertSharedUniverseCategory,
            InsertSkippedSharedUniverseCategory,
            GetSalesSiteObjectByPlaceID,
            GetSalesSiteObjectByBeacon,
            GetSalesSiteForGimbalGeoTargeting
        }

        /**
         * Names of the request parameters passed to CreateSoapRequest.addProperty.
         */
        enum Request {
            EverywareWebServiceToken,
            ConsumerProfileID,
            MessageText,
            MessageID,
            SalesSiteID,
            AppointmentID,
            AppointmentStatusID,
            Website,
            SignUpMethod,
            SignInMethod,
            EmailAddress,
            CellPhoneNumber,
            Password,
            FirstName,
            LastName,
            GoogleBusinessType,
            TimeZone,
            ZipCode,
            Gender,
            AvatarImage,
            GoogleID,
            GoogleToken,
            FacebookID,
            FacebookToken,
            ModifyTime,
            BusinessName,
            Address1,
            Address2,
            City,
            State,
            PhoneNumber,
            Latitude,
            Longitude,
            GoogleRef,
            AppointmentDate,
            NumberOfAdditionalDays,
            StaffMemberUserID,
            BusinessLocationServiceID,
            AppointmentStartTime,
            AppointmentDuration,
            Notes,
            Friend,
            FriendSocialID,
            FriendName,
            FriendGender,
            FriendsArray,
            FriendsArrayWrapper,
            CellPhone,
            DOB,
            StateID,
            Zip,
            Email,
            AllowPushNotifications,
            AllowLocationServices,
            AllowBusinessesSeeProfile,
            AllowEverywareSendEmail,
            AllowBusinessesSendEmail,
            AllowBusinessesSendSMS,
            CardType,
            CCNumber,
            ExpirationDate,
            CardHolderName,
            CVV,
            ConsumerPaymentTypeID,
            filename,
            data,
            DealID,
            DealClaimedDate,
            PaymentTypeID,
            PhoneList,
            SaleSiteID,
            DeviceType,
            DeviceID,
            IPAddress,
            IsFacebook,
            ImageURL,
            IsGoogle,
            PushNotificationToken,
            UploadImage,
            PendingConsumerExperienceID,
            Comments,
            StarCount,
            SharedConsumerProfileID,
            MobilePhone,
            NewPassword,
            SalesSiteSharedID,
            DealRange,
            UniverseCategoryID,
            DealCategoryID,
            CategoryName,
            UniverseCategoryID_old,
            SortOrder,
            SharedUniverseCategoryID,
            APIVersion,
            PlaceName,
            RSSI,
            BeaconName,
            FactoryID,
            PlaceID,
            Identifier
        }

        /**
         * Names of the response fields read by getStringValue and getBooleanStatus.
         */
        enum Response{
            AppointmentID,
            MessageID,
            ExternalLinkDescription,
            IndividualID,
            MessageText,
            TimeStamp,
            UserID,
            ConsumerName,
            ConsumerProfileID,
            AvatarImage,
            EmployeeName,
            EmployeeAvatarImage,
            Direction,
            RecordsAffected,
            BusinessName,
            AppointmentTitle,
            AppointmentDate,
            Service,
            Address,
            State,
            AppIcon,
            AppointmentStartTime,
            AppointmentEndTime,
            BusinessLocationServiceID,
            AppointmentStatusID,
            Cost,
            Tip,
            PaymentTypeID,
            PaymentType,
            WasAddedByConsumer,
            SalesSiteID,
            SharedBy,
            BusinessID,
            StateID,
            CountryID,
            ReturnCode,
            ReDupe,
            Active,
            Code,
            Type,
            Name,
            Address1,
            Address2,
            City,
            StateName,
            ZipCode,
            ContactFirstName,
            ContactLastName,
            PhoneMain,
            Fax,
            Email,
            EmailFrom,
            ImagePrimary,
            ImageSecondary,
            ImageTertiary,
            Tagline,
            URL,
            DateAdded,
            AddedUserID,
            DateModified,
            ModifiedUserID,
            Latitude,
            Longitude,
            GoogleID,
            GoogleReference,
            ewAppointmentParameters,
            YelpID,
            ProfileText,
            OverrideLogo,
            MoreInformation,
            Claimed,
            AllowCustToBook,
            ErrorCodeLookup,
            ErrorCodeName,
            ErrorCodeDescription,
            BusinessServiceCategories,
            CategoryID,
            CategoryName,
            CategoryDescription,
            ewBusinessServiceCategory,
            ewBusinessServiceList,
            ewBusinessService,
            BusinessServiceID,
            BusinessServiceName,
            BusinessServiceDescription,
            Duration,
            ewStaffMemberList,
            ewStaffMember,
            FirstName,
            LastName,
            Phone,
            GetTermsAndConditionsResult,
            AppointmentDuration,
            ErrorCode,
            DealID,
            DealDetails,
            DealSubject,
            DealStartDate,
            DealEndDate,
            DealType,
            DealImage,
            DealTerms,
            CouponImage,
            CouponCode,
            Birthdate,
            AllowLocationServices,
            AllowPushNotifications,
            AllowEmail,
            AllowSMSText,
            MobilePhone,
            WorkPhone,
            HomePhone,
            MiddleName,
            Title,
            Salutation,
            Gender,
            Verified,
            PublicProfile,
            AllowBusinessesSeeProfile,
            AllowEverywareSendEmail,
            AllowBusinessesSendEmail,
            AllowBusinessesSendSMS,
            ConsumerPaymentTypeID,
            CardType,
            EVOSnapToken,
            CCMaskedNumber,
            CCExpMonth,
            CCExpYear,
            CardHolderName,
            SetAsDefault,
            GoogleRef,
            DealHighlights,
            OriginalPrice,
            SalePrice,
            SavingsPercentage,
            SavingsAmount,
            ShowPaymentView,
            DealAdditionalTerms,
            CouponID,
            CouponGUID,
            CouponImageSrc,
            HomeScreenCategoryID,
            GoogleCategoryName,
            SearchText,
            ImageName,
            DisplayOrder,
            NodeIcon,
            SortOrder,
            Reviewer,
            ReviewDate,
            StarCount,
            Profile,
            PendingConsumerExperienceID,
            ForgotPassword,
            SalesSiteSharedID,
            Comments,
            DealRange,
            IsFacebook,
            IsGoogle,
            testme,
            UniverseCategoryID,
            BusinessCount,
            BusinessType,
            FriendsThatGoHereCount,
            CheckInCount,
            ShowPricing,
            DealCategoryID,
            DealCount,
            DealCategory,
            StateCode,
            MaxCheckIn,
            SharedUniverseCategoryID,
            IsBusinessInConsumerNetwork,
            GetSalesSiteIDByPlaceIDResult,
	        IsConsumerRedeemable,
	        CurrentCheckInCount,
	        TotalCheckInCount,
	        ShowCheckIns,
	        GetSalesSiteByBeaconResult,
            PlaceAPIID
        }
    }

    /**
     * Returns "" when the property is absent or holds ksoap's "anyType{}" text for an empty
     * element; otherwise it returns the property's string form. soapObject must not be null.
     */
    protected static String getStringValue(SoapObject soapObject,Tag.Response tag){
        String status = "";
        if (soapObject.hasProperty(tag.toString())) {
            status = soapObject.getPropertyAsString(tag.toString());
            if (status.equalsIgnoreCase("anyType{}")) {
                status = "";
            }
        }
        return status;
    }

    /**
     * Same rules as the SoapObject overload, but it reads an XML attribute of the primitive rather
     * than a child element.
     */
    protected static String getStringValue(SoapPrimitive soapPrimitive,Tag.Response tag){
        String status = "";
        if (soapPrimitive.hasAttribute(tag.toString())) {
            status = soapPrimitive.getAttributeAsString(tag.toString());
            if (status.equalsIgnoreCase("anyType{}")) {
                status = "";
            }
        }
        return status;
    }

    /**
     * Empty input gives 0, which matches getStringValue's "" for missing fields; any other
     * non-numeric text such as "12a" throws NumberFormatException, and null throws as well.
     */
    protected int parseInteger(String val){
        return val.isEmpty() ? 0 : Integer.parseInt(val);
    }

    /**
     * True only for "true" in any case; for example, "TRUE" gives true, while "1", "yes" and ""
     * give false.
     */
    protected boolean parseBoolean(String val){
        return !val.isEmpty() && val.equalsIgnoreCase("true") ? true : false;
    }

    /**
     * A missing or empty field reads as false, and otherwise Boolean.parseBoolean applies its
     * case-insensitive "true" test.
     */
    protected static boolean getBooleanStatus(SoapObject soapObject, Tag.Response tag){
        String res = getStringValue(soapObject, tag);
        return res.isEmpty() ? false : Boolean.parseBoolean(res);
    }

    /**
     * Marshal that maps xsd:double to java.lang.Double in both directions once register has been
     * called on an envelope.
     */
    public class MarshalDouble implements Marshal{
        public Object readInstance(XmlPullParser parser, String namespace, String name,
                                   PropertyInfo expected)
                throws IOException, XmlPullParserException {

            // Reads the element's text content and parses it; empty or non-numeric text throws
            // NumberFormatException, which hitServer's generic catch turns into null.
            return Double.parseDouble(parser.nextText());
        }

        public void register(SoapSerializationEnvelope cm) {
            // Binds the XSD namespace's "double" type name to this marshal and to Double.class for
            // this envelope only.
            cm.addMapping(cm.xsd, "double", Double.class, this);
        }

        public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
            // Writes the value's toString text; for example, 2.5 is written as "2.5".
            writer.text(obj.toString());
        }
    }


    /**
     * Returns the response body for an HTTP 200, UN_HANDLE_EXCEPTION when offline, and "" for any
     * other status, a failed connection, a blank URL or a read error before any data is read. A
     * read error partway through returns whatever was read up to that point.
     */
    public static String httpGetConnection(Context context, String urlPath) {
        // Turns encoded commas back into literal commas before the URL is opened, so "a%2Cb" is
        // requested as "a,b".
        urlPath = urlPath.replaceAll("%2C" ,",");
        Log.d("url checking", ""+urlPath);
        String serverResponse = "";
        if(!isInternetConnected(context)) return UN_HANDLE_EXCEPTION;

        int BUFFER_SIZE = 2000;
        InputStream in = null;
        if (urlPath != null && !urlPath.isEmpty()) {
            // Can return null, for example when the URL is malformed, in which case the method
            // returns "".
            HttpURLConnection httpConn = openHttpConnection(urlPath);
            if (httpConn != null) {
                try {
                    // Only a 200 status opens the body stream; any other code leaves in null, so
                    // the result stays "".
                    if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        in = httpConn.getInputStream();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (in != null) {
                    // Uses the platform default charset to decode the body bytes.
                    InputStreamReader isr = new InputStreamReader(in);
                    int charRead;
                    char[] inputBuffer = new char[BUFFER_SIZE];
                    try {
                        // Each read fills at most BUFFER_SIZE chars and the loop stops at -1; a
                        // 4500-char body might arrive as 2000 + 2000 + 500, which are joined in
                        // order.
                        while ((charRead = isr.read(inputBuffer)) > 0) {
                            // Conversion to String
                            String readString = String.copyValueOf(inputBuffer, 0,
                                    charRead);
                            serverResponse += readString;
                            inputBuffer = new char[BUFFER_SIZE];
                        }
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether the read succeeded or not, once a connection object exists.
                httpConn.disconnect();
            }
        }
        return serverResponse;
    }

    /**
     * Opens a GET connection that follows redirects and has a 20 s connect timeout. It returns
     * null if the URL is malformed, if opening fails, or if the scheme is not HTTP. If connect()
     * itself throws, the connection object that was already cast is still returned, and the
     * caller's getResponseCode then throws and is caught there.
     */
    private static HttpURLConnection openHttpConnection(String urlStr) {
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(urlStr);
            URLConnection urlConn = url.openConnection();
            // Non-HTTP schemes such as file: are turned into an IOException, so the method returns
            // null before any cast.
            if (!(urlConn instanceof HttpURLConnection)) {
                throw new IOException("URL is not an Http URL");
            }
            httpConn = (HttpURLConnection) urlConn;
            // Request settings must be applied before connect(), because HttpURLConnection rejects
            // changes once it is connected.
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setConnectTimeout(20000); // sets the timeout to 20 seconds
            httpConn.setRequestMethod("GET");
            httpConn.connect();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return httpConn;
    }
}
