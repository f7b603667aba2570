/*
 * Shows one daily deal for one business: image, address and phone, rating, prices, HTML
 * highlights, details and terms, a small map, distance and a redeem or purchase button.
 * onActivityCreated binds the views, reads the business and deal from the arguments and asks the
 * background service for the deal's full record by its ID. The reply reaches
 * onSuccessDataReceived, which replaces dailyDeals and fills every view, so views must be bound
 * first. The map child fragment is kept in mapFragment across calls and dropped in onDestroyView.
 * A nested touch listener can snap a scroll view to screen-sized pages.
 */
package com.lannolor.beveryware.deals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.widget.AddressLayout;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class DailyDealDetailsFragment extends ChildFragment {
    /**
     * Bundle keys: each constant's name, via toString, is the key under which a parcelable is
     * stored in the arguments.
     */
    public enum DealArguments {
        BusinessDetails, DailyDeals
    }

    /**
     * Only Coupon is compared against the deal's type string; any other value is handled as a
     * sale.
     */
    private enum DealType {
        Coupon, Sale
    }

    /**
     * Screen size in pixels, set by getWindowManager; both stay 0 if no context was available.
     */
    private int width;
    private int height;
    private TextView submitBtn;
    private AddressLayout addressLayout;
    private ImageView dealImage;
    private RatingBar dealRatingBar;
    private TypefaceTextView originalPrice;
    private TextView discount;
    private TextView youPay;
    private TextView distanceTxt;
    private WebView termsAndConditionsTxt;
    private WebView dealDetails;
    private WebView highlight_webView;
    private LinearLayout websiteTxt;
    private DailyDeals dailyDeals;
    private GoogleBusinessDetails businessDetails;
    private SupportMapFragment mapFragment;
    private LinearLayout reviewLayout;
    private LinearLayout paymentViewLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater, and attachToRoot is false because the fragment
        // manager adds the returned view itself.
        LayoutInflater lf = LayoutInflater.from(getActivity());
        View view = lf.inflate(R.layout.daily_deals_details, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The details request is sent only when the base class allows going on and both
        // parcelables are present; otherwise the views stay empty.
        if (continueNext()) {
            init(getView());
            if (getIntentValue()) {
                callGetDailyDealDetails();
            }
        }
    }

    private void init(View view) {
        reviewLayout = (LinearLayout) view.findViewById(R.id.deal_review_layout);
        dealImage = (ImageView) view.findViewById(R.id.deal_image);
        addressLayout = (AddressLayout) view.findViewById(R.id.deal_address_layout);
        dealRatingBar = (RatingBar) view.findViewById(R.id.deal_rating_bar);
        paymentViewLayout = (LinearLayout) view.findViewById(R.id.payment_view_layout);
        originalPrice = (TypefaceTextView) view.findViewById(R.id.price_txt);
        discount = (TextView) view.findViewById(R.id.discount_txt);
        youPay = (TextView) view.findViewById(R.id.you_pay_txt);
        highlight_webView = (WebView) view.findViewById(R.id.highlight_webView);
        dealDetails = (WebView) view.findViewById(R.id.deal_details_txt);
        websiteTxt = (LinearLayout) view.findViewById(R.id.website_layout);

        distanceTxt = (TextView) view.findViewById(R.id.distance_in_miles_txt);
        termsAndConditionsTxt = (WebView) view.findViewById(R.id.deal_terms_txt);
        submitBtn = (TextView) view.findViewById(R.id.deal_submit_btn);
    }

    /**
     * True only when both the business and the deal parcelable are non-null; either one missing
     * stops the details request.
     */
    private boolean getIntentValue() {
        businessDetails = getArguments().getParcelable(DealArguments.BusinessDetails.toString());
        dailyDeals = getArguments().getParcelable(DealArguments.DailyDeals.toString());
        if (businessDetails != null && dailyDeals != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only after the server copy of the deal arrives, so every value shown comes from that
     * copy, while the address, rating and photos come from the argument business.
     */
    private void fillBusinessDetails() {
        setDealImage();
        setAddressDetails();
        dealRatingBar.setRating(businessDetails.getBusinessRating());
        showPaymentView(dailyDeals.isShowPaymentView());
        // A null base URL loads the deal's HTML string directly, with no page origin for relative
        // links.
        highlight_webView.loadDataWithBaseURL(null, dailyDeals.getDealHighlights(), "text/html", "utf-8", null);

        dealDetails.loadDataWithBaseURL(null, dailyDeals.getDealDetails(), "text/html", "utf-8", null);

        websiteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWebViewFragment(dailyDeals.getUrl());
            }
        });
        createGoogleMap();
        distanceTxt.setText(setMilesDistance());
        // Terms are loaded once, then reloaded with the additional terms appended after a newline
        // when those are non-empty, so the second load replaces the first.
        termsAndConditionsTxt.loadDataWithBaseURL(null, dailyDeals.getDealTerms(), "text/html", "utf-8", null);
        if (!dailyDeals.getDealAdditionalTerms().isEmpty()) {

            termsAndConditionsTxt.loadDataWithBaseURL(null,
                    dailyDeals.getDealTerms() + '\n' + dailyDeals.getDealAdditionalTerms(), "text/html", "utf-8", null);
        }
        selectDealType();
        reviewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                startFragment("Reviews", getReviewFragment(null, businessDetails));
            }
        });

    }

    private void setDealImage() {

        // The image loads asynchronously from the deal's URL; the size set below applies as soon
        // as it is drawn.
        UrlImageViewHelper.setUrlDrawable(dealImage, dailyDeals.getDealImage());

        getWindowManager(getActivity());
        // Full screen width and 30 percent of screen height, e.g. height 1920 gives (1920 * 30) /
        // 100 = 576 pixels; FIT_XY stretches the image to that box whatever its aspect ratio.
        dealImage.setLayoutParams(new LinearLayout.LayoutParams(width, (height * 30) / 100));
        dealImage.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    /**
     * Reads the default display's metrics into the width and height fields; with a null context
     * the fields keep their earlier values.
     */
    private void getWindowManager(Context content) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if (content != null) {
            WindowManager mWinMgr = (WindowManager) content.getSystemService(Context.WINDOW_SERVICE);
            mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;
        }
    }

    /**
     * Replaces the scroll view's layout params with full width, wrap-content height and the given
     * top margin, dropping any other rules it had.
     */
    private void setMargin(ScrollView relativeLayout, int top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top, 0, 0);
        relativeLayout.setLayoutParams(params);

    }

    /**
     * When shown, prices are rounded to whole numbers, the original price is struck through, and
     * the savings get a percent sign; when hidden, GONE removes the block from layout.
     */
    private void showPaymentView(boolean show) {
        if (show) {
            paymentViewLayout.setVisibility(View.VISIBLE);
            originalPrice.setText("$" + getWholeNumber(dailyDeals.getOriginalPrice()));
            originalPrice.setStrikeOverText(true);
            discount.setText(getWholeNumber(dailyDeals.getSavingsPercentage()) + "%");
            youPay.setText("$" + getWholeNumber(dailyDeals.getSalePrice()));
        } else {
            paymentViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * DecimalFormat "#" prints no fraction digits and rounds half-even, e.g. "49.99" becomes "50"
     * and "12.5" becomes "12"; a string that is not a number makes parseDouble throw
     * NumberFormatException.
     */
    private String getWholeNumber(String numberInString) {

        DecimalFormat decimalFormat = new DecimalFormat("#");
        return decimalFormat.format(Double.parseDouble(numberInString));
    }

    private void setAddressDetails() {
        // The first photo of the business is its logo; with no photos an empty string is passed.
        String businessLogo = "";
        if (businessDetails.getBusinessPhotoData() != null && businessDetails.getBusinessPhotoData().size() > 0) {
            businessLogo = businessDetails.getBusinessPhotoData().get(0);
        }
        addressLayout.setBusinessLogo(businessLogo);
        final String title = dailyDeals.getDealSubject();
        // Business name on the first line, then the street address, with state and zip code each
        // appended after a comma only when non-empty.
        String address = dailyDeals.getBusinessName() + '\n' + businessDetails.getBusinessAddress();
        if (!businessDetails.getBusinessState().isEmpty()) {
            address = address + ", " + businessDetails.getBusinessState();
        }
        if (!businessDetails.getBusinessZipCode().isEmpty()) {
            address = address + ", " + businessDetails.getBusinessZipCode();
        }
        final String phone = businessDetails.getBusinessPhoneNumber();
        addressLayout.setAddress(title, address);
        addressLayout.setPhone(phone);
        addressLayout.setPhoneClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty phone number makes the tap do nothing.
                if (!phone.isEmpty()) {
                    makeCall(phone);
                }

            }
        });

    }

    private void selectDealType() {
        // Case-insensitive match against "Coupon"; a coupon click sends the purchase request and
        // opens the redeem screen at once, without waiting for the reply.
        if (dailyDeals.getDealType().equalsIgnoreCase(DealType.Coupon.toString())) {
            submitBtn.setText("Redeem");
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    purchaseDailyDeal(dailyDeals);
                    moveToRedeemCoupon();
                }
            });
        } else {
            submitBtn.setText("Purchase");
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToConfirmPayment();
                }
            });
        }
    }

    private void moveToRedeemCoupon() {

        startFragment("Redeem Deal", getRedeemCouponFragment(dailyDeals, businessDetails));
        // The popup for the redeem action opens right after the redeem fragment is started.
        BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Redeem_Daily_Deal);
    }

    private void moveToConfirmPayment() {
        startFragment("Confirm Payment", getConfirmPaymentFragment(dailyDeals, businessDetails));
    }

    private void startMapViewFragment(BusinessDetails businessDetails) {
        startFragment("Map_View", getMapViewFragment(businessDetails));
    }

    private void startWebViewFragment(String url) {
        startFragment("Web_View", getWebViewFragment(url));
    }

    // ===========================get deal by deal id========================//
    private void callGetDailyDealDetails() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetDailyDealDetails);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DealID, dailyDeals.getDealID());
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetDailyDealDetails);
    }

    private void gotDailyDealDetails(DailyDeals dailyDeals) {
        // The fetched deal replaces the argument deal, so all later clicks and map actions use the
        // server copy.
        this.dailyDeals = dailyDeals;
        fillBusinessDetails();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the next createGoogleMap call add a new map fragment for the
        // new view.
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            mapFragment = null;
        }
    }

    // Falls back to the business location when the deal has no coordinates
    private void checkDealLocation() {
        // Either coordinate being exactly 0 counts as missing, and both are then taken from the
        // business.
        if (dailyDeals.getBusinessLocationLatitude() == 0 || dailyDeals.getBusinessLocationLongitude() == 0) {
            dailyDeals.setBusinessLocationLatitude(businessDetails.getBusinessLocationLatitude());
            dailyDeals.setBusinessLocationLongitude(businessDetails.getBusinessLocationLongitude());
        }
    }

    /**
     * Adds the map fragment on first use and runs the pending transaction at once, so the fragment
     * is attached before getMap is called on it below.
     */
    private void createGoogleMap() {
        checkDealLocation();
        LatLng latLng = new LatLng(dailyDeals.getBusinessLocationLatitude(),
                dailyDeals.getBusinessLocationLongitude());
        if (mapFragment == null) {
            // No map is added while the activity is missing or finishing; mapFragment then stays
            // null and no marker is drawn.
            if (getActivity() != null && !getActivity().isFinishing()) {
                mapFragment = SupportMapFragment.newInstance();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.deal_details_map_layout, mapFragment);
                fragmentTransaction.commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            }
        }
        // getMap can return null while the map is not ready; the marker and listeners are then
        // skipped for this call.
        GoogleMap map = mapFragment != null ? mapFragment.getMap() : null;
        if (map != null) {
            MarkerOptions opt = new MarkerOptions().position(latLng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
            map.addMarker(opt);
            // Zoom level 15 around the pin; with scroll and zoom gestures off, the map only takes
            // taps, and each tap opens the full map view.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    startMapViewFragment(dailyDeals);
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the marker click, so the map's default marker
                    // behaviour does not run and only the map view opens.
                    startMapViewFragment(dailyDeals);
                    return true;
                }
            });

        }
    }

    private String setMilesDistance() {
        // Distance from the user to the deal's coordinates, which checkDealLocation may have
        // filled from the business; one decimal place, e.g. 3.46 gives "3.5 miles away".
        double distance = MapDistanceUtils.distance(getActivity(), dailyDeals.getBusinessLocationLatitude(),
                dailyDeals.getBusinessLocationLongitude());
        return String.format("%.1f", distance) + " miles away";
    }

    // ================= Custom View Pager Scroller =======================//
    // Snaps the scroll view to whole-screen pages when the finger is lifted
    public class ScrollPager implements View.OnTouchListener {
        /**
         * The scroll view being snapped and its single content child, whose padding bounds the
         * pages.
         */
        private ScrollView mScrollView;
        private ViewGroup mContentView;
        private Scroller scroller;
        private Runnable task;

        public ScrollPager(ScrollView aScrollView, ViewGroup aContentView) {
            this.mScrollView = aScrollView;
            this.mContentView = aContentView;
            this.scroller = new Scroller(mScrollView.getContext(), new OvershootInterpolator());
            // Moves the scroll view one step along the animation and posts itself again until the
            // scroller finishes, giving one step per message-loop pass.
            task = new Runnable() {
                @Override
                public void run() {
                    scroller.computeScrollOffset();
                    mScrollView.scrollTo(0, scroller.getCurrY());
                    if (!scroller.isFinished()) {
                        mScrollView.post(this);
                    }
                }
            };
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch first stops a running snap and removes its queued step, so the finger
            // takes over at once.
            scroller.forceFinished(true);
            mScrollView.removeCallbacks(task);
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // Pages are displayHeight tall, counted from the top padding, and lastPageTop is
                // the highest scroll position that still fills the screen.
                final int displayHeight = mScrollView.getHeight(), pageNumber, pageTop, contentTop = mContentView
                        .getPaddingTop(), contentBottom = (mContentView.getHeight() - mContentView
                        .getPaddingBottom()), lastPageTop = (contentBottom - displayHeight), currScrollY = mScrollView
                        .getScrollY();

                // The page is chosen by where the middle of the screen falls; e.g. height 800,
                // padding 0, content 2400 and scrollY 1000 give middle 1400 and page 1.
                final int currScrollMiddleY = (currScrollY + displayHeight / 2 - contentTop);

                pageNumber = currScrollMiddleY / displayHeight;

                // Continuing the example, the page top is 800; it is clamped between contentTop
                // and lastPageTop (1600), so the scroll moves by 800 - 1000 = -200 over 500 ms,
                // overshooting slightly before settling.
                pageTop = contentTop + pageNumber * displayHeight;

                scroller.startScroll(0, currScrollY, 0, Math.max(Math.min(lastPageTop, pageTop), contentTop)
                        - currScrollY, 500);
                mScrollView.post(task);
                // Only the finger lift is consumed; other events return false so the scroll view
                // still drags normally.
                return true;
            }
            return false;
        }
    }

    @Override
    public void newArgumentReceived(boolean isFromActionBar, Bundle bundle) {

    }

    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    @Override
    protected String setActionHeader() {
        return null;
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {
        // Action menu entries, added in this order.
        menuList.add(BEDialog.DialogID.Book_Appointment);
        menuList.add(BEDialog.DialogID.Businesses_Near_You);
        menuList.add(BEDialog.DialogID.My_Universe);
        menuList.add(BEDialog.DialogID.Daily_Deals);
        menuList.add(BEDialog.DialogID.Messages);
    }

    @Override
    protected String setActionHeaderColor() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to the base class on every back press, with no handling of its own here.
        return true;
    }

    @Override
    protected boolean isDefaultHeader() {
        return true;
    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
        // Only the details reply is handled; replies to other methods, such as the purchase
        // request, fall through to default.
        switch (method) {

        case GetDailyDealDetails:
            gotDailyDealDetails((DailyDeals) data.getData());
            break;

        default:
            break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

    }

    /**
     * Sends the whole deal and the current time, in the web-service date format, as the claim
     * date; the logged IDs are only for debugging.
     */
    private void purchaseDailyDeal(DailyDeals deal) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.PurchaseDailyDeal);
        Log.d("purchase deal redeem coupon ", "deal id- " + deal.getDealID() + " ,sales site id- "
                + deal.getBusinessSalesSiteID());
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DailyDeals, deal);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DealClaimedDate,
                Utils.formWebServiceDateFormat(new Date()));
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.PurchaseDailyDeal);
    }

    /**
     * Makes blocking web-service calls, so it has to run off the UI thread, as bgAddToNetwork
     * does. A sales site ID of 0 means the business is not yet registered, so it is inserted and
     * the ID from the reply is used; otherwise the business is added to the consumer's network
     * under its existing ID.
     */
    private int addToNetwork() {
        int salesSiteId;
        WebServiceResponse wsr = WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(getActivity(),
                businessDetails.getBusinessGoogleID());
        EverywareBusinessDetails details = (EverywareBusinessDetails) wsr.getData();
        salesSiteId = details.getBusinessSalesSiteID();
        if (salesSiteId == 0) {
            WebServiceResponse wsr1 = WebServiceGateway.getInstance().insertBusinessFromConsumerWithSalesSiteID(
                    getActivity(), businessDetails);
            salesSiteId = wsr1.getIntVal();
        } else {
            WebServiceGateway.getInstance().insertBusinessIntoConsumerNetwork(getActivity(), "" + salesSiteId);
        }
        return salesSiteId;
    }

    /**
     * Shows a progress dialog, runs addToNetwork in the background, then hides the dialog and
     * unboxes the returned sales site ID.
     */
    private void bgAddToNetwork() {
        new BackgroundService() {
            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... params) {
                return addToNetwork();
            }

            @Override
            public void doAfter(Object result) {
                hideProgressDialog();
                int salesSiteId = (Integer) result;
            }
        }.execute();
    }
}
