/*
 * Shows the user's universe categories in a drag-sortable list and lets them create, rename,
 * reorder, remove and share categories. Each change goes out as a service request built by a small
 * private helper, and replies come back through onSuccessDataReceived, which refetches the list
 * after a create or rename and ends rearrange mode after a reorder. The fetched list object is
 * shared by the adapter and the drop listener, so local removals and drag moves change the same
 * data that later drag indexes refer to. Each row is a view flipper whose second child holds the
 * row actions, and the adapter keeps at most one row flipped. Tapping a row opens its category, or
 * opens an overlay for adding businesses when the category has none.
 */
package com.lannolor.beveryware.universe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.contact.ContactDetails;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.BusinessUtils;
import com.lannolor.beveryware.new_business_near_by.BusinessSearch;
import com.lannolor.beveryware.universe.category_list.UniverseCategoryListFragment;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.CustomListView.DragSortListView;
import com.lannolor.beveryware.widget.CustomViewFlipper;
import com.lannolor.beveryware.widget.UiUtils;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.universe_pojo.UniverseCategories;

import java.util.ArrayList;

public class UniverseCategoryViewFragment extends CustomFragment
{
    private DragSortListView listView;
    private CategoryListAdapter listAdapter;
    private RelativeLayout createCategoryLayout;
    private ImageView addIcon;
    private TextView createCategoryTxtName;
    private EditText createCategoryEditName;
    private boolean isRearrangeShowing = false;
    /**
     * One builder is kept for the whole fragment and reused by every rename dialog; each call to
     * showNameChangeDialog sets a new view, title and both buttons on it before showing it.
     */
    private AlertDialog.Builder alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_universe_category_view, container, false);
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method callbackID, WebServiceResponse response)
    {
        // Dispatches on which request succeeded. Only the four methods below have a case; any
        // other callback ID returns with no change to the screen.
        switch (callbackID)
        {
            case GetUniverseCategoriesByConsumerProfileID:
                gotAllUniverseCategoryList(response.getListData());
                break;

            case InsertNewUniverseCategoryByConsumerProfileID:
                // The activity can be gone by the time the reply arrives, so the popup is skipped
                // when the fragment is detached; the list refresh still runs.
                if (getActivity() != null)
                    BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Add_Business_To_My_Network);
                getAllUniverseCategoryList();
                // Stacking from the bottom with always-scroll transcript mode keeps the list
                // pinned to its last rows once the refetched categories are bound.
                listView.setStackFromBottom(true);
                listView.setTranscriptMode(DragSortListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                break;

            case UpdateUniverseCategorySortOrder:
                // Clearing this flag re-enables opening a category by tapping its row; until a
                // reorder succeeds, a row tap only ends rearrange mode.
                isRearrangeShowing = false;
                break;

            case RenameUniverseCategory:
                getAllUniverseCategoryList();
                break;

        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method callbackID, WebServiceResponse response)
    {

    }

    /**
     * Each request helper follows the same order: build the intent data, show the progress dialog
     * for that method, set the method, add the method's properties, then start the service with
     * the same flag value of true.
     */
    private void getAllUniverseCategoryList()
    {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(IntentServiceHelper.Method.GetUniverseCategoriesByConsumerProfileID);
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetUniverseCategoriesByConsumerProfileID);
        startService(true, serviceIntentData);
    }

    /**
     * The name is sent as typed; the caller has already rejected names that are empty after
     * trimming.
     */
    private void insertNewUniverseCategory(String categoryName)
    {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(IntentServiceHelper.Method.InsertNewUniverseCategoryByConsumerProfileID);
        serviceIntentData.setMethod(IntentServiceHelper.Method.InsertNewUniverseCategoryByConsumerProfileID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.CategoryName, categoryName);
        startService(true, serviceIntentData);
    }

    private void renameUniverseCategory(String categoryName, int universeCategoryId)
    {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(IntentServiceHelper.Method.RenameUniverseCategory);
        serviceIntentData.setMethod(IntentServiceHelper.Method.RenameUniverseCategory);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.CategoryName, categoryName);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.UniverseCategoryID, universeCategoryId);
        startService(true, serviceIntentData);
    }

    private void removeUniverseCategory(int universeCategoryId)
    {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(IntentServiceHelper.Method.RemoveUniverseCategory);
        serviceIntentData.setMethod(IntentServiceHelper.Method.RemoveUniverseCategory);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.UniverseCategoryID, universeCategoryId);
        startService(true, serviceIntentData);
    }

    /**
     * The order value is the 1-based position the drop listener computes, not the adapter index.
     */
    private void updateUniverseCategorySortOrder(int categoryId, int order)
    {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(IntentServiceHelper.Method.UpdateUniverseCategorySortOrder);
        serviceIntentData.setMethod(IntentServiceHelper.Method.UpdateUniverseCategorySortOrder);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.UniverseCategoryID, categoryId);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SortOrder, order);
        startService(true, serviceIntentData);
    }

    /**
     * Binds a freshly fetched list. Each fetch installs a new drop listener bound to the new list,
     * so drag indexes always refer to the list the adapter is showing.
     */
    private void gotAllUniverseCategoryList(final ArrayList<UniverseCategories> categoriesList)
    {
        DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
        {
            @Override
            public void drop(int from, int to)
            {
                // Moves the dragged item within the shared list: remove it, then insert at the
                // target index. Example: [A, B, C] with from 0 and to 2 becomes [B, C, A], and A's
                // ID is sent with order 3.
                UniverseCategories item = categoriesList.get(from);
                categoriesList.remove(item);
                categoriesList.add(to, item);
                // The adapter is given the same list instance, which makes it redraw after the
                // in-place move.
                listAdapter.updateCategoriesData(categoriesList);
                Log.d("After soring ", "to- " + to + " , category id- " + item
                        .getUniverseCategoryID());
                // The reorder is shown locally before the server confirms it; the success reply
                // only clears rearrange mode and does not refetch.
                updateUniverseCategorySortOrder(item.getUniverseCategoryID(), to + 1);
            }
        };

        listView.setDropListener(onDrop);
        listAdapter.updateCategoriesData(categoriesList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Order matters here: the adapter must exist and be attached before the fetch starts,
        // because the success handler binds data through listAdapter and changes listView.
        super.onActivityCreated(savedInstanceState);
        listAdapter = new CategoryListAdapter();
        initView(getView());
        listView.setAdapter(listAdapter);
        getAllUniverseCategoryList();
    }

    private void initView(View view)
    {
        alert = new AlertDialog.Builder(getActivity());
        listView = (DragSortListView) view.findViewById(R.id.category_list_view);
        createCategoryLayout = (RelativeLayout) view.findViewById(R.id.fragment_universe_category_create_category_layout);
        addIcon = (ImageView) view.findViewById(R.id.create_category_add_icon);
        createCategoryTxtName = (TextView) view.findViewById(R.id.create_category_textView);
        createCategoryEditName = (EditText) view.findViewById(R.id.create_category_editView);

        // Tapping the create row swaps the label for the edit field, focuses it, puts the cursor
        // after any existing text and opens the keyboard.
        createCategoryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createCategoryEditName.setVisibility(View.VISIBLE);
                createCategoryTxtName.setVisibility(View.GONE);
                createCategoryEditName.requestFocus();
                createCategoryEditName.setSelection(createCategoryEditName.getText().toString().length());
                showSoftKeyboard();
            }
        });

        createCategoryEditName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // Only the IME Done action submits; other editor actions pass through untouched.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {

                    // A name made only of spaces counts as empty. The field stays visible so the
                    // user can try again.
                    if (createCategoryEditName.getText().toString().trim().isEmpty())
                    {
                        showToast("Well, that didn't work...", "You have to name your category something. Be creative and have fun with it!");
                    } else
                    {
                        // On a valid name the label comes back before the request goes out, and
                        // the untrimmed text is what gets sent.
                        createCategoryEditName.setVisibility(View.GONE);
                        createCategoryTxtName.setVisibility(View.VISIBLE);
                        String newCategoryName = createCategoryEditName.getText().toString();
                        insertNewUniverseCategory(newCategoryName);
                        hideSoftKeyboard(createCategoryEditName);
                    }
                }
                // Returning false leaves the event unconsumed, so the IME's own Done handling
                // still runs.
                return false;
            }
        });

    }

    /**
     * Builds the rename prompt on the shared builder. The list and position are captured so the
     * category ID is looked up only when OK is tapped.
     */
    private void showNameChangeDialog(final int position, String name, final ArrayList<UniverseCategories> universeCategories)
    {
        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        // A transparent background and a single line make the field look like inline text inside
        // the dialog.
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setSingleLine();
        input.setText(name);
        alert.setView(input);
        alert.setTitle("Rename " + name + " to");

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Leading and trailing spaces are trimmed before sending. The list is refetched on
                // success, so the new name appears only after the server replies.
                String value = input.getText().toString().trim();
                renameUniverseCategory(value, universeCategories.get(position).getUniverseCategoryID());
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Caches the child views of one row so recycled rows skip the findViewById lookups.
     */
    public static class CategoryListViewHolder
    {
        LinearLayout categoryRootView, addIconLayout, dealsLayout, deal_count_layout, drag_row_btn;
        CustomViewFlipper viewFlipper;
        TextView businessCount, businessCountInfo, dealsCount;
        TextView businessNameTxt;
        TextView renameTxt, rearrangeTxt, removeTxt, shareTxt;
        EditText businessNameEdt;
    }

    private class CategoryListAdapter extends BaseAdapter
    {
        /**
         * Starts empty so getCount returns 0 until the first fetch binds real data. After that it
         * is the same list object the drop listener edits.
         */
        ArrayList<UniverseCategories> universeCategories = new ArrayList<UniverseCategories>();
        /**
         * Position of the one row whose flipper shows its second child, the action panel, or -1
         * when every row shows its main face.
         */
        private int viewFlip_status = -1;

        /**
         * Keeps the caller's list rather than copying it, so later changes to that list are
         * visible to the adapter.
         */
        void updateCategoriesData(ArrayList<UniverseCategories> universeCategories)
        {
            this.universeCategories = universeCategories;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return universeCategories.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final UniverseCategories categories = universeCategories.get(position);
            CategoryListViewHolder holder;
            // New rows are inflated with a null parent. The holder is stored under the layout
            // resource ID as the tag key, and recycled rows read it back with the same key.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.universe_category_item_view, null);
                holder = createHolder(convertView);
                convertView.setTag(R.layout.universe_category_item_view, holder);
            } else
            {
                holder = (CategoryListViewHolder) convertView.getTag(R.layout.universe_category_item_view);
            }

            // Text and listeners are rebound on every call because a recycled row may have shown a
            // different category.
            fillUPData(position, categories, holder);

            // Restores the flip state per row. Rows that are not the flipped one also hide the
            // drag handle and show the deal counts again, which is how a redraw ends a row's
            // rearrange look.
            if (viewFlip_status != -1 && viewFlip_status == position)
            {
                holder.viewFlipper.setDisplayedChild(1);
            } else
            {
                holder.drag_row_btn.setVisibility(View.GONE);
                holder.deal_count_layout.setVisibility(View.VISIBLE);
                holder.viewFlipper.setDisplayedChild(0);
            }

            // The swipe listener is reattached on every bind so it captures this row's current
            // position.
            UiUtils.setSwipeListener(getActivity(), holder.viewFlipper, new UiUtils.ViewFlipperSingleTapListener()
            {
                @Override
                public void onViewFlipperSingleTap(View v)
                {

                }

                @Override
                public void onSelected(int childPos)
                {
                    // Swiping to child 1 marks this row as the open one; any other child clears
                    // the mark. The redraw then flips any previously open row back. Example: row 2
                    // is open, then row 4 is swiped; the status becomes 4 and row 2 is redrawn on
                    // child 0.
                    if (childPos == 1)
                    {
                        viewFlip_status = position;
                    } else
                    {
                        viewFlip_status = -1;
                    }

                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private CategoryListViewHolder createHolder(View view)
        {
            CategoryListViewHolder holder = new CategoryListViewHolder();
            holder.categoryRootView = (LinearLayout) view.findViewById(R.id.category_main_layout);
            holder.viewFlipper = (CustomViewFlipper) view.findViewById(R.id.universe_viewFlipper);
            holder.addIconLayout = (LinearLayout) view.findViewById(R.id.universe_add_icon_layout);
            holder.dealsLayout = (LinearLayout) view.findViewById(R.id.universe_deal_layout);
            holder.dealsCount = (TextView) view.findViewById(R.id.universe_category_deals_count_txt);
            holder.businessNameTxt = (TextView) view.findViewById(R.id.universe_category_name_textView);
            holder.businessNameEdt = (EditText) view.findViewById(R.id.universe_category_name_editView);
            holder.businessCount = (TextView) view.findViewById(R.id.universe_category_count);
            holder.businessCountInfo = (TextView) view.findViewById(R.id.universe_category_count_info);
            holder.renameTxt = (TextView) view.findViewById(R.id.universe_rename_textView);
            holder.rearrangeTxt = (TextView) view.findViewById(R.id.universe_rearrange_textView);
            holder.removeTxt = (TextView) view.findViewById(R.id.universe_remove_textView);
            holder.shareTxt = (TextView) view.findViewById(R.id.universe_share_textView);
            holder.deal_count_layout = (LinearLayout) view.findViewById(R.id.deal_count_layout);
            holder.drag_row_btn = (LinearLayout) view.findViewById(R.id.drag_row_btn);
            return holder;
        }

        /**
         * Puts one category's values into the row and wires its action buttons. Each listener
         * captures this bind's position, category and holder.
         */
        private void fillUPData(final int position, final UniverseCategories categories, final CategoryListViewHolder holder)
        {
            holder.businessNameTxt.setText(categories.getCategoryName());
            holder.businessNameEdt.setText(categories.getCategoryName());
            holder.businessNameEdt.setVisibility(View.GONE);
            holder.businessCount.setText("" + categories.getBusinessCount());
            holder.dealsCount.setText("" + categories.getDealCount());
            // A business count of zero switches the row to its empty state: a prompt text, no
            // deals section and the add icon. Any count above zero shows the opposite.
            holder.businessCountInfo.setText(categories.getBusinessCount() == 0 ? " Start Adding!" : " in Your Universe");
            holder.dealsLayout.setVisibility(categories.getBusinessCount() == 0 ? View.GONE : View.VISIBLE);
            holder.addIconLayout.setVisibility(categories.getBusinessCount() == 0 ? View.VISIBLE : View.GONE);
            holder.renameTxt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onRenameClicked(position, holder, categories);
                }
            });

            holder.rearrangeTxt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onRearrangeClicked(holder);
                }
            });

            holder.removeTxt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onRemoveClicked(holder, categories);
                }
            });

            holder.shareTxt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onShareClicked(holder, categories);
                }
            });

            holder.categoryRootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // While rearranging, tapping a row only ends rearrange mode, so a drag gesture
                    // cannot also open the category.
                    if (isRearrangeShowing)
                    {
                        isRearrangeShowing = false;
                        notifyDataSetChanged();
                    } else
                    {
                        // With no businesses there is nothing to list, so the add-businesses
                        // overlay opens instead of the category screen.
                        if (categories.getBusinessCount() == 0)
                        {
                            showUniverseStartAddingOverlay(categories);
                        } else
                            startFragment("Universe Category List Items", UniverseCategoryListFragment.createFragment(categories));

                    }
                }
            });
        }

        /**
         * Closes the action panel first, then prompts with the name currently shown in the row.
         * The adapter's whole list is passed so the ID can be found by position.
         */
        private void onRenameClicked(int position, CategoryListViewHolder holder, UniverseCategories universeCategory)
        {
            hideViewFlipperSecondView(holder);
            showNameChangeDialog(position, holder.businessNameTxt.getText().toString(), universeCategories);
        }

        /**
         * Share choices in display order. Cancel has no case in the click switch below, so picking
         * it does nothing there.
         */
        private ArrayList<BEDialog.DialogID> addItems()
        {
            ArrayList<BEDialog.DialogID> data = new ArrayList<BEDialog.DialogID>();
            data.add(BEDialog.DialogID.SMS);
            data.add(BEDialog.DialogID.Email);
            data.add(BEDialog.DialogID.Your_Contacts);
            data.add(BEDialog.DialogID.Cancel);
            return data;
        }

        /**
         * Changes the tapped row's views directly, without a redraw. Because the status is reset
         * to -1 just before, any later rebind of this row hides the handle again.
         */
        private void onRearrangeClicked(CategoryListViewHolder holder)
        {
            hideViewFlipperSecondView(holder);
            // Rearrange mode is set fragment-wide but the drag handle is shown only on the tapped
            // row; the mode ends when a sort-order update succeeds or a row is tapped.
            isRearrangeShowing = true;
            holder.drag_row_btn.setVisibility(View.VISIBLE);
            holder.deal_count_layout.setVisibility(View.GONE);
        }

        /**
         * Opens a bottom share menu. SMS and email send the text built for this category; the
         * contacts choice opens the contact screen with the category attached.
         */
        private void onShareClicked(CategoryListViewHolder holder, final UniverseCategories universeCategory)
        {
            hideViewFlipperSecondView(holder);

            BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(), new BEDialog.DialogItemClickListener()
            {
                @Override
                public void onItemClick(BEDialog.DialogID id)
                {
                    switch (id)
                    {
                        case SMS:
                            BusinessUtils.sendSMS(getActivity(), BusinessUtils.getUniverseCategoryText(getActivity(), universeCategory));
                            break;
                        case Email:
                            BusinessUtils.sendEmail(getActivity(), BusinessUtils.getUniverseCategoryText(getActivity(), universeCategory));
                            break;
                        case Your_Contacts:
                            startContactFragment(universeCategory);
                            break;
                    }
                }
            });
        }

        /**
         * Asks for confirmation first. The neutral button acts as the confirming OK.
         */
        private void onRemoveClicked(CategoryListViewHolder holder, final UniverseCategories universeCategory)
        {
            hideViewFlipperSecondView(holder);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Remove Category");
            alertDialog.setMessage("Are you sure you want to remove this category?");

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });


            alertDialog.setNeutralButton("OK ", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The row is removed from the shared list before the request is sent, and the
                    // list is redrawn at once; nothing here waits for the server's reply.
                    universeCategories.remove(universeCategory);
                    removeUniverseCategory(universeCategory.getUniverseCategoryID());
                    notifyDataSetChanged();
                }
            });

            alertDialog.show();
        }

        /**
         * The category is passed under the name of the UniverseCategory share type, the key the
         * contact screen is given for this case.
         */
        private void startContactFragment(UniverseCategories universeCategories)
        {
            Fragment fragment = new ContactFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ContactDetails.ShareType.UniverseCategory.name(), universeCategories);
            fragment.setArguments(bundle);
            startFragment("Contact", fragment);
        }

        /**
         * Builds the overlay shown for a category with no businesses. Both forward actions attach
         * the category to the next screen and dismiss the dialog after starting that screen.
         */
        private void showUniverseStartAddingOverlay(final UniverseCategories universeCategories)
        {
            Log.d("inside start overlay", " level 1");
            CustomDialogFragment dialogFragment = new CustomDialogFragment();
            // style 0 is the normal dialog style
            dialogFragment.setStyle(0, R.style.MyCustomConsumerResponseTheme);
            dialogFragment.setCustomDialogClickedListener(new CustomDialogFragment.OnCustomDialogClicked()
            {
                @Override
                public void yourUniverseClicked(Dialog dialog)
                {
                    MyUniverse universeFragment = new MyUniverse();
                    Bundle bundle = new Bundle();
                    // The flag asks the universe screen to open its add-business overlay, and the
                    // category is stored under its class's simple name.
                    bundle.putBoolean(MyUniverse.MyUniverseArgument.AddBusinessToUniverseOverlay.name(), true);
                    bundle.putParcelable(UniverseCategories.class.getSimpleName(), universeCategories);
                    universeFragment.setArguments(bundle);
                    startFragment("My Universe", universeFragment);
                    dialog.dismiss();
                }

                @Override
                public void searchBusinessClicked(String fragmentTag, Bundle bundle, Dialog dialog)
                {
                    BusinessSearch searchFragment = new BusinessSearch();
                    // Adds the category to the bundle supplied by the dialog, so any arguments the
                    // dialog set are kept alongside it.
                    bundle.putParcelable(UniverseCategories.class.getSimpleName(), universeCategories);
                    searchFragment.setArguments(bundle);
                    startFragment(fragmentTag, searchFragment);
                    dialog.dismiss();
                }

                @Override
                public void cancelClicked(Dialog dialog)
                {
                    dialog.dismiss();
                }
            });
            // The child fragment manager ties the overlay to this fragment rather than to the
            // activity.
            dialogFragment.show(UniverseCategoryViewFragment.this.getChildFragmentManager(), "Universe Overlay Search");
        }

        /**
         * Closes the action panel on this row at once and clears the open-row mark, so a later
         * redraw will not reopen it.
         */
        private void hideViewFlipperSecondView(CategoryListViewHolder holder)
        {
            viewFlip_status = -1;
            holder.viewFlipper.setDisplayedChild(0);
        }
    }

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
}
