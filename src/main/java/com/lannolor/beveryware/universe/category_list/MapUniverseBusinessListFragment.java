/*
 * Shows a list of businesses as numbered markers on a Google map hosted in a child
 * SupportMapFragment. updateMap, called with the list, or onResume, which pulls it from the
 * BusinessMapListListener, wipes the map and re-adds the markers. markerList links each marker's
 * numeric id to its 1-based number, and both the info window adapter and the click handlers use
 * that number minus one to index businessDetails. Tapping a marker swaps its icon to the selected
 * style and restores the previous one; tapping its info window opens the business detail screen.
 */
package com.lannolor.beveryware.universe.category_list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.help.location.LocationUtils;
import com.lannolor.beveryware.listeners.BusinessMapListListener;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.IconGenerator;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MapUniverseBusinessListFragment extends CustomFragment {
	private Handler handler = new Handler();
	private GoogleMap googleMap;

	/**
	 * Keyed by the marker id without its leading m, valued with the 1-based marker number; the
	 * same map instance is handed to PlaceInfoWindowAdapter, so clearing it here also empties the
	 * adapter's map.
	 */
	private HashMap<String, Integer> markerList;
	/**
	 * Tracks the one highlighted marker so the next tap or map click can redraw it unselected;
	 * null when nothing is selected.
	 */
	private Marker lastClickedMarker;
	private ArrayList<BusinessDetails> businessDetails;
	private int lastClickedItemPosition;
	private BusinessMapListListener businessMapListListener;
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;


	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
	}

	private SupportMapFragment mapFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleMapOptions googleMapsOptions = new GoogleMapOptions();
		googleMapsOptions.zOrderOnTop(false);
		mapFragment = SupportMapFragment.newInstance(googleMapsOptions);
		markerList = new HashMap<String, Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.map, null);
		initilizeMap();
		return v;
	}

	private void initilizeMap() {
		// The map may not be ready yet; when this leaves googleMap null, onResume fetches it again
		// and draws the listener's list.
		googleMap = mapFragment.getMap();
		if (null != getActivity() && !getActivity().isFinishing()) {
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.test_map, mapFragment);
			fragmentTransaction.commitAllowingStateLoss();
			getChildFragmentManager().executePendingTransactions();
		}
	}

	public void setBusinessMapListListener(BusinessMapListListener businessMapListListener) {
		this.businessMapListListener = businessMapListListener;
	}


	@Override
	public void onResume() {
		super.onResume();
		if (googleMap == null) {
			googleMap = mapFragment.getMap();
			updateMap(businessMapListListener.getBusinessArrayList());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null list is ignored and keeps the old markers; otherwise markers and the id map are
	 * cleared before redrawing so old ids cannot point into the new list.
	 */
	public void updateMap(ArrayList businessDetails) {
		if (businessDetails != null) {
			this.businessDetails = businessDetails;
			if (googleMap != null) {
				googleMap.clear();
			}
			if (markerList != null) {
				markerList.clear();
			}
			if (googleMap != null) {
				initializeView();
			}
		}
	}

	private void initializeView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Map calls must run on the main thread, so the background thread only posts
					// setup and marker drawing to the handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							googleMapSetup();
							addAllMarkers(businessDetails);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		googleMap.addCircle(LocationUtils.getGoogleMapCircleOption(getActivity(), getCurrentPosition(getActivity())));

		googleMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter(markerList));
		googleMap.setMyLocationEnabled(true);


		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				setMarkerIcon(lastClickedMarker, lastClickedItemPosition, false);
				// Marker ids look like "m<n>"; the numeric part is the key
				String key = marker.getId().replace("m", "");
				// The stored value is the marker's 1-based number, so the redraw keeps the same
				// label the marker was created with.
				int pos = markerList.get(key);
				setMarkerIcon(marker, pos, true);

				// Returning false keeps the map's default behaviour of centring on the marker and
				// opening its info window.
				return false;
			}
		});

		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				setMarkerIcon(lastClickedMarker, lastClickedItemPosition, false);
			}
		});

		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				for (String key : markerList.keySet()) {
					if (key.equals(marker.getId().replace("m", ""))) {
						// Marker numbers start at 1 while the list starts at 0, so marker 1 shows
						// businessDetails[0].
						final int pos = markerList.get(key) - 1;
						Log.d("business details", businessDetails.get(pos).getBusinessGoogleReference() + "");
						setMarkerIcon(lastClickedMarker, lastClickedItemPosition, false);
						// Only businesses with a non-empty Google reference open the detail
						// screen; the previous selection is reset either way.
						if (!businessDetails.get(pos).getBusinessGoogleReference().isEmpty()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									startFragment("Business Detail",
											BusinessDetailsFullFragment.createFragment(businessDetails.get(pos)));
								}
							});

						}
					}
				}
			}
		});
	}


	/**
	 * A null marker is ignored; deselecting clears lastClickedMarker but leaves
	 * lastClickedItemPosition, which is only read alongside a marker.
	 */
	private void setMarkerIcon(Marker marker, int pos, boolean selected) {
		if (marker != null) {
			IconGenerator iconGenerator = new IconGenerator(getActivity());
			Bitmap bmp = iconGenerator.makeIcon(selected, pos + "");
			if (bmp != null) {
				try {
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
				} catch (IllegalArgumentException exp) {
				}
			}
			if (selected) {
				lastClickedMarker = marker;
				lastClickedItemPosition = pos;
			} else {
				lastClickedMarker = null;
			}
		}
	}

	private void googleMapSetup() {
		googleMap.getUiSettings().setZoomControlsEnabled(true);
	}

	private void moveMapTo(LatLng latLng) {
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
	}

	private void addAllMarkers(ArrayList<BusinessDetails> businessDetails) {
		// An empty list centres on the stored CurrentLocation coordinates; otherwise the camera
		// goes to the first business at zoom 11.
		if (businessDetails == null | businessDetails.size() == 0) {
			if (googleMap != null) {
				LatLng latlong = new LatLng(CurrentLocation.latitude, CurrentLocation.longitude);
				moveMapTo(latlong);
			}
		} else {
			int i = 0;
			for (BusinessDetails businessDetails1 : businessDetails) {
				// Incremented before use so the first marker is numbered 1, matching the minus-one
				// lookups.
				i++;
				addMarker(i, businessDetails1);
			}
			LatLng latlong = new LatLng(businessDetails.get(0).getBusinessLocationLatitude(), businessDetails.get(0).getBusinessLocationLongitude());
			moveMapTo(latlong);
		}
	}


	private void addMarker(int position, BusinessDetails businessDetails) {
		if (businessDetails != null) {
			LatLng latlong = new LatLng(businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
			MarkerOptions marker = new MarkerOptions().position(latlong);
			IconGenerator iconGenerator = new IconGenerator(getActivity());
			Bitmap bmp = iconGenerator.makeIcon(false, position + "");
			if (bmp != null) {
				marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));
			}
			Marker markers = googleMap.addMarker(marker);
			// Records the new marker's id without its m so the click and info window callbacks can
			// find this number.
			markerList.put(markers.getId().replace("m", ""), position);
		}
	}

	private class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private HashMap<String, Integer> markerList;

		public PlaceInfoWindowAdapter(HashMap<String, Integer> markerList) {
			this.markerList = markerList;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Stays null when the marker is not in markerList, letting the map fall back to
			// getInfoContents and then its default window.
			View v = null;
			for (String key : markerList.keySet()) {
				if (key.equals(marker.getId().replace("m", ""))) {
					v = LayoutInflater.from(getActivity()).inflate(R.layout.map_popup, null);
					TextView info_txt = (TextView) v.findViewById(R.id.info_text);
					TextView distance_info_text = (TextView) v.findViewById(R.id.distance_info_text);
					RatingBar ratingBar = (RatingBar) v.findViewById(R.id.info_rating);
					int pos = markerList.get(key) - 1;
					BusinessDetails bd = businessDetails.get(pos);

					info_txt.setText(bd.getBusinessName());
					distance_info_text.setText(getMilesDistance(bd));
					ratingBar.setRating(bd.getBusinessRating());
					break;
				}
			}
			return v;
		}

		private String getMilesDistance(BusinessDetails businessDetails) {
			double distance = MapDistanceUtils.distance(getActivity(), businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
			// One decimal place, e.g. 2.36 becomes "2.4 miles away".
			return String.format("%.1f", distance) + " miles away";
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}
}
