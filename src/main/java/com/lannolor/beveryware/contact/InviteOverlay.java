/*
 * Shows shares that other users made, either businesses or categories, one dialog at a time, and
 * records whether each is accepted or declined. A caller passes a context and a source kind to
 * showSharingOverlay. A background fetch then loads the shares and pushes them onto a stack, and
 * showRateInSequence pops one and builds its dialog. Each dialog fills its text at once and loads
 * its address and logo in a second background call; submitting, declining or cancelling it pops
 * the next share. One shared instance holds the context, stack, source kind and listener, so a
 * later call replaces the state left by an earlier one.
 */
package com.lannolor.beveryware.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.ConsumerExperience;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Stack;

public class InviteOverlay {
    /**
     * Created lazily by getInstance with no locking, so a single instance is guaranteed only when
     * getInstance is reached from one thread.
     */
    private static InviteOverlay inviteOverlay = null;
    /**
     * Holds the shares still to be shown; it is refilled on each fetch and loses one item per
     * dialog shown.
     */
    private Stack<ConsumerExperience> experienceStack;
    private ArrayList<ConsumerExperience> experienceArrayList;
    /**
     * Must be an Activity, because createRateDialog casts it to check isFinishing; it is also
     * passed to every web-service call.
     */
    private Context context;
    private InviteSourceArguments sourceArguments;
    private BusinessShareStackEmptyListener businessShareStackEmptyListener;
    /**
     * Makes the empty-stack callback fire once per business fetch: a ForBusiness fetch resets it
     * to false, and it becomes true only after the listener has been told.
     */
    private boolean isStackEmpty;

    private InviteOverlay() {
        experienceStack = new Stack<ConsumerExperience>();
        experienceArrayList = new ArrayList<ConsumerExperience>();
    }

    public static InviteOverlay getInstance() {
        if (inviteOverlay == null) {
            inviteOverlay = new InviteOverlay();
        }
        return inviteOverlay;
    }

    /**
     * Keeps any listener set by an earlier three-argument call, since the instance is shared.
     */
    public void showSharingOverlay(Context context, InviteSourceArguments sourceArguments) {
        this.context = context;
        this.sourceArguments = sourceArguments;
        callGetSharedType(sourceArguments);
    }

    public void showSharingOverlay(Context context, InviteSourceArguments sourceArguments, BusinessShareStackEmptyListener businessShareStackEmptyListener) {
        this.context = context;
        this.sourceArguments = sourceArguments;
        this.businessShareStackEmptyListener = businessShareStackEmptyListener;
        callGetSharedType(sourceArguments);
    }

    /**
     * The argument, not each share, decides which list is fetched; only a business fetch re-arms
     * the empty-stack callback.
     */
    private void callGetSharedType(final InviteSourceArguments sourceArguments) {
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                ArrayList listData = null;
                switch (sourceArguments) {
                    case ForBusiness:
                        isStackEmpty = false;
                        listData = WebServiceGateway.getInstance().getSharedBusinesses(context).getListData();
                        break;
                    case ForCategory:
                        listData = WebServiceGateway.getInstance().getSharedUniverseCategories(context).getListData();
                        break;
                }
                return listData;
            }

            @Override
            public void doAfter(Object value) {
                // A null result from either call shows nothing and does not notify the listener.
                if (value != null) {
                    addToStack((ArrayList<ConsumerExperience>) value);
                    showRateInSequence();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing first makes a new fetch replace shares left from an earlier run. Pushing in list
     * order means the last item is shown first: for a list A, B, C the pops give C, B, A.
     */
    private void addToStack(ArrayList<ConsumerExperience> experiences) {
        experienceStack.clear();
        for (ConsumerExperience experience : experiences) {
            experienceStack.push(experience);
        }
    }

    /**
     * Runs once after a fetch and again after each dialog closes, so dialogs appear one after
     * another rather than all at once. On an empty stack the listener is told only if one is set;
     * with no listener, isStackEmpty stays false.
     */
    private void showRateInSequence() {
        if (experienceStack != null) {
            if (experienceStack.size() > 0) {
                ConsumerExperience experience = experienceStack.pop();
                createRateDialog(experience);
            } else {
                if(!isStackEmpty) {
                    if (businessShareStackEmptyListener != null) {
                        businessShareStackEmptyListener.isShareBusinessStackEmpty(true);
                        isStackEmpty = true;
                    }
                }
            }
        }
    }

    private void createRateDialog(final ConsumerExperience experience) {
        // If the activity is finishing, no dialog is built, and the rest of the stack stays
        // unshown, because only a closed dialog pops the next share.
        if (!((Activity) context).isFinishing()) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflator.inflate(R.layout.invite_overlay, null, false);

            final Dialog menu_dialog = new Dialog(context, R.style.MyCustomConsumerResponseTheme);
            menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background means only the inflated layout is drawn, without a
            // default dialog frame behind it.
            menu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menu_dialog.setContentView(view);

            ViewHolder holder = new ViewHolder();
            holder = initView(holder, menu_dialog, experience);
            final ViewHolder finalHolder = holder;
            fillUpData(finalHolder, menu_dialog, experience);
            // Address and logo come later from a separate background lookup and can arrive after
            // the dialog has already closed.
            setGooglePlacesData(finalHolder, context, experience);

            // Cancelling the dialog, for example with Back, moves to the next share without
            // recording an accept or a skip.
            menu_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showRateInSequence();
                }
            });
            menu_dialog.show();
        }
    }

    private void fillUpData(ViewHolder holder, Dialog dialog, ConsumerExperience experience) {
        // The share's own ID picks the title, so a share keeps the right label even if a later
        // fetch has changed sourceArguments.
        switch (kindOf(experience)) {
            case ForBusiness:
                holder.businessName.setText(experience.getBusinessName());
                break;
            case ForCategory:
                holder.businessName.setText(experience.getCategoryName());
                break;
        }
        holder.commentsTxt.setText(experience.getComments());
        holder.sharedBy.setText("Shared by " + experience.getSharedBy());
    }

    private void setGooglePlacesData(final ViewHolder holder, final Context context, final ConsumerExperience experience) {
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                GooglePlaceInfo googlePlaceInfo = new GooglePlaceInfo(context);
                // Looks up the place by the share's stored Google reference; a null result leaves
                // the address and logo as the layout set them.
                return googlePlaceInfo.getGooglePlace(experience.getGoogleReference());

            }

            @Override
            public void doAfter(Object value) {
                GoogleBusinessDetails details = (GoogleBusinessDetails) value;
                if (details != null) {
                    setGoogleDetails(holder, details, experience);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends state and zip code only when they are non-empty. For example, address "12 Main St",
     * state "CA" and an empty zip give "12 Main St, CA". The state and zip getters are
     * dereferenced directly, so they must not return null.
     */
    private void setGoogleDetails(ViewHolder holder, GoogleBusinessDetails value, ConsumerExperience experience) {
        String address = value.getBusinessAddress();
        if (!value.getBusinessState().isEmpty()) {
            address += ", " + value.getBusinessState();
        }
        if (!value.getBusinessZipCode().isEmpty()) {
            address += ", " + value.getBusinessZipCode();
        }

        // An override logo with non-blank text wins over Google photos; otherwise only the first
        // photo is used. Both calls show the bundled business logo as the placeholder.
        if (experience.getOverrideLogo() != null && !experience.getOverrideLogo().trim().isEmpty()) {
            UrlImageViewHelper.setUrlDrawable(holder.profileImage, experience.getOverrideLogo(), R.drawable.everyware_business_logo);
        } else if (value.getBusinessPhotoData() != null && value.getBusinessPhotoData().size() > 0) {
            UrlImageViewHelper.setUrlDrawable(holder.profileImage, value.getBusinessPhotoData().get(0), R.drawable.everyware_business_logo);
        }

        holder.businessAddress.setText(address);
    }

    /**
     * Wires both buttons with this share captured, so each accept or skip is recorded for the
     * share that is on screen.
     */
    private ViewHolder initView(ViewHolder holder, final Dialog view, final ConsumerExperience experience) {
        holder.profileImage = (ImageView) view.findViewById(R.id.invite_overlay_business_image);
        holder.businessName = (TextView) view.findViewById(R.id.invite_overlay_business_name);
        holder.sharedBy = (TextView) view.findViewById(R.id.invite_overlay_business_shared_by);
        holder.businessAddress = (TextView) view.findViewById(R.id.invite_overlay_business_address);
        holder.commentsTxt = (TextView) view.findViewById(R.id.invite_overlay_comments_txt);
        holder.submitBtn = (TextView) view.findViewById(R.id.invite_overlay_submit_btn);
        holder.noThanksBtn = (TextView) view.findViewById(R.id.invite_overlay_no_thanks_btn);

        holder.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callInsertSharedType(experience);
                // dismiss, unlike cancel, does not fire the OnCancelListener, so the next share is
                // popped once here and not twice.
                view.dismiss();
                showRateInSequence();
            }
        });

        holder.noThanksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a decline; a business skip sends only SalesSiteSharedID, while an accept
                // also sends SalesSiteID.
                callInsertSkippedSharedType(experience);
                view.dismiss();
                showRateInSequence();
            }
        });

        return holder;
    }

    /**
     * Groups the dialog's views so fillUpData and the Google callback can reach them after
     * initView has looked them up.
     */
    private class ViewHolder {
        ImageView profileImage;
        TextView businessName;
        TextView sharedBy;
        TextView businessAddress;
        TextView commentsTxt;
        TextView submitBtn;
        TextView noThanksBtn;
    }

    /**
     * Records an accepted share on a background thread, with the kind taken from the share itself.
     * The returned flag is not acted on, and the next dialog is shown without waiting for it.
     */
    private void callInsertSharedType(final ConsumerExperience experience) {
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                Boolean isSaved = false;
                switch (kindOf(experience)) {
                    case ForBusiness:
                        isSaved = WebServiceGateway.getInstance().insertSharedBusiness(context, experience.getSalesSiteSharedID(), experience.getSalesSiteID()).getBooleanVal();
                        break;
                    case ForCategory:

                        isSaved = WebServiceGateway.getInstance().insertSharedUniverseCategory(context, experience.getSharedUniverseCategoryID()).getBooleanVal();
                        break;
                }
                return isSaved;
            }

            @Override
            public void doAfter(Object value) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same pattern as callInsertSharedType but calls the skip endpoints, keyed by the
     * same share IDs.
     */
    private void callInsertSkippedSharedType(final ConsumerExperience experience) {
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                Boolean isSaved = false;
                switch (kindOf(experience)) {
                    case ForBusiness:
                        isSaved = WebServiceGateway.getInstance().insertSkippedSharedBusiness(context, experience.getSalesSiteSharedID()).getBooleanVal();
                        break;
                    case ForCategory:
                        isSaved = WebServiceGateway.getInstance().insertSkippedSharedUniverseCategory(context, experience.getSharedUniverseCategoryID()).getBooleanVal();
                        break;
                }
                return isSaved;
            }

            @Override
            public void doAfter(Object value) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A share names its own kind: only a category share carries its SharedUniverseCategoryID. The
     * shared sourceArguments may have been replaced by another fetch since this share was shown.
     */
    private static InviteSourceArguments kindOf(ConsumerExperience experience) {
        // A share whose category ID is 0 is treated as a business share.
        return experience.getSharedUniverseCategoryID() != 0 ? InviteSourceArguments.ForCategory : InviteSourceArguments.ForBusiness;
    }

    /**
     * Chooses which list showSharingOverlay fetches; kindOf derives the same value for each
     * individual share.
     */
    public enum InviteSourceArguments {
        ForBusiness, ForCategory
    }

    /**
     * Receives true when the stack runs empty while isStackEmpty is false; only a business fetch
     * re-arms that flag.
     */
    public interface BusinessShareStackEmptyListener {
        void isShareBusinessStackEmpty(boolean isEmpty);
    }
}
