/*
 * Shows the user's saved credit cards, adds a new card, and sets a default card, all through web
 * service requests. Once the activity is created, the views are bound, the spinners and click
 * handlers are set up, and the card list is requested. Each successful response goes to
 * onSuccessDataReceived, which either rebuilds the list or fetches it again after a save or a
 * default change. The add button runs setCardDetails, which checks the form in a fixed order and
 * fills the shared newCard before it is sent, while the nested CardListAdapter draws the current
 * cardArrayList and turns a tap on a non-default row's radio button into a default-card update.
 */
package com.lannolor.beveryware.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.BEDialog.DialogID;
import com.lannolor.beveryware.listeners.NotifySlidePanelFragment;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.SvgImageView;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.pojo.ConsumerCreditCard;
import com.lannolor.services.pojo.NewCreditCard;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PaymentFragment extends ChildFragment implements NotifySlidePanelFragment
{

  private LinearLayout paymentLayout;
  private EditText cardHolderName;
  private Spinner cardTypeSpinner;
  private EditText cardNumberEdtTxt;
  private Spinner expMonthSpinner;
  private Spinner expYearSpinner;
  private EditText cvvEdtTxt;
  private EditText zipEditTxt;
  private TextView addPaymentBtn;
  private ListView cardListView;
  private CardListAdapter cardListAdapter;

  private AlertDialog.Builder alertDialog;
  private ArrayList<ConsumerCreditCard> cardArrayList;
  /**
   * One NewCreditCard instance is reused for every save, and setCardDetails overwrites all six of
   * its fields before saveNewCreditCard sends it.
   */
  private NewCreditCard newCard =  new  NewCreditCard();
  private int minimumCardExpYear;
  private int maximumCardExpYear = 2025;
  /**
   * This becomes true once setup has run in onActivityCreated and stopPopFragment clears it. While
   * it stays true, onPause calls popAllFragment on a TabFragmentContainer parent.
   */
  private boolean canPopFragment;

  @Override
  protected boolean isNeedActionMenu( ) {
    return false;
  }

  @Override
  protected String setActionHeader( ) {
    return "Payment Methods";
  }

  @Override
  protected String setActionHeaderColor( ) {
    return "#f8be06";
  }

  @Override
  protected boolean isDefaultHeader( ) {
    return false;
  }

  @Override
  public void newArgumentReceived( boolean isNeedToClear, Bundle bundle ) {
  }

  @Override
  protected boolean needToHideTabHost( ) {
    return false;
  }

  @Override
  public void collectNewMenuList( ArrayList<DialogID> menuList ) {

  }

  @Override
  public boolean onBackPressed(){
    return true;
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    return LayoutInflater.from(getActivity()).inflate(R.layout.payment,null);
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState ) {
    super.onActivityCreated(savedInstanceState);
    // Setup runs only when continueNext() allows it. The builder must exist before
    // fillUpBaseHolder, because its add-button handler uses the builder through setCardDetails.
    // initBaseHolder must bind the views before any listener or adapter is attached, and the card
    // fetch comes last so its response finds cardListView ready.
    if(continueNext()){
      canPopFragment = true;
      alertDialog= new AlertDialog.Builder(getActivity());
      initBaseHolder(getView());
      fillUpBaseHolder();
      getGetConsumerCreditCards();
    }

  }

  @Override
  public void stopPopFragment(){
    canPopFragment = false;
  }

  @Override
  public void onPause(){
      if(canPopFragment && getParentFragment() instanceof TabFragmentContainer){
          ((TabFragmentContainer)getParentFragment( )).popAllFragment();
      }
      super.onPause();
  }

  private void initBaseHolder( View view ) {
    paymentLayout = (LinearLayout) view.findViewById(R.id.payment_add_method_layout);
    cardHolderName = (EditText) view.findViewById(R.id.card_holder_name_txt);
    cardTypeSpinner = (Spinner) view.findViewById(R.id.card_type_spinner);
    cardNumberEdtTxt = (EditText) view.findViewById(R.id.card_number_txt);
    expMonthSpinner = (Spinner) view.findViewById(R.id.payment_exp_month_spinner);
    expYearSpinner = (Spinner) view.findViewById(R.id.payment_exp_year_spinner);
    cvvEdtTxt = (EditText) view.findViewById(R.id.payment_cvv_txt);
    zipEditTxt = (EditText) view.findViewById(R.id.payment_zip_txt);
    addPaymentBtn = (TextView) view.findViewById(R.id.add_payment_method_btn);
    cardListView = (ListView) view.findViewById(R.id.credit_card_list);
  }

  private void fillUpBaseHolder( ) {
    // Each setter returns index 0 of its string array, which is the heading shown before a choice.
    // The three values are captured once here and compared with the spinner selections on every
    // add-button click, so selecting the heading counts as no choice.
    final String cardType = setCardTypeAdapter();
    final String expMonth = setExpMonthAdapter();
    final String expYear = setExpYearAdapter();

    paymentLayout.setOnClickListener(new View.OnClickListener( ) {
      @Override
      public void onClick( View v ) {
        hideSoftKeyBoard();
      }
    });

    addPaymentBtn.setOnClickListener(new View.OnClickListener( ) {
      @Override
      public void onClick( View v ) {
        hideSoftKeyBoard();
        // newCard is sent only when every check in setCardDetails passes.
        if(  setCardDetails(cardType,expMonth,expYear))saveNewCreditCard(newCard);
      }
    });
    cardListView.setOnTouchListener(new View.OnTouchListener( ) {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
         // When this fragment is nested in a parent fragment, the list's grandparent is told not
         // to intercept touch events, so the gesture stays with the list. Returning false leaves
         // the list's own scrolling and clicks intact.
         if(getParentFragment() != null){
           v.getParent( ).getParent( ).requestDisallowInterceptTouchEvent(true);
         }
        return false;
      }
    });
  }

  private String setCardTypeAdapter( ){
    String[] cardTypeList = getResources( ).getStringArray(R.array.card_type_spinner);
    ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(getActivity(),R.layout.payment_long_spinner_compressed,cardTypeList);
    cardTypeAdapter.setDropDownViewResource(R.layout.payment_spinner_expanded);
    cardTypeSpinner.setAdapter(cardTypeAdapter);
    return cardTypeList[0];
  }

  private String setExpMonthAdapter ( ){
    String[] expMonthList = getResources( ).getStringArray(R.array.exp_month_spinner);
    ArrayAdapter<String> expMonthAdapter = new ArrayAdapter<String>(getActivity(),R.layout.payment_short_spinner_compressed,expMonthList);
    expMonthAdapter.setDropDownViewResource(R.layout.payment_spinner_expanded);
    expMonthSpinner.setAdapter(expMonthAdapter);
    return expMonthList[0];
  }

  private String setExpYearAdapter( ){
    String[] expYearList = getResources( ).getStringArray(R.array.exp_year_spinner);
    ArrayAdapter<String> expYearAdapter = new ArrayAdapter<String>(getActivity(),R.layout.payment_short_spinner_compressed,expYearList);
    expYearAdapter.setDropDownViewResource(R.layout.payment_spinner_expanded);
    expYearSpinner.setAdapter(expYearAdapter);
    return expYearList[0];
  }

  private void hideSoftKeyBoard( ) {
    InputMethodManager imm = (InputMethodManager) getActivity( ).getSystemService(Context.INPUT_METHOD_SERVICE);
    // Any view in the window can supply the token, and the name field is used here.
    imm.hideSoftInputFromWindow(cardHolderName.getWindowToken( ), 0);
  }

  /**
   * Runs the checks in order and reports only the first one that fails: name, card type, number
   * present, number all digits, month, year, cvv present, cvv all digits, zip. The builder is
   * reused, so the title and OK button are set again on each call and only the message changes.
   * Returns true, after copying the inputs into newCard, only when all checks pass.
   */
  private boolean setCardDetails(String selectCardHeading,String selectMonthHeading,String selectYearHeading){
    alertDialog.setTitle("Whoops!");
    alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener( ) {
      public void onClick (DialogInterface dialog,int which ){}
    });
    if ( cardHolderName.getText().toString( ).isEmpty()){
      alertDialog.setMessage("Please enter the name as it appears on your card.");
      alertDialog.show( );
    }
    else if(cardTypeSpinner.getSelectedItem( ).toString( ).equalsIgnoreCase(selectCardHeading)){
      alertDialog.setMessage("Please tell us what type of credit card it is.");
      alertDialog.show( );
    }
    else if(cardNumberEdtTxt.getText( ).toString( ).isEmpty()){
      alertDialog.setMessage("Please enter your credit card number.");
      alertDialog.show( );
    }
    else if (!cardNumberEdtTxt.getText( ).toString( ).matches("^\\d+$")) {
      showToast("Whoops!","Your credit card number is invalid, please check it and try again.");
    }


    else if(expMonthSpinner.getSelectedItem( ).toString( ).equalsIgnoreCase(selectMonthHeading)){
      alertDialog.setMessage("Please enter the expiration month of the card");
      alertDialog.show( );
    }
    else if(expYearSpinner.getSelectedItem( ).toString( ).equalsIgnoreCase(selectYearHeading)){
      alertDialog.setMessage("Please enter the expiration year of the card.");
      alertDialog.show( );
    }

    else if(cvvEdtTxt.getText( ).toString( ).isEmpty()){
      alertDialog.setMessage("Please enter the cvv code on your card.");
      alertDialog.show( );
    }
    else if (!cvvEdtTxt.getText().toString().matches("^\\d+$")) {
        showToast("Whoops!","Your cvv code is invalid, please check it and try again.");

    }

    else if(zipEditTxt.getText( ) == null || zipEditTxt.getText( ).toString( ).isEmpty( )){
      alertDialog.setMessage("Please enter the zip code.");
      alertDialog.show( );
    }


    else {
      newCard.setCardHolderName(cardHolderName.getText( ).toString( ));
      newCard.setCardType(cardTypeSpinner.getSelectedItem().toString());
      newCard.setCardNumber(cardNumberEdtTxt.getText( ).toString( ));
      // newCardExpDate turns the two spinner texts into the MMyy form.
      newCard.setExpirationDate(newCardExpDate(expMonthSpinner.getSelectedItem().toString(),expYearSpinner.getSelectedItem().toString()));
      newCard.setCvv(cvvEdtTxt.getText().toString());
      newCard.setZip(zipEditTxt.getText( ).toString( ));
      return true;
    }
    return false;
  }

  /**
   * Parses the month and year with the pattern M yyyy and reformats them as MMyy, so month 3 and
   * year 2024 give 0324. On a ParseException the stack trace is printed and the empty string is
   * returned, and setCardDetails stores that as the expiration date.
   */
  private String newCardExpDate (String month,String year){
    String dateString ="";
    SimpleDateFormat timeFormat = new SimpleDateFormat("M yyyy");
    try {
     dateString = ( String ) DateFormat.format("MMyy", timeFormat.parse(month + " " + year));
    } catch ( ParseException e ) {
      e.printStackTrace( );
    }
    return dateString;
  }

  @Override
  protected void onSuccessDataReceived( Method method, WebServiceResponse response ) {
    // A successful save shows a confirmation popup, while a successful default-card change shows
    // nothing. Both then fetch the list again so the screen matches the server.
    switch (method){
      case GetConsumerCreditCards:
        gotGetConsumerCreditCards(response.getListData());
        break;
      case SaveCreditCard:
        savedCreditCard();
        break;
      case UpdateDefaultCreditCard:
        updatedCreditCard();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onFailureDataReceived( Method method, WebServiceResponse response ) {
    // Every method gets this same message, and nothing is retried.
    showToast("Whoops!","That didn't go as planned... please try again in a moment.");
  }

  private void getGetConsumerCreditCards( ) {
    ServiceIntentData serviceIntentData = new ServiceIntentData( );
    serviceIntentData.setMethod(Method.GetConsumerCreditCards);
    startService(true, serviceIntentData);
    showProgressDialog(Method.GetConsumerCreditCards);
  }

  private void gotGetConsumerCreditCards( ArrayList<ConsumerCreditCard> cardArrayList  ) {
     // This field must be set before the adapter is attached, because the adapter reads
     // cardArrayList directly on each getCount and getView call. A null list from the response
     // would make getCount throw.
     this.cardArrayList = cardArrayList;
    // A new adapter is built for every response instead of notifying the old one.
    cardListAdapter =  new CardListAdapter(getActivity());
    cardListView.setAdapter(cardListAdapter);
  }

  private void saveNewCreditCard( NewCreditCard newCard ) {
    ServiceIntentData serviceIntentData = new ServiceIntentData( );
    serviceIntentData.setMethod(Method.SaveCreditCard);
    serviceIntentData.addProperty(RequestTag.NewCreditCard, newCard);
    startService(true, serviceIntentData);
    showProgressDialog(Method.SaveCreditCard);
  }
  private void savedCreditCard(  ) {
    BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Credit_Card_Added);
    getGetConsumerCreditCards( );
  }

  /**
   * Unlike the list and save requests, this one shows no progress dialog, though the fetch that
   * follows success does.
   */
  private void updateDefaultCreditCard( int consumerPaymentTypeID ) {
    ServiceIntentData serviceIntentData = new ServiceIntentData( );
    serviceIntentData.setMethod(Method.UpdateDefaultCreditCard);
    serviceIntentData.addProperty(RequestTag.ConsumerPaymentTypeID, consumerPaymentTypeID);
    startService(true, serviceIntentData);
  }

  private void updatedCreditCard( ) {
    getGetConsumerCreditCards( );
  }

  /**
   * The adapter keeps no copy of the cards and reads the enclosing fragment's cardArrayList on
   * every call. Replacing that field changes what the next query returns.
   */
  private class CardListAdapter extends BaseAdapter
  {

    private Context context;

    public CardListAdapter( Context context){
      this.context = context;
    }
    @Override
    public int getCount( ){
      return cardArrayList.size( );
    }

    @Override
    public Object getItem( int i ){
      return cardArrayList.get(i);
    }

    @Override
    public long getItemId( int i ){
      return 0;
    }

    @Override
    public View getView( int i, View view, ViewGroup viewGroup ) {
      ViewHolder holder;
      // Rows are recycled, so a new view is inflated and its holder stored in the tag only when no
      // view is passed in.
      if(view == null ){
        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.payment_credit_card_list_item,null);
        holder = initView(view);
        view.setTag(holder);
      }
      else  holder = ( ViewHolder ) view.getTag( );
      // A recycled view still shows the previous card, so every bound field is set again here.
      fillUpData(holder,cardArrayList.get(i));
      return view;
    }

    private class ViewHolder {
        SvgImageView profileImage;
        TextView cardTypeTxt;
        TextView cardNumberTxt;
        TextView defaultCardTxt;
        RadioButton defaultCheckBox;
    }

    private ViewHolder initView( View view ){
      ViewHolder holder = new ViewHolder();
      holder.cardTypeTxt = (TextView) view.findViewById(R.id.card_type_txt);
      holder.cardNumberTxt = (TextView) view.findViewById(R.id.card_number_list_item_txt);
      holder.defaultCardTxt = (TextView) view.findViewById(R.id.default_card_txt);
      // The label is hidden by default, and setDefault shows it for the default card.
      holder.defaultCardTxt.setVisibility(View.GONE);
      holder.defaultCheckBox = (RadioButton) view.findViewById(R.id.payment_default_card_checkBox);
      return  holder;
    }

    private void fillUpData( final ViewHolder holder, final ConsumerCreditCard card ) {
      holder.cardTypeTxt.setText(card.getCardType());
      // Shows the last 8 characters of the masked number, so a 16-character value keeps characters
      // 8 to 15. The masked value must be at least 8 characters long, or substring throws.
      holder.cardNumberTxt.setText( card.getCCMaskedNumber().substring(card.getCCMaskedNumber().length() - 8,card.getCCMaskedNumber().length()));
      setDefault(holder, card);
    }

    private void setDefault(final ViewHolder holder, final ConsumerCreditCard card ) {
        // Both branches set the label, the check state and the listener, so a recycled row never
        // keeps another card's settings.
        if(card.isSetAsDefault()){
            holder.defaultCardTxt.setVisibility(View.VISIBLE);
            // The default row has no click listener.
            holder.defaultCheckBox.setOnClickListener(null);
            holder.defaultCheckBox.setChecked(true);
        }else{
            holder.defaultCardTxt.setVisibility(View.GONE);
            holder.defaultCheckBox.setChecked(false);
            holder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!card.isSetAsDefault()){
                        // The radio button checks itself on click, so it is unchecked again at
                        // once. The row shows as checked only after the update succeeds and the
                        // list fetched again marks this card as the default.
                        holder.defaultCheckBox.setChecked(false);
                        updateDefaultCreditCard(card.getConsumerPaymentTypeID());
                    }
                }
            });
        }
    }
  }

}
