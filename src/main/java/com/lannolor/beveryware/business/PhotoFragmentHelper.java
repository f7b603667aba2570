/*
 * Gives photo screens the shared steps for a business's photos: a background fetch of photo
 * addresses, a bottom dialog to pick or shoot a photo, and an upload. A pick goes from onItemClick
 * to the activity's result, then to onActivityResult and selectedPhoto. The subclass then calls
 * uploadBusinessPhoto, which on success calls getBusinessPhoto again, so gotEveryWareImages
 * receives the new list. cameraUri is shared between starting the camera and reading its result.
 */
package com.lannolor.beveryware.business;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lannolor.beveryware.consumerProfile.ConsumerProfileFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

/**
 * Base for screens that show a business's photos: it fetches the photos consumers added
 * (GetPhotosForBusiness), lets the user pick one from the gallery or take one with the camera, and
 * uploads it (AddPhotoToBusiness). Subclasses get the picked photo through selectedPhoto and the
 * fetched addresses through gotEveryWareImages.
 */
public abstract class PhotoFragmentHelper extends AddToMyNetwork implements BEDialog.DialogItemClickListener {

	/**
	 * Compared in onActivityResult, so they must differ from any other request code routed to this
	 * fragment.
	 */
	private static final int CHOOSE_PHOTO_REQUEST = 3101;
	private static final int TAKE_PHOTO_REQUEST = 3102;

	// Where the camera writes the photo; its result carries no data of its own.
	private Uri cameraUri;

	/**
	 * Called with a gallery Uri or with the camera's target Uri. Nothing is uploaded until the
	 * subclass passes it to uploadBusinessPhoto.
	 */
	protected abstract void selectedPhoto(Uri imageUri);

	/**
	 * Always receives a non-null list, which is empty when the fetch returned none.
	 */
	protected abstract void gotEveryWareImages(ArrayList<String> urlList);

	/**
	 * A failed fetch hands on an empty list, so the grid is still built.
	 */
	protected void getBusinessPhoto(final int salesSiteID) {
		// The activity is read before the task starts and captured, so doItBg does not call
		// getActivity itself.
		final Context context = getActivity();
		new BackgroundService(this) {
			@Override
			public void doBefore() {
				showProgressDialog(null);
			}

			@Override
			public Object doItBg(Object... params) {
				return WebServiceGateway.getInstance().getPhotosForBusiness(context, salesSiteID);
			}

			@Override
			public void doAfter(Object response) {
				hideProgressDialog();
				// The response is cast without a check, so getPhotosForBusiness must return a
				// WebServiceResponse.
				ArrayList<String> urlList = ((WebServiceResponse) response).getListData();
				gotEveryWareImages(urlList != null ? urlList : new ArrayList<String>());
			}
		}.execute();
	}

	/**
	 * Sends the photo as Base64 JPEG; once it is stored the photos are fetched again.
	 */
	protected void uploadBusinessPhoto(final int salesSiteID, final Uri imageUri) {
		final Context context = getActivity();
		new BackgroundService(this) {
			@Override
			public void doBefore() {
				showProgressDialog(null);
			}

			@Override
			public Object doItBg(Object... params) {
				try {
					// The bitmap is read from the Uri and encoded inside the task. Any failure on
					// the way, such as an unreadable Uri or a failed call, ends as false through
					// the catch below.
					String image = ConsumerProfileFragment.encodeTobase64(MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri));
					return WebServiceGateway.getInstance().addPhotoToBusiness(context, salesSiteID, image).getBooleanVal();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			public void doAfter(Object isUploaded) {
				hideProgressDialog();
				// A server refusal and an exception both arrive as false and show the same toast.
				if ((Boolean) isUploaded)
					getBusinessPhoto(salesSiteID);
				else
					showToast("Sorry about that...", "We couldn't upload your photo.");
			}
		}.execute();
	}

	/**
	 * Cancel is listed, but onItemClick sends it to the default branch, which does nothing.
	 */
	protected void chooseOption() {
		ArrayList<BEDialog.DialogID> items = new ArrayList<>();
		items.add(BEDialog.DialogID.Choose_Existing);
		items.add(BEDialog.DialogID.Take_Photo);
		items.add(BEDialog.DialogID.Cancel);
		BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, items, this);
	}

	/**
	 * The requests are started by the activity, which hands its results on to the current child
	 * fragment with their codes unchanged.
	 */
	@Override
	public void onItemClick(BEDialog.DialogID dialogID) {
		switch (dialogID) {
		case Choose_Existing:
			// Gallery pick: the chosen image comes back as the data Uri of the result.
			getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CHOOSE_PHOTO_REQUEST);
			break;
		case Take_Photo:
			// An empty MediaStore entry is made first, so the camera has a Uri to write into
			// through EXTRA_OUTPUT.
			cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), TAKE_PHOTO_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four checks must hold, so a cancelled pick or one without a Uri does nothing.
		if (requestCode == CHOOSE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			selectedPhoto(data.getData());
		} else if (requestCode == TAKE_PHOTO_REQUEST && cameraUri != null) {
			// Any result other than RESULT_OK counts as no picture.
			if (resultCode == Activity.RESULT_OK)
				selectedPhoto(cameraUri);
			else
				// No picture was taken, so the empty entry made for it goes.
				getActivity().getContentResolver().delete(cameraUri, null, null);
		}
	}
}
