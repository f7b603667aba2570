/*
 * A screen that shows one daily deal (image, subject, business address, rating and an optional
 * price breakdown), lists the consumer's stored cards with a radio button each, and submits a
 * purchase for the chosen card. onActivityCreated reads the deal and business details from the
 * arguments, binds views in init, then setPurchaseDetailsUI fills them and sends the card-list
 * request. Service replies arrive asynchronously through onSuccessDataReceived: the card list
 * installs CardListAdapter, whose radio clicks store the chosen payment type id that the purchase
 * button checks before sending the purchase request. The fragment and adapter share cardArrayList,
 * userSelected, consumerPaymentTypeId and mCurrentlyCheckedRB.
 */
package com.lannolor.beveryware.deals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.AddressLayout;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.ConsumerCreditCard;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConfirmPayment extends ChildFragment {
    private LinearLayout reviewLayout;
    private LinearLayout detailsScrollLayout;
    private LinearLayout paymentViewLayout;
    private ImageView dealImage;
    private TextView dealSubject;
    private AddressLayout addressLayout;
    private RatingBar dealRatingBar;
    private TypefaceTextView originalPrice;
    private TextView discount;
    private TextView youPay;
    private TextView submitBtn;
    private GoogleBusinessDetails businessDetails;
    private DailyDeals dailyDeals;
    private ListView cardListView;
    private ArrayList<ConsumerCreditCard> cardArrayList;
    private RadioButton mCurrentlyCheckedRB;
    /**
     * Stays false until a radio button is clicked; while false, the adapter tracks the last row as
     * the current button without recording a payment type.
     */
    private boolean userSelected = false;
    /**
     * Zero means no card has been chosen; isPaymentMethodSelected blocks the purchase on zero, and
     * a radio click sets it from the card's own id.
     */
    private int consumerPaymentTypeId = 0;
    /**
     * Built once in onActivityCreated and reused; isPaymentMethodSelected sets its button and
     * message again before each show.
     */
    private AlertDialog.Builder alertDialog;

    @Override
    protected String setActionHeader() {
        return null;
    }

    @Override
    protected String setActionHeaderColor() {
        return null;
    }

    @Override
    protected boolean isDefaultHeader() {
        return true;
    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> list) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.confirm_payment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only when continueNext allows it and both parcelables are present; otherwise
        // no views are bound, no listeners are set and no card request is sent.
        if (continueNext()) {
            alertDialog = new AlertDialog.Builder(getActivity());
            if (getIntentData()) {
                init(getView());
                setPurchaseDetailsUI();
            }
        }
    }

    private boolean getIntentData() {
        // Keys are the PaymentArgument constant names, so the caller must store the deal and
        // business details under those exact names.
        businessDetails = getArguments().getParcelable(PaymentArgument.GoogleBusinessDetails.toString());
        dailyDeals = getArguments().getParcelable(PaymentArgument.DailyDeal.toString());
        return businessDetails != null && dailyDeals != null;
    }

    private void init(View view) {
        reviewLayout = (LinearLayout) view.findViewById(R.id.confirm_payment_deal_review_layout);
        detailsScrollLayout = (LinearLayout) view.findViewById(R.id.confirm_payment_scroll_view_layout);
        dealImage = (ImageView) view.findViewById(R.id.confirm_payment_deal_image);
        dealSubject = (TextView) view.findViewById(R.id.confirm_payment_deal_subject_txt);
        addressLayout = (AddressLayout) view.findViewById(R.id.confirm_payment_deal_address_layout);
        dealRatingBar = (RatingBar) view.findViewById(R.id.confirm_payment_deal_rating_bar);
        paymentViewLayout = (LinearLayout) view.findViewById(R.id.confirm_payment_payment_view_layout);
        originalPrice = (TypefaceTextView) view.findViewById(R.id.confirm_payment_price_txt);
        discount = (TextView) view.findViewById(R.id.confirm_payment_discount_txt);
        youPay = (TextView) view.findViewById(R.id.confirm_payment_you_pay_txt);
        cardListView = (ListView) view.findViewById(R.id.confirm_payment_credit_card_list);
        submitBtn = (TextView) view.findViewById(R.id.purchase_deal_btn);
    }

    /**
     * The card request is sent after the static deal details are filled; the purchase listener is
     * set last and only acts once a card has been clicked.
     */
    private void setPurchaseDetailsUI() {
        layoutScrollListener();
        UrlImageViewHelper.setUrlDrawable(dealImage, dailyDeals.getDealImage());
        dealSubject.setText(dailyDeals.getDealSubject());
        setAddressDetails();
        dealRatingBar.setRating(businessDetails.getBusinessRating());
        showPaymentView(dailyDeals.isShowPaymentView());
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment("Reviews", getReviewFragment(businessDetails, businessDetails));
            }
        });
        getConsumerCreditCards();
        setClickListenerToPurchaseBtn();
    }

    /**
     * Lets the user drag the details panel down by changing its top margin from a resting value of
     * 130. Trace: down at y=400 records the start; move to 450 gives a diff of 50, which differs
     * from the last applied 0 by more than 20, so the margin becomes 180; move to 460 changes it
     * by only 10 and is skipped; a move to 360 (diff -40) is not above -30 and is ignored. On up
     * the margin snaps back to 130 and both values reset.
     */
    private void layoutScrollListener() {
        detailsScrollLayout.setOnTouchListener(new View.OnTouchListener() {
            float startingYPoint = (float) 0.00;
            float difference = (float) 0.00;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean eventConsumed = false;
                // A second finger is consumed without moving the panel, so a pinch cannot shift
                // it.
                if (event.getPointerCount() > 1) {
                    System.out.println("Multitouch detected!");
                    eventConsumed = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startingYPoint = event.getY();
                    eventConsumed = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setMargin(detailsScrollLayout, 130);
                    startingYPoint = (float) 0.00;
                    difference = (float) 0.00;
                    eventConsumed = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentYPoint = event.getY();
                    float currentDiff = currentYPoint - startingYPoint;
                    if ((currentYPoint - startingYPoint) > ((float) -30.00)) {
                        if ((currentDiff - difference) > 20 || (currentDiff - difference) < -20) {
                            difference = currentDiff;
                            setMargin(detailsScrollLayout, (int) (currentYPoint - startingYPoint) + 130);
                        }
                    }
                    eventConsumed = true;
                }
                // Down, up, move and multi-touch events are consumed; any other action returns
                // false.
                return eventConsumed;
            }
        });
    }

    /**
     * Fresh RelativeLayout params are built on each call, so only full width, wrapped height and
     * the given top margin remain; any other params the panel had are replaced.
     */
    private void setMargin(LinearLayout linearLayout, int size) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, size, 0, 0);
        linearLayout.setLayoutParams(params);
    }

    private void setClickListenerToPurchaseBtn() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaymentMethodSelected()) {
                    // The claim date is the current time formatted by Utils for the web service.
                    purchaseDailyDeal(dailyDeals, Utils.formWebServiceDateFormat(new Date()));
                }
            }
        });
    }

    private boolean isPaymentMethodSelected() {
        boolean isSelected;
        // Any non-zero id counts as a selection; zero pops the alert, whose OK button only
        // dismisses it.
        if (consumerPaymentTypeId != 0) {
            isSelected = true;
        } else {
            alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialog.setMessage("Please select a payment method");
            alertDialog.show();
            isSelected = false;
        }
        return isSelected;
    }

    private void setAddressDetails() {
        String address;
        // The logo falls back to an empty string when the business has no photos; otherwise the
        // first photo is used.
        String businessLogo = "";
        if (businessDetails.getBusinessPhotoData() != null && businessDetails.getBusinessPhotoData().size() > 0)
            businessLogo = businessDetails.getBusinessPhotoData().get(0);
        addressLayout.setBusinessLogo(businessLogo);
        String heading = dailyDeals.getBusinessName();
        // Empty state and zip parts are skipped, so address "12 Main St", state "CA" and empty zip
        // yield "12 Main St, CA". State and zip must be non-null, since isEmpty is called on them
        // directly.
        address = businessDetails.getBusinessAddress();
        if (!businessDetails.getBusinessState().isEmpty()) {
            address += ", " + businessDetails.getBusinessState();
        }
        if (!businessDetails.getBusinessZipCode().isEmpty()) {
            address += ", " + businessDetails.getBusinessZipCode();
        }
        final String phone = businessDetails.getBusinessPhoneNumber();
        addressLayout.setAddress(heading, address);
        addressLayout.setPhone(phone);
        addressLayout.setPhoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty phone number leaves the tap with no effect instead of starting a call.
                if (!phone.isEmpty())
                    makeCall(phone);
            }
        });
    }

    /**
     * When the deal hides payment details the whole price block is removed from layout with GONE,
     * not just made invisible.
     */
    private void showPaymentView(boolean show) {
        if (show) {
            paymentViewLayout.setVisibility(View.VISIBLE);
            originalPrice.setText("$" + getWholeNumber(dailyDeals.getOriginalPrice()));
            originalPrice.setStrikeOverText(true);
            discount.setText(getWholeNumber(dailyDeals.getSavingsPercentage()) + "%");
            youPay.setText("$" + getWholeNumber(dailyDeals.getSalePrice()));
        } else
            paymentViewLayout.setVisibility(View.GONE);
    }

    /**
     * DecimalFormat "#" drops the fraction using its default half-even rounding: "19.99" gives
     * "20", "12.5" gives "12" and "13.5" gives "14". A non-numeric string throws
     * NumberFormatException.
     */
    private String getWholeNumber(String actualString) {
        DecimalFormat df = new DecimalFormat("#");
        return df.format(Double.parseDouble(actualString));
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
        // Only the card list and purchase replies are handled; replies for any other method fall
        // through with no effect.
        switch (method) {
            case GetConsumerCreditCards:
                consumerCreditCardsReceived(webServiceResponse.getListData());
                break;
            case PurchaseDailyDeal:
                dealPurchased(webServiceResponse.getBooleanVal());
                break;
        }
    }


    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {

    }

    /**
     * The reply comes back through onSuccessDataReceived as a boolean, which dealPurchased turns
     * into a toast.
     */
    private void purchaseDailyDeal(DailyDeals deals, String date) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.PurchaseDailyDeal);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DailyDeals, deals);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DealClaimedDate, date);
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.PurchaseDailyDeal);
    }

    private void dealPurchased(boolean status) {
        // A false result shows nothing, so the user only hears back on success.
        if (status)
            showToast("Payment Success!");
    }

    private void getConsumerCreditCards() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetConsumerCreditCards);
        startService(true, serviceIntentData);
    }

    private void consumerCreditCardsReceived(ArrayList<ConsumerCreditCard> data) {
        // The adapter reads this shared list at access time rather than holding its own copy, so
        // getCount and getView always see the latest reply.
        cardArrayList = data;
        cardListView.setAdapter(new CardListAdapter(getActivity()));
    }

    /**
     * Constant names serve as the argument bundle keys read in getIntentData.
     */
    public enum PaymentArgument {
        DailyDeal, GoogleBusinessDetails
    }

    private class CardListAdapter extends BaseAdapter {
        private Context context;

        public CardListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return cardArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return cardArrayList.get(i);
        }

        /**
         * Every row reports id 0, so rows can only be told apart by position.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs once per
            // inflated view.
            if (view == null) {
                view = ((LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE)).inflate
                        (R.layout.payment_credit_card_list_item, null);
                holder = initView(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Binding runs for every row on each getView call, including recycled ones, which is
            // why fillUpData must reset each radio button's checked state explicitly.
            fillUpData(holder, cardArrayList.get(position), position);
            return view;
        }

        private ViewHolder initView(View view) {
            ViewHolder holder = new ViewHolder();
            holder.cardTypeTxt = (TextView) view.findViewById(R.id.card_type_txt);
            holder.cardNumberTxt = (TextView) view.findViewById(R.id.card_number_list_item_txt);
            holder.defaultCheckBox = (RadioButton) view.findViewById(R.id.payment_default_card_checkBox);
            return holder;
        }


        private void fillUpData(ViewHolder holder, final ConsumerCreditCard card, int position) {
            holder.cardTypeTxt.setText(card.getCardType());
            // Only the last eight characters of the masked number are shown; a 16-character value
            // gives substring 8 to 16, and a value shorter than eight throws
            // StringIndexOutOfBoundsException.
            holder.cardNumberTxt.setText(card.getCCMaskedNumber().substring(card.getCCMaskedNumber().length() - 8,
                    card.getCCMaskedNumber().length()));
            // The field tracks the button of the row that is currently shown as checked, and is
            // cleared when that button is rebound to an unchecked row.
            // Until the user picks a card, the last row in the list is treated as the currently
            // checked button; afterwards only the row of the chosen card is shown checked.
            if (position == (getCount() - 1) && !userSelected)
                mCurrentlyCheckedRB = holder.defaultCheckBox;
            else if (userSelected && card.getConsumerPaymentTypeID() == consumerPaymentTypeId) {
                holder.defaultCheckBox.setChecked(true);
                mCurrentlyCheckedRB = holder.defaultCheckBox;
            } else {
                holder.defaultCheckBox.setChecked(false);
                if (mCurrentlyCheckedRB == holder.defaultCheckBox)
                    mCurrentlyCheckedRB = null;
            }
            // A new listener replaces the old one on each bind, so a recycled button always
            // reports the card it currently shows.
            holder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recording the id here is what enables purchasing; the last-row default from
                    // fillUpData never sets it, so a click is still required.
                    consumerPaymentTypeId = card.getConsumerPaymentTypeID();
                    userSelected = true;
                    // With no tracked button, the clicked one becomes tracked and checked; the
                    // next check then sees them equal and skips the swap.
                    if (mCurrentlyCheckedRB == null) {
                        mCurrentlyCheckedRB = (RadioButton) view;
                        mCurrentlyCheckedRB.setChecked(true);
                    }
                    // Otherwise the previously tracked button is unchecked before the clicked one
                    // is checked, so at most one visible row shows as selected.
                    if (mCurrentlyCheckedRB != view) {
                        mCurrentlyCheckedRB.setChecked(false);
                        ((RadioButton) view).setChecked(true);
                        mCurrentlyCheckedRB = (RadioButton) view;
                    }
                    // A measure pass may have bound rows on views that are not shown, so every row
                    // is bound again from the chosen card and only its row stays checked.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Caches the three child views of a row so rebinding a recycled view skips the lookups.
         */
        private class ViewHolder {
            TextView cardTypeTxt;
            TextView cardNumberTxt;
            RadioButton defaultCheckBox;
        }
    }
}
