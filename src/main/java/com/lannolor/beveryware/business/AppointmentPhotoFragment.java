/*
 * Shows a business's photos in a grid whose last cell is a camera cell, zooms a tapped thumbnail
 * into a full-screen ViewPager, and offers menu actions for checking in, booking, sharing and
 * adding the business to the user's network. onActivityCreated reads the arguments, init builds
 * the views and the grid adapter, and then either the superclass photo fetch or an empty list
 * leads to gotEveryWareImages. That method fills imageIds with Google photos, then fetched URLs,
 * then the placeholder. Zooming in and out share startBounds, finalBounds, startScale and
 * mCurrentAnimator, and zooming out uses the thumbnails that getView records in grid_img. A picked
 * photo for a business that is not yet in Everyware is held in photoUri until a background
 * add-to-network call returns a sales site id.
 */
package com.lannolor.beveryware.business;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.AddressLayout;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class AppointmentPhotoFragment extends PhotoFragmentHelper implements FullScreenImageAdapter.ZoomOutListener, BEDialog.DialogItemClickListener {

    /**
     * Bundle keys for the fragment's arguments; each constant's toString() gives its own name, and
     * that name is the key passed to getString and getParcelable.
     */
    public static enum Arguments {
        googlePlaceDTO,
        businessName,
        BusinessDetails
    }

    /**
     * Photo picked while the business is still being added to the network; bgAddToNetwork uploads
     * it only once a nonzero sales site id comes back.
     */
    private Uri photoUri = null;
    String businessName;
    BusinessDetails businessDetails;
    private Animation fromRightAnimation;
    private Animation fromLeftAnimation;

    private LinearLayout grid_layout;
    private GridView gridview;
    private ViewPager expandedImageView;
    /**
     * Thumbnail views indexed by grid position; getView fills them and onZoomOut reads them, and
     * each adapter construction or updateList call reallocates the array to the current imageIds
     * size.
     */
    private RecyclingImageView grid_img[];
    /**
     * Zoom animation now running, or null; a new zoom cancels it first, and the end and cancel
     * listeners set it back to null.
     */
    private Animator mCurrentAnimator;
    /**
     * Rectangles and offset reused across zooms and overwritten by every getSelectedLocation call,
     * so the zoom-out animation targets whichever thumbnail was measured last.
     */
    private Rect startBounds = new Rect();
    private Rect finalBounds = new Rect();
    private Point globalOffset = new Point();
    /**
     * Scale at which the full-size pager matches the thumbnail's adjusted bounds, computed in
     * getSelectedLocation.
     */
    private float startScale;
    private int mShortAnimationDuration;
    private int height, width;
    private LinearLayout.LayoutParams param;
    /**
     * Set by doAction before the Email/SMS dialog opens and read by onItemClick to choose
     * appointment or business text.
     */
    private boolean isShareAppointment;
    /**
     * After gotEveryWareImages the last entry is always the camera placeholder, so only positions
     * below size() - 1 are real photos.
     */
    private ArrayList<String> imageIds;
    private ArrayList<String> googleImageIds;
    private int selectedImagePosition;
    private ImageAdapter imageAdapter;
	private View grid_thum;
	private FrameLayout container;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    GoogleBusinessDetails googleBusinessDetails;
    AddressLayout addressLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_appointment_photo, null);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fields are filled before the superclass step runs; the second call below repeats the
        // read only to get the boolean that decides whether init may run.
        processIntentData(getArguments());
        super.onActivityCreated(savedInstanceState);

        // init dereferences googleBusinessDetails, and processIntentData returns true only when
        // that object is present.
        if (continueNext() && processIntentData(getArguments())) {
            init(getView());
            // A sales site id of 0 means there is no Everyware record to fetch photos for; the
            // empty list still gives a grid holding Google photos plus the camera cell.
            if (businessDetails.getBusinessSalesSiteID() != 0) {
                getBusinessPhoto(businessDetails.getBusinessSalesSiteID());
            } else {
                gotEveryWareImages(new ArrayList<String>());
            }
        }
    }

    /**
     * Returns true only when the googlePlaceDTO parcelable is present; businessName and
     * businessDetails are read as well but may be null without affecting the result.
     */
    private boolean processIntentData(Bundle data) {
        boolean isProcessFull = false;
        if (data != null) {
            businessName = data.getString(Arguments.businessName.toString());
            googleBusinessDetails = data.getParcelable(Arguments.googlePlaceDTO.toString());
            businessDetails = data.getParcelable(Arguments.BusinessDetails.toString());
            if (googleBusinessDetails != null)
                isProcessFull = true;

        }

        return isProcessFull;
    }

    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    @Override
    protected String setActionHeader() {
        return "Photos";
    }

    @Override
    protected String setActionHeaderColor() {
        return "#f8be06";
    }

    @Override
    protected boolean isDefaultHeader() {
        return false;
    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    public void newArgumentReceived(boolean needToClearAll, Bundle newData) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> newList) {
        // Example: appointment data for an Everyware business yields Check_In, Book_Appointment,
        // Share_Appointment and Share_Business, while a plain Google-only business yields
        // Share_Business and Add_to_My_Network.
        if (businessDetails != null) {
            if (businessDetails instanceof AppointmentDetailsData || businessDetails.isEverywareBusiness()) {
                newList.add(BEDialog.DialogID.Check_In);
                newList.add(BEDialog.DialogID.Book_Appointment);
            }

            if (businessDetails instanceof AppointmentDetailsData)
                newList.add(BEDialog.DialogID.Share_Appointment);

            newList.add(BEDialog.DialogID.Share_Business);

            if (!businessDetails.isEverywareBusiness())
                newList.add(BEDialog.DialogID.Add_to_My_Network);
        }
    }

    @Override
    public void OnMenuItemSelected(BEDialog.DialogID item) {
        switch (item) {
            case Check_In:
                startFragment("Check In", getCheckInFragment(businessDetails));
                break;
            case Share_Appointment:
                doAction(true);
                break;
            case Share_Business:
                doAction(false);
                break;
            case Book_Appointment:
                // Only appointment data opens the category chooser here; any other business falls
                // through to the superclass handling of the same item.
                if (businessDetails instanceof AppointmentDetailsData)
                    clickOnBookAppointmentButton();
                else
                    super.OnMenuItemSelected(item);
                break;
            case Add_to_My_Network:
                checkGoogleBusiness(businessDetails, false);
                break;
            default:
                super.OnMenuItemSelected(item);
                break;
        }
    }

    @Override
    public void onItemClick(BEDialog.DialogID item) {
        switch (item) {
            case Email:
                // Appointment data shared as an appointment gets the appointment text, and
                // anything else gets the business text.
                if (isShareAppointment && businessDetails instanceof AppointmentDetailsData)
                    sendEmail(getAppointmentText((AppointmentDetailsData) businessDetails));
                else
                    sendEmail(getBusinessText(businessDetails));
                break;
            case SMS:
                if (isShareAppointment && businessDetails instanceof AppointmentDetailsData)
                    sendSMS(getAppointmentText((AppointmentDetailsData) businessDetails));
                else
                    sendSMS(getBusinessText(businessDetails));
                break;
            default:
                super.onItemClick(item);
                break;
        }
    }

    /**
     * Makes blocking web calls, so it runs only from doItBg. It looks the business up by its
     * Google id. An id of 0 inserts the business and returns the id the insert reports, which may
     * itself be 0. A nonzero id links the existing record to the consumer's network and returns
     * that id.
     */
    private int addToNetwork() {
        int salesSiteId = 0;
        /*To check if Business is already exists in everyware*/
        WebServiceResponse bizResponse = WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(getActivity(), businessDetails.getBusinessGoogleID());
        salesSiteId = ((EverywareBusinessDetails) bizResponse.getData()).getBusinessSalesSiteID();

        if (salesSiteId == 0) {// Adds business into network when everyware doesn't have this business into DB.
            WebServiceResponse bizInsertResponse = WebServiceGateway.getInstance().insertBusinessFromConsumerWithSalesSiteID(getActivity(), businessDetails);
            salesSiteId = bizInsertResponse.getIntVal();
        } else//Adds business into consumer network when business exist in everyware but doesn't from this consumer
            WebServiceGateway.getInstance().insertBusinessIntoConsumerNetwork(getActivity(), "" + salesSiteId);
        return salesSiteId;
    }

    /**
     * Shows a progress dialog, adds the business off the main thread, and on return does nothing
     * more when the id is 0.
     */
    private void bgAddToNetwork() {
        new BackgroundService() {
            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... objects) {
                return addToNetwork();
            }

            @Override
            public void doAfter(Object salesSiteId) {
                hideProgressDialog();
                int bizId = (Integer) salesSiteId;
                if (bizId != 0) {
                    // businessAdded must run before the upload below, because the upload reads the
                    // sales site id from businessDetails rather than from bizId.
                    businessAdded(bizId);
                    updateActionMenuList();
                    if (photoUri != null) {
                        uploadBusinessPhoto(businessDetails.getBusinessSalesSiteID(), photoUri);
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void selectedPhoto(Uri imageUri) {
        // A business not yet in Everyware has no sales site id to upload to, so the photo waits in
        // photoUri until bgAddToNetwork supplies one; otherwise it uploads at once and any pending
        // photo is cleared.
        if (!businessDetails.isEverywareBusiness()) {
            photoUri = imageUri;
            bgAddToNetwork();
        } else {
            photoUri = null;
            uploadBusinessPhoto(businessDetails.getBusinessSalesSiteID(), imageUri);
        }
    }

    @Override
    protected void gotEveryWareImages(ArrayList<String> urlList) {
        // Rebuilds the list from scratch. Example: 2 Google photos and 3 fetched URLs give 6
        // entries, where positions 0 to 4 are photos and position 5 is the camera cell.
        imageIds = new ArrayList<String>();

        if (googleImageIds != null) {
            for (int i = 0; i < googleImageIds.size(); i++) {
                imageIds.add(googleImageIds.get(i));
            }
        }

        for (int i = 0; i < urlList.size(); i++) {
            imageIds.add(urlList.get(i));
        }

        // Last cell is the camera placeholder
        imageIds.add("2130837595");
        // Resizes grid_img on the existing adapter; the new adapter set below allocates it again
        // at the same size. The activity check skips the grid update when the fragment is no
        // longer attached.
        imageAdapter.updateList();
        imageAdapter.notifyDataSetChanged();
        if (getActivity() != null)
            gridview.setAdapter(new ImageAdapter(getActivity()));
    }

    @Override
    protected void businessAdded(int salesSiteId) {
        businessDetails.setBusinessAsEveryware();
        businessDetails.setBusinessSalesSiteID(salesSiteId);
    }

    private void clickOnBookAppointmentButton() {
            // Passes the current sales site id, which is 0 for a business that was never added to
            // Everyware.
            startFragment("Choose Category", getAddAppointmentChooseCategoryFragment(businessDetails.getBusinessSalesSiteID(), businessDetails));
    }

    /**
     * Stores which text to share before showing the bottom dialog, whose Email or SMS choice comes
     * back through onItemClick.
     */
    public void doAction(boolean isShareAppointment) {
        this.isShareAppointment = isShareAppointment;
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(), this);
    }

    private ArrayList<BEDialog.DialogID> addItems() {
        ArrayList<BEDialog.DialogID> m_data = new ArrayList<BEDialog.DialogID>();
        m_data.add(BEDialog.DialogID.Email);
        m_data.add(BEDialog.DialogID.SMS);
        m_data.add(BEDialog.DialogID.Cancel);

        return m_data;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
        super.onSuccessDataReceived(method, data);

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
        super.onFailureDataReceived(method, data);

    }

    /**
     * method to initialize controls
     **/
    private void init(View v) {

        // Loads the two slide-in animations from resources and stores them in fields.
        fromRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right);
        fromLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_left);
        grid_layout = (LinearLayout) v.findViewById(R.id.grid_layout);
        addressLayout = (AddressLayout)v.findViewById(R.id.addressLayout);

        // Appends state and zip only when they are non-empty, giving for example "12 Main St, CA,
        // 94000" or just "12 Main St".
        String address = googleBusinessDetails.getBusinessAddress();
        if(!googleBusinessDetails.getBusinessState().isEmpty())
            address += ", " + googleBusinessDetails.getBusinessState();
        if(!googleBusinessDetails.getBusinessZipCode().isEmpty())
            address += ", " + googleBusinessDetails.getBusinessZipCode();
        addressLayout.setAddress(businessName, address);
        addressLayout.setPhone("");
        addressLayout.setPhoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"".isEmpty())
                    makeCall("");
            }
        });

        // The first Google photo, when there is one, doubles as the business logo in the address
        // header.
        if(googleBusinessDetails.getBusinessPhotoData() != null && !googleBusinessDetails.getBusinessPhotoData().isEmpty())
            addressLayout.setBusinessLogo("" + googleBusinessDetails.getBusinessPhotoData().get(0));

        expandedImageView = (ViewPager) v.findViewById(R.id.selected_zoom_imageview);
        expandedImageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The count leaves out the camera placeholder: with 6 entries, page 0 shows "1 of
                // 5".
                updateHeader((position + 1) + " of " + (imageIds.size() - 1));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}


        });
		// This frame's visible rectangle becomes the zoom target bounds in getSelectedLocation.
		container = (FrameLayout) v.findViewById(R.id.grid_main_layout);
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        imageIds = new ArrayList<String>();
        // The grid stays empty until gotEveryWareImages replaces imageIds and sets a fresh
        // adapter.
        googleImageIds = googleBusinessDetails.getBusinessPhotoData();
        gridview = (GridView) v.findViewById(R.id.appt_grid_view);
        imageAdapter = new ImageAdapter(getActivity());
        gridview.setAdapter(imageAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The last cell is the camera placeholder and opens the photo-choice flow; every
                // other cell zooms in.
                if (position != imageIds.size() - 1) {
                    zoomImageFromThumb(view, position);
                } else {
                    chooseOption();
                }
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onZoomOut(int position) {
		updateHeader("Photos");
        // Measures the thumbnail for the page now shown, which may differ from the one first
        // tapped. If that cell was never rendered the entry is null, getSelectedLocation does
        // nothing, and the bounds and grid_thum from the previous measurement are reused.
        getSelectedLocation(grid_img[position]);
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet set = new AnimatorSet();
        // Each animator is given only an end value, so it starts from the pager's current position
        // and scale and shrinks it back onto the thumbnail bounds.
        set.play(ObjectAnimator
                .ofFloat(expandedImageView, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expandedImageView, View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expandedImageView, View.SCALE_X, startScale))
                .with(ObjectAnimator
                        .ofFloat(expandedImageView, View.SCALE_Y, startScale));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // The end and cancel handlers do the same work, so the grid comes back even when a newer
        // zoom cancels this one.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                grid_thum.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                grid_layout.setVisibility(View.VISIBLE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                grid_thum.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                grid_layout.setVisibility(View.VISIBLE);
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void zoomImageFromThumb(View thumbView, int image) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        selectedImagePosition = image;
        // A new pager adapter is built over the same imageIds list on every zoom, with this
        // fragment as the listener that receives onZoomOut.
        FullScreenImageAdapter fullZoomAdapter = new FullScreenImageAdapter(getActivity(), imageIds, this);
        expandedImageView.setAdapter(fullZoomAdapter);
        expandedImageView.setCurrentItem(image);
        // Must run before the animators are built, because they read startBounds and startScale as
        // computed here.
        getSelectedLocation(thumbView);

        expandedImageView.setVisibility(View.VISIBLE);
        grid_layout.setVisibility(View.GONE);

        // Scaling about the top-left corner keeps the pager's X and Y aligned with the top-left of
        // the bounds rectangles while it grows.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expandedImageView, View.X, startBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator
                        .ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    /**
     * Fills startBounds and finalBounds in container-local coordinates, then widens startBounds to
     * the container's aspect ratio, centred on the thumbnail, so the pager can scale uniformly
     * from it. A null view leaves every field unchanged.
     */
    private void getSelectedLocation(View thumbView) {
        if (thumbView != null) {
            grid_thum = thumbView;
            thumbView.getGlobalVisibleRect(startBounds);
            container.getGlobalVisibleRect(finalBounds, globalOffset);
            // Subtracting the container's global offset turns both rectangles into coordinates
            // relative to the container, which is what View.X and View.Y use.
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // If the container is relatively wider than the thumbnail, the heights are matched and
            // the start bounds are widened on both sides.
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {
                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = startScale * finalBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {
                // Example: a 1080x1600 container and a 378x378 thumbnail take this branch, giving
                // startScale 0.35, startHeight 560 and deltaHeight 91, so top moves up 91 and
                // bottom moves down 91. Rect fields are ints, so the compound assignments truncate
                // fractional deltas.
                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = startScale * finalBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }
            thumbView.setAlpha(1f);
        }
    }

    private class ImageAdapter extends BaseAdapter {
        Context context;

        /**
         * Allocates grid_img to match imageIds and caches the screen size in the fragment's height
         * and width fields, which setImageSize uses for cell size.
         */
        public ImageAdapter(Context context) {
            this.context = context;
            if (imageIds != null)
                grid_img = new RecyclingImageView[imageIds.size()];
            else
                grid_img = new RecyclingImageView[0];
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;
        }

        public void updateList() {
            if (imageIds != null)
                grid_img = new RecyclingImageView[imageIds.size()];
            else
                grid_img = new RecyclingImageView[0];
        }

        @Override
        public int getCount() {
            // Counts the placeholder as well, so the grid shows one more cell than there are
            // photos.
            return imageIds != null ? imageIds.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // The holder is stored under the layout id as a tag key, and a recycled view reuses it
            // without inflating again.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.photo_cell_layout, null);
                holder = new ViewHolder();
                holder.cell_image = (RecyclingImageView) convertView.findViewById(R.id.photo_cell_img);
                holder.photo_cell_prProgressBar = (ProgressBar) convertView.findViewById(R.id.photo_cell_progressBar);

                // Sizing happens only at inflation time, because recycled views keep their layout
                // params.
                setImageSize(holder.cell_image);
                convertView.setTag(R.layout.photo_cell_layout, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.layout.photo_cell_layout);
            }

            // A recycled view is recorded under the newest position it shows, which is the one
            // onZoomOut will measure for that position.
            grid_img[position] = holder.cell_image;
            holder.photo_cell_prProgressBar.setVisibility(View.VISIBLE);
            // Every position except the last loads its image from a URL, and the progress bar
            // stays visible until the load callback fires.
            if (position != imageIds.size() - 1) {
				Log.d("image Url is123 " + position, imageIds.get(position));
                UrlImageViewHelper.setUrlDrawable(holder.cell_image,
                        imageIds.get(position), new UrlImageViewCallback() {
                            @Override
                            public void onLoaded(ImageView imageView,
                                                 Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                                holder.photo_cell_prProgressBar.setVisibility(View.GONE);
                                // The pop-in scale animation plays only for network loads; images
                                // served from cache appear at once.
                                if (!loadedFromCache) {
                                    ScaleAnimation scale = new ScaleAnimation(0, 1,
                                            0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                    scale.setDuration(300);
                                    scale.setInterpolator(new OvershootInterpolator());
                                    imageView.startAnimation(scale);
                                }
                            }
                        });
            } else {
                holder.photo_cell_prProgressBar.setVisibility(View.GONE);
                holder.cell_image.setImageResource(R.drawable.camera_icon);
            }
            return convertView;
        }

        private void setImageSize(RecyclingImageView cell_image) {
            // Square cells 35% of screen width: on a 1080-pixel-wide screen each cell is 378x378
            // with 3-pixel padding.
            cell_image.setLayoutParams(new RelativeLayout.LayoutParams(width * 35 / 100, width * 35 / 100));
            cell_image.setPadding(3, 3, 3, 3);
            cell_image.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        private class ViewHolder {
            RecyclingImageView cell_image;
            ProgressBar photo_cell_prProgressBar;
        }

    }
}
