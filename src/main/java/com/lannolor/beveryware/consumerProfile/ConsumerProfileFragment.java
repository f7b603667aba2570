/*
 * Loads, shows and saves the signed-in consumer's profile form (address, state, gender, birth
 * date, email, phone, avatar) and shows whether Facebook and Google+ are linked. On creation it
 * requests the state list, and only when that arrives does it request the profile and the
 * social-network status, so the state spinner is filled before a profile's state id is mapped onto
 * it. A new avatar comes from a bottom dialog, then the gallery or the camera, then a system crop
 * screen, and the cropped bitmap is kept until save. Save validates email and phone, then either
 * uploads the avatar and updates the profile on success, or updates the profile directly. The
 * shared canPopFragment flag is cleared while an outside screen is open and restored when that
 * flow ends, so onPause does not pop this fragment away meanwhile.
 */
package com.lannolor.beveryware.consumerProfile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.NotifySlidePanelFragment;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.pojo.ConsumerSocialNetworks;
import com.lannolor.services.pojo.State;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConsumerProfileFragment extends SocialMediaFragment implements NotifySlidePanelFragment,
        BEDialog.DialogItemClickListener {

    /**
     * Compresses the bitmap to JPEG at quality 75 in memory and returns it as Base64 text with the
     * DEFAULT flags, which insert line breaks; this string is the avatar payload sent on save.
     */
    public static String encodeTobase64(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 75, baos);

        String imageEncoded = Base64.encodeToString(baos.toByteArray(),
                Base64.DEFAULT);
        return imageEncoded;
    }

    private LinearLayout consumerProfileLayout;
    private TextView saveButton;
    private ImageView profileImage;
    private TextView profileName;
    private Spinner gender;
    private EditText address;
    private EditText street;
    private EditText city;
    private Spinner state;
    private EditText zip;
    private EditText email;
    private EditText phoneNumber;
    private TextView dob;
    private ArrayList<State> states;
    /**
     * When true, onPause pops every fragment of a parent TabFragmentContainer; photo, crop and
     * Facebook flows set it false so leaving for their screens keeps this fragment, and their
     * result or cancel paths set it true again.
     */
    private boolean canPopFragment;
    /**
     * Bare file name sent with the avatar upload and stored in the saved profile;
     * saveProfileImageFileName derives it from the loaded avatar URL or from the consumer profile
     * id.
     */
    private String profileImageFileName;
    /**
     * Null until a crop result arrives; once set, save uploads it before updating the profile
     * instead of updating directly.
     */
    private Bitmap profilePhotoBitmap;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Must be supplied through newInstance, because updatedProfile calls it after every successful
     * save.
     */
    ProfileImageUpdateListener profileListener;
    /**
     * File URI created just before the camera starts; the camera writes its photo there and the
     * CAMERA_REQUEST result crops this URI rather than anything in the result intent.
     */
    private Uri CameraUri;
    /**
     * Request codes that onActivityResult uses to tell gallery and crop results apart from the
     * camera result.
     */
    private int RESULT_LOAD_IMAGE = 2041;
    private int REQUEST_CROP_ICON = 1542;
    private RelativeLayout facebookLayout;
    private RelativeLayout googleLayout;
    private ImageView googleImageView;
    private ImageView facebookImageView;
    private TextView facebookTextView;
    private TextView googleTextView;

    public static ConsumerProfileFragment newInstance(ProfileImageUpdateListener profileListener) {
        ConsumerProfileFragment fragment = new ConsumerProfileFragment();
        fragment.profileListener = profileListener;
        return fragment;
    }

    @Override
    protected boolean isDefaultHeader() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return "My Profile";
    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeaderColor() {
        return "#f8be06";
    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    /**
     * Dispatches service results by method; an avatar upload success goes straight on to a profile
     * update built from the current form values, so the stored avatar name and the profile are
     * saved together.
     */
    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        switch (method) {
            case GetStates:
                gotAllStates(response.getListData());
                break;
            case GetConsumerDetails:
                gotConsumerProfileInfo((ConsumerProfile) response.getData());
                break;
            case UpdateConsumerProfile:
                updatedProfile();
                break;
            case UpdateConsumerAvatar:
                updateConsumerProfile(setConsumerProfile());
                break;
        }
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> datas) {

    }

    @Override
    public void newArgumentReceived(boolean isOpenSlidePane, Bundle bundle) {

    }

    @Override
    public boolean onBackPressed() {
        hideSoftKeyBoard();
        return true;
    }

    public interface ProfileImageUpdateListener {
        public void setProfileUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the XML root are not applied
        // against the container.
        return inflater.inflate(R.layout.consumer_profile_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound and the load chain begins only when continueNext passes; the states
        // request is the only one started here, and the profile and social-network loads follow
        // from its response.
        if (continueNext()) {
            canPopFragment = true;
            init(getView());
            getAllStates();
        }
    }

    @Override
    public void stopPopFragment() {
        this.canPopFragment = false;
    }

    @Override
    public void onPause() {
        // Leaving the screen clears the parent tab's fragment stack unless a flow has cleared
        // canPopFragment, which keeps this fragment while the gallery, camera, crop or Facebook
        // screen covers it.
        if (canPopFragment && getParentFragment() instanceof TabFragmentContainer) {
            ((TabFragmentContainer) getParentFragment()).popAllFragment();
        }
        super.onPause();
    }

    private void getAllStates() {

        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetStates);
        this.showProgressDialog(IntentServiceHelper.Method.GetStates);
        startService(true, serviceIntentData);
    }

    /**
     * Stores the list that setConsumerProfile and getItemPosition index into, then starts the
     * requests that depend on it; the profile's state id can only be mapped once this list and the
     * spinner exist.
     */
    private void gotAllStates(ArrayList<State> states) {
        this.states = states;
        updateStateSpinner(filterStateNames(states));
        getConsumerProfileInfo();
        callGetConsumerSocialNetworks();
    }

    private void getConsumerProfileInfo() {

        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetConsumerDetails);
        this.showProgressDialog(IntentServiceHelper.Method.GetConsumerDetails);
        startService(true, serviceIntentData);
    }

    private void gotConsumerProfileInfo(ConsumerProfile consumerProfile) {
        updateUI(consumerProfile);
        // Spinner item 0 is the "Select State" entry, so a list index maps to spinner index plus
        // one; for a state at list index 4 the spinner selects 5, and an id not in the list gives
        // -1 + 1 = 0, the prompt entry.
        state.setSelection(getItemPosition(consumerProfile.getStateID()) + 1);
    }

    private void updateConsumerAvatar(String imageName, String imageStr) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.UpdateConsumerAvatar);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.fileName, imageName);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AvatarImage, imageStr);
        this.showProgressDialog(IntentServiceHelper.Method.UpdateConsumerAvatar);
        startService(true, serviceIntentData);
    }

    private void updateConsumerProfile(ConsumerProfile consumerProfile) {

        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.UpdateConsumerProfile);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.ConsumerProfile, consumerProfile);
        this.showProgressDialog(IntentServiceHelper.Method.UpdateConsumerProfile);
        startService(true, serviceIntentData);
    }

    /**
     * Shows the updated-profile popup, then notifies the listener passed to newInstance.
     */
    private void updatedProfile() {

        BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.My_Profile_Updated);
        profileListener.setProfileUpdate();
    }

    private void init(View view) {
        consumerProfileLayout = (LinearLayout) view.findViewById(R.id.consumer_profile_layout);
        profileName = (TextView) view.findViewById(R.id.profileName);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        address = (EditText) view.findViewById(R.id.address_eText);
        street = (EditText) view.findViewById(R.id.street_eText);
        city = (EditText) view.findViewById(R.id.city_eText);
        zip = (EditText) view.findViewById(R.id.zipCode_eText);
        email = (EditText) view.findViewById(R.id.email_eText);
        phoneNumber = (EditText) view.findViewById(R.id.cellPhone_eText);
        phoneTextListener(phoneNumber);
        state = (Spinner) view.findViewById(R.id.state_spinner);
        gender = (Spinner) view.findViewById(R.id.gender_spinner);
        dob = (TextView) view.findViewById(R.id.dob_eText);
        saveButton = (TextView) view.findViewById(R.id.saveProfileDetails);
        facebookLayout = (RelativeLayout) view.findViewById(R.id.consumer_profile_facebook_layout);
        googleLayout = (RelativeLayout) view.findViewById(R.id.consumer_profile_google_layout);
        facebookImageView = (ImageView) view.findViewById(R.id.consumer_profile_facebook_img);
        googleImageView = (ImageView) view.findViewById(R.id.consumer_profile_google_img);
        facebookTextView = (TextView) view.findViewById(R.id.consumer_profile_facebook_txt);
        googleTextView = (TextView) view.findViewById(R.id.consumer_profile_google_txt);
        state.setPrompt("State");
        gender.setPrompt("Gentle");


        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raiseButtonMenu();
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only email and phone are checked; with a cropped photo pending, the avatar is
                // uploaded first and uploadImage updates the profile only if that upload reports
                // success, otherwise the profile request goes out with the current avatar name.
                if (isMyProfileFieldsValidationsOk()) {
                    if (profilePhotoBitmap != null) {
                        uploadImage(profileImageFileName, encodeTobase64(profilePhotoBitmap));
                    } else {
                        updateConsumerProfile(setConsumerProfile());
                    }
                }
            }
        });
        consumerProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoard();
            }
        });
    }

    private void raiseButtonMenu() {
        // Clears canPopFragment before the dialog so that opening the gallery or camera does not
        // pop this fragment; the Cancel choice in onItemClick sets it back.
        stopPopFragment();
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(), this);
    }

    private ArrayList<BEDialog.DialogID> addItems() {
        ArrayList<BEDialog.DialogID> data = new ArrayList<>();
        data.add(BEDialog.DialogID.Choose_Existing);
        data.add(BEDialog.DialogID.Take_Photo);
        data.add(BEDialog.DialogID.Cancel);
        return data;
    }

    @Override
    public void onItemClick(BEDialog.DialogID dialogID) {
        switch (dialogID) {
            case Choose_Existing:
                chooseImage();
                break;
            case Take_Photo:
                startCamera();
                break;
            default:
                canPopFragment = true;//nothing picked, allow popping again
                break;
        }
    }

    private void hideSoftKeyBoard() {
        // Uses the address field's window token, which belongs to the whole fragment window, so
        // the keyboard closes whichever field holds focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
    }

    private boolean isMyProfileFieldsValidationsOk() {
        // Checks email before phone and shows one toast for the first empty field only; no format
        // is checked, just emptiness of the email text and of the value getPhoneNumber returns.
        boolean flag = false;
        if (email.getText().toString().isEmpty()) {
            showToast("Whoops!", "Your email is required!");
        } else {
            if (getPhoneNumber(phoneNumber).isEmpty()) {
                showToast("Whoops!", "Your cell phone is required!");
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Builds a new profile from the current form; only address, state, zip, email, phone, gender,
     * birth date and avatar name are set, names are not.
     */
    private ConsumerProfile setConsumerProfile() {
        ConsumerProfile consumerProfile = new ConsumerProfile();

        consumerProfile.setAddress1(address.getText().toString());
        consumerProfile.setAddress2(street.getText().toString());
        consumerProfile.setCity(city.getText().toString());
        // Spinner position 0 is the prompt and sends state id 0; otherwise the list index is the
        // position minus one, so position 3 sends the id of states.get(2).
        consumerProfile.setStateID((state.getSelectedItemPosition() == 0) ? 0 : states.get(state.getSelectedItemPosition() - 1).getStateId());
        consumerProfile.setZipCode(zip.getText().toString());
        consumerProfile.setEmail(email.getText().toString());
        consumerProfile.setMobilePhone(getPhoneNumber(phoneNumber));
        // Relies on updateGenderSpinner having filled the spinner when the profile was loaded,
        // since it reads the selected item directly.
        consumerProfile.setGender(gender.getSelectedItem().toString());
        // The birth date goes back through Utils in the same text form that updateUI and the date
        // picker write into the field.
        consumerProfile.setBirthDate(Utils.getDateForDateString(dob.getText().toString()));
        consumerProfile.setAvatarImage(profileImageFileName);
        return consumerProfile;
    }

    /**
     * Linear search returning the index in the states list, not the spinner position; the first
     * matching id wins and -1 means no match, which the caller turns into the prompt entry.
     */
    private int getItemPosition(int stateId) {

        int position = 0;
        for (State state : states) {
            if (state.getStateId() == stateId)
                return position;
            position++;
        }
        return -1;
    }

    private String[] filterStateNames(ArrayList<State> states) {

        // One name per state in the same order as the list, so spinner positions stay aligned with
        // list indexes apart from the prompt offset.
        String[] stateNames = new String[states.size()];
        for (int i = 0; i < states.size(); i++) {
            stateNames[i] = states.get(i).getStateName();
        }
        return stateNames;
    }

    private void updateStateSpinner(String[] states1) {

        // Prepends a prompt entry, so ["A", "B"] becomes ["Select State", "A", "B"]; this one-item
        // offset must match setConsumerProfile and gotConsumerProfileInfo.
        String[] states = new String[states1.length + 1];
        states[0] = "Select State";
        for (int i = 1; i < states.length; i++) {
            states[i] = states1[i - 1];
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.consumer_profile_short_spinner_compressed, states);
        dataAdapter
                .setDropDownViewResource(R.layout.consumer_profile_spinner_expanded);
        state.setAdapter(dataAdapter);
    }

    /**
     * Fills the gender spinner with two fixed entries and selects the loaded value.
     */
    private void updateGenderSpinner(String genderValue) {

        String[] genders = {"Male", "Female"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.consumer_profile_long_spinner_compressed, genders);
        dataAdapter
                .setDropDownViewResource(R.layout.consumer_profile_spinner_expanded);
        gender.setAdapter(dataAdapter);
        // Only a case-insensitive "male" selects index 0; any other value, including an empty one,
        // selects Female.
        gender.setSelection((genderValue.equalsIgnoreCase("male")) ? 0 : 1);
    }

    /**
     * Keeps the text after the last slash of the avatar URL, so "a/b/pic.jpg" gives "pic.jpg"; a
     * null URL or one that split leaves as one part (no slash, or only a trailing slash such as
     * "a/") falls back to the consumer profile id followed by "_E.jpg".
     */
    private void saveProfileImageFileName(String profileImageURL) {
        if (profileImageURL != null) {
            String[] urlParts = profileImageURL.split("/");
            if (urlParts.length > 1) {
                profileImageFileName = urlParts[urlParts.length - 1];
            } else {
                profileImageFileName = SharedPreferenceData.getInstance(getActivity()).getConsumerProfileID() + "_E.jpg";
            }
        } else {
            profileImageFileName = SharedPreferenceData.getInstance(getActivity()).getConsumerProfileID() + "_E.jpg";
        }
    }

    private void updateUI(ConsumerProfile consumerProfile) {

        // The full name is three parts joined with single spaces and is only displayed; it is
        // never written back by setConsumerProfile.
        profileName.setText(consumerProfile.getFirstName() + " " + consumerProfile.getMiddleName() + " " + consumerProfile.getLastName());
        // Loads the avatar from its URL into the image view, with the camera icon as the default
        // drawable.
        UrlImageViewHelper.setUrlDrawable(profileImage,
                consumerProfile.getAvatarImage(),
                R.drawable.camera_icon, 0);
        address.setText(consumerProfile.getAddress1());
        street.setText(consumerProfile.getAddress2());
        city.setText(consumerProfile.getCity());
        zip.setText(consumerProfile.getZipCode());
        zipTextListener(zip);
        email.setText(consumerProfile.getEmail());
        setPhoneNumber(phoneNumber, consumerProfile.getMobilePhone());
        dob.setText(Utils.convertDateFormat(consumerProfile.getBirthDate()));
        updateGenderSpinner(consumerProfile.getGender());
        // Runs last so the avatar name used by later saves comes from the profile just loaded.
        saveProfileImageFileName(consumerProfile.getAvatarImage());
    }

    private void showDatePicker() {

        // Seeds the picker from the date currently shown; Calendar months are zero-based, which is
        // what DatePickerDialog takes, and onDateSet gets the same zero-based month back to pass
        // to Utils.
        Calendar calendar = Calendar.getInstance();
        Date date = Utils.getDateForDateString(dob.getText().toString());
        calendar.setTime(date);


        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        dob.setText(Utils.convertDateFormat(dayOfMonth, monthOfYear, year));
                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }

    /**
     * Launches the camera with EXTRA_OUTPUT set to a freshly created file, so the full photo is
     * written there and the CAMERA_REQUEST result can crop it; an IOException from file creation
     * is only printed and no camera starts.
     */
    private void startCamera() {
        try {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            CameraUri = createImageFile();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUri);
            getActivity().startActivityForResult(cameraIntent, CAMERA_REQUEST);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void chooseImage() {

        // Asks for an image from external media storage; the result arrives with the
        // RESULT_LOAD_IMAGE code.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
    }

    /**
     * Reads the MediaStore DATA column from the first row for the picked URI, or returns null when
     * there is no URI or no cursor.
     */
    private String getFilePath(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        if (selectedImage == null) {
            return null;
        }
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    /**
     * Looks for any activity that handles the crop action for the image; with none it shows a
     * toast, otherwise it targets the first one found explicitly and asks for a 256 by 256 square
     * image returned inline under the "data" extra, which processCropedImage reads.
     */
    private void doCrop(Uri mImageCaptureUri) {


        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mImageCaptureUri, "image/*");

        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {

            showToast("Whoops!", "Can not find image crop app");

        } else {
            // The resolver query above used both URI and image type; Intent.setData clears the
            // type, so the launched intent carries only the URI.
            intent.setData(mImageCaptureUri);

            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);


            // The copy gets an explicit component so the result comes from the first resolved crop
            // activity without a chooser.
            Intent i = new Intent(intent);

            ResolveInfo res = list.get(0);

            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            getActivity().startActivityForResult(i, REQUEST_CROP_ICON);
        }
    }

    /**
     * Turns a file-system path into a file URI for the crop intent.
     */
    private void doCrop(String filepath) {
        Log.d("file path ", filepath);
        File file = new File(filepath);
        Uri mImageCaptureUri = Uri.fromFile(file);
        doCrop(mImageCaptureUri);
    }


    /**
     * Takes the cropped bitmap from the "data" extra, keeps it for the next save and shows it as
     * the preview; null extras leave the previous photo and preview as they were.
     */
    private void processCropedImage(Bundle extras) {
        if (extras != null) {
            profilePhotoBitmap = extras.getParcelable("data");
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            profilePhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
            profileImage.setImageBitmap(profilePhotoBitmap);
        }

    }

    /**
     * Progress is shown before the upload, and on success the dialog stays up while updateProfile
     * runs, which hides it after its own call; on failure the dialog is hidden and no profile
     * update is sent.
     */
    private void uploadImage(final String fileName, final String imageStr) {
        new BackgroundService(this) {

            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... objects) {
                // Calls the gateway directly rather than through the intent service, so a success
                // here reaches updateProfile and not onSuccessDataReceived.
                return WebServiceGateway.getInstance().updateConsumerAvatar(getActivity(), fileName, imageStr).getBooleanVal();
            }

            @Override
            public void doAfter(Object object) {
                boolean status = (Boolean) object;
                if (status) {
                    updateProfile(setConsumerProfile());
                } else {
                    hideProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Second step of the avatar save; it hides the progress dialog in either case and shows
     * confirmation and notifies the listener only when the gateway reports true.
     */
    private void updateProfile(final ConsumerProfile consumerProfile) {
        new BackgroundService(this) {

            @Override
            public Object doItBg(Object... objects) {
                return WebServiceGateway.getInstance().updateConsumerProfile(getActivity(), consumerProfile).getBooleanVal();
            }

            @Override
            public void doAfter(Object object) {
                hideProgressDialog();
                boolean status = (Boolean) object;
                if (status) {
                    updatedProfile();
                }

            }
        }.execute();
    }


    /**
     * Get SocialNWs for Consumer
     */
    private void callGetConsumerSocialNetworks() {
        // Runs after the states load and again after each successful Facebook or Google sign-in to
        // refresh the link status; executeOnExecutor on the thread pool lets it run alongside
        // other AsyncTasks instead of waiting in the serial queue.
        new BackgroundService(this) {

            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... objects) {
                WebServiceResponse response = WebServiceGateway.getInstance().getConsumerSocialNetworks(getActivity());
                // Only the data object is passed on; null means the layout is left unchanged.
                return response.getData();
            }

            @Override
            public void doAfter(Object object) {
                hideProgressDialog();
                if (object != null) {
                    final ConsumerSocialNetworks socialNetworks = (ConsumerSocialNetworks) object;
                    setSocialNWLayout(socialNetworks);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets text, icon and colour for each network from its linked status, and rebinds both click
     * listeners to this result, so after a refresh a tap acts on the latest status; tapping an
     * already linked network does nothing.
     */
    private void setSocialNWLayout(final ConsumerSocialNetworks socialNetworks) {
        if (socialNetworks.isFacebook()) {
            facebookTextView.setText("Connected to Facebook");
            facebookImageView.setImageDrawable(getResources().getDrawable(R.drawable.consumer_profile_facebook_yellow));
            facebookTextView.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            facebookTextView.setText("Connect to Facebook");
            facebookImageView.setImageDrawable(getResources().getDrawable(R.drawable.consumer_profile_facebook_gray));
            facebookTextView.setTextColor(getResources().getColor(R.color.white));
        }

        if (socialNetworks.isGoogle()) {
            googleTextView.setText("Connected to Google+");
            googleImageView.setImageDrawable(getResources().getDrawable(R.drawable.consumer_profile_google_yellow));
            googleTextView.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            googleTextView.setText("Connect to Google+");
            googleImageView.setImageDrawable(getResources().getDrawable(R.drawable.consumer_profile_google_gray));
            googleTextView.setTextColor(getResources().getColor(R.color.white));
        }

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!socialNetworks.isFacebook()) {
                    // Keeps the fragment from being popped while the Facebook sign-in screen
                    // covers it.
                    canPopFragment = false;
                    startFacebook(getActivity(), true, new FacebookSuccessFulSignIn() {
                        @Override
                        public void onSuccessFBLogIN(String FBToken) {
                            callGetConsumerSocialNetworks();
                        }
                    });
                }
            }
        });

        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!socialNetworks.isGoogle()) {
                    connectToGoogle(getActivity(), new GoogleSignIn.GoogleLoginStatus() {
                        @Override
                        public void onGoogleSuccessLogin(String GoogleToken) {
                            callGetConsumerSocialNetworks();
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles gallery, crop and camera results by request code; the chain is pick or camera, then
     * crop, then preview, and canPopFragment stays false until the chain ends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result that is not OK, including a cancelled pick, camera or crop, ends the chain:
        // popping is allowed again and the result goes to the base class.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RESULT_LOAD_IMAGE) {
                Uri selectedImageUri = data.getData();
                // Some pickers return no URI; with no path to crop, popping is allowed again.
                if (selectedImageUri == null) {
                    String picturePath = getFilePath(data);
                    if (picturePath != null) {
                        doCrop(picturePath);
                    } else {
                        canPopFragment = true;
                    }
                } else {
                    doCrop(selectedImageUri);
                }
            } else if (requestCode == REQUEST_CROP_ICON) {
                processCropedImage(data.getExtras());
                canPopFragment = true;
            } else if (requestCode == CAMERA_REQUEST) {
                // With EXTRA_OUTPUT set the photo is in the file behind CameraUri, so the crop is
                // started on that URI and the result intent is not read.
                doCrop(CameraUri);
            } else {
                // Results with other request codes re-enable popping and are passed to the base
                // class, which handles its own requests.
                canPopFragment = true;
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            canPopFragment = true;
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Creates an empty JPEG file in the public Pictures directory and returns its file URI;
     * createTempFile adds unique characters between the prefix and ".jpg", so two photos taken in
     * the same second still get different files.
     */
    protected Uri createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Uri fileUri = Uri.fromFile(image);
        return fileUri;
    }

}
