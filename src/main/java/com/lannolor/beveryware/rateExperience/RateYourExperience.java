/*
 * Keeps one process-wide instance that drives the rating dialogs. The list path fetches pending
 * experiences, fills experienceStack and pops one per dialog. Each dialog's cancel listener, fired
 * after submit, skip or back, pops the next one until the stack is empty. The ad hoc path shows a
 * single dialog and chains nothing. Submits and skips run as thread-pool tasks and do not hold up
 * the next dialog. activity holds the last caller, so every dialog is built on it.
 */
package com.lannolor.beveryware.rateExperience;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolor.beveryware.R;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.ConsumerExperience;
import com.lannolor.services.pojo.EverywareBusinessDetails;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Asks the consumer to rate businesses: the experiences the server holds as pending, one dialog at
 * a time (each rated or skipped), or one business the consumer chose to review.
 */
public class RateYourExperience {

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the activity it last received.
     */
    private static RateYourExperience rateYourExperience;
    /**
     * Items are popped from the top, so a fetched list [A, B, C] is shown as C, then B, then A.
     */
    private Stack<ConsumerExperience> experienceStack = new Stack<ConsumerExperience>();
    /**
     * Replaced by each public call. Dialogs and toasts use it, and createRateDialog shows nothing
     * while it is finishing.
     */
    private Activity activity;
    /**
     * The last dialog shown. Only the list path checks it, to avoid fetching while a dialog is
     * open.
     */
    private Dialog rateDialog;

    private RateYourExperience() {
    }

    public static RateYourExperience getInstance() {
        if (rateYourExperience == null) {
            rateYourExperience = new RateYourExperience();
        }
        return rateYourExperience;
    }

    /**
     * Fetches the pending experiences and shows them in sequence. Nothing is fetched while a rating
     * dialog is still open, so repeated calls do not stack dialogs.
     */
    public void showRateExperienceDialog(Activity activity, Fragment fragment) {
        if (rateDialog != null && rateDialog.isShowing()) return;
        this.activity = activity;
        final Context context = activity;
        // Runs on the thread pool so it does not queue behind other AsyncTasks on the serial
        // executor.
        new BackgroundService(fragment) {
            @Override
            public Object doItBg(Object... params) {
                return WebServiceGateway.getInstance().getBusinessesForConsumerExperience(context).getListData();
            }

            @Override
            public void doAfter(Object value) {
                // A null list leaves the stack untouched and shows nothing.
                if (value != null) {
                    // Cleared first so leftovers from an earlier round are replaced, not mixed in.
                    experienceStack.clear();
                    experienceStack.addAll((ArrayList<ConsumerExperience>) value);
                    showRateInSequence();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rates the given business outside the pending list.
     */
    public void showRateExperienceDialog(Activity activity, Fragment fragment, BusinessDetails businessDetails) {
        this.activity = activity;
        // No fetch and no stack: the dialog is shown at once, with experience null.
        createRateDialog(businessDetails.getBusinessName(), null, businessDetails);
    }

    private void showRateInSequence() {
        // An empty stack ends the sequence with nothing shown.
        if (!experienceStack.isEmpty()) {
            ConsumerExperience experience = experienceStack.pop();
            createRateDialog(experience.getBusinessName(), experience, null);
        }
    }

    /**
     * Exactly one of experience (a pending one) and businessDetails (an ad hoc one) is set. Closing
     * a pending one's dialog in any way moves on to the next.
     */
    private void createRateDialog(String businessName, final ConsumerExperience experience, final BusinessDetails businessDetails) {
        // The fetch can finish after the activity closes. No dialog is built on a finishing
        // activity, which also ends the sequence.
        if (activity == null || activity.isFinishing()) return;
        final Dialog dialog = new Dialog(activity, R.style.MyCustomConsumerResponseTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_experience_dialog);
        ((TextView) dialog.findViewById(R.id.rate_experience_business_name_txt)).setText(businessName);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rate_experience_rating_bar);
        final EditText commentsEdit = (EditText) dialog.findViewById(R.id.rate_experience_comments_edt);

        dialog.findViewById(R.id.rate_experience_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Half stars are cut off, so 3.5 becomes 3. A result of 0 means no star was chosen
                // and keeps the dialog open.
                int starCount = (int) ratingBar.getRating();
                if (starCount == 0) {
                    Toast.makeText(activity, "Please choose a star rating.", Toast.LENGTH_SHORT).show();
                    return;
                }
                callInsertExperience(experience, businessDetails, starCount, commentsEdit.getText().toString().trim());
                // cancel rather than dismiss, so the cancel listener runs and the next pending
                // dialog appears.
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.rate_experience_skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad hoc dialog has nothing pending to mark as skipped, so it just closes.
                if (experience != null) callInsertSkippedExperience(experience);
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (experience != null) showRateInSequence();
            }
        });
        // Stored so that a later showRateExperienceDialog call can see a dialog is still showing.
        rateDialog = dialog;
        dialog.show();
    }

    /**
     * A business without a sales site id is looked up by its Google id first.
     */
    private void callInsertExperience(final ConsumerExperience experience, final BusinessDetails businessDetails,
                                      final int starCount, final String comments) {
        final Context context = activity;
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                WebServiceGateway gateway = WebServiceGateway.getInstance();
                // A pending experience is saved by its pending id; the ad hoc path saves by the
                // business's sales site id.
                if (experience != null)
                    return gateway.insertConsumerExperience(context, experience.getPendingConsumerExperienceID(), starCount, comments).getBooleanVal();
                int salesSiteID = businessDetails.getBusinessSalesSiteID();
                // The lookup's getData is cast to EverywareBusinessDetails, and both the lookup
                // and the insert run in the same background call.
                if (salesSiteID == 0)
                    salesSiteID = ((EverywareBusinessDetails) gateway.getBusinessDetailsByGoogleID(context, businessDetails.getBusinessGoogleID()).getData()).getBusinessSalesSiteID();
                return gateway.insertConsumerExperienceAdHoc(context, salesSiteID, starCount, comments).getBooleanVal();
            }

            @Override
            public void doAfter(Object isSaved) {
                // Only a false result shows a toast; a successful save is silent.
                if (!(Boolean) isSaved)
                    Toast.makeText(context, "We couldn't save your rating.", Toast.LENGTH_SHORT).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * No doAfter is overridden here, so this code shows the user nothing about the outcome of a
     * skip.
     */
    private void callInsertSkippedExperience(final ConsumerExperience experience) {
        final Context context = activity;
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                return WebServiceGateway.getInstance().insertSkippedConsumerExperience(context, experience.getPendingConsumerExperienceID()).getBooleanVal();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
