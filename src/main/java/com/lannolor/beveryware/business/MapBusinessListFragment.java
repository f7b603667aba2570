/*
 * Shows a list of businesses as numbered markers on a Google map. onCreate builds the map
 * fragment, onCreateView attaches it as a child, and updateMap clears the map and redraws it from
 * a list. markerList links each marker's id, with its "m" removed, to its 1-based number. The
 * click listeners and the info window adapter all read that same map instance. Tapping a marker
 * swaps it to the highlighted icon and restores the one tapped before. Tapping its info window
 * opens that business's detail fragment.
 */
package com.lannolor.beveryware.business;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.help.MapDistanceUtils;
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

public class MapBusinessListFragment extends CustomFragment {
    private GoogleMap googleMap; // Might be null if Google Play services APK is not available.
    /**
     * The marker that currently shows the highlighted icon, or null when none does; the click
     * listeners reset it before they highlight another.
     */
    private Marker lastClickedMarker;
    /**
     * Last list passed to updateMap. A marker number minus one indexes into it.
     */
    private ArrayList<BusinessDetails> businessDetails;
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Number of the last highlighted marker, used to redraw its plain icon. It is not cleared on
     * reset, but it is only read alongside lastClickedMarker.
     */
    private int lastClickedItemPosition;

    private int mapType = 1;
    // Create a SupportMapFragment from code.
    private SupportMapFragment mapFragment;
    private BusinessMapListListener businessMapListListener;
    /**
     * Marker id without its "m" mapped to the marker's 1-based number. The same instance is given
     * to PlaceInfoWindowAdapter, so clearing and refilling it in updateMap is seen there too.
     */
    private HashMap<String, Integer> markerList;

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // zOrderOnTop(false) keeps the map surface from being drawn over the other views in the
        // layout.
        GoogleMapOptions googleMapsOptions = new GoogleMapOptions();
        googleMapsOptions.zOrderOnTop(false);
        mapFragment = SupportMapFragment.newInstance(googleMapsOptions);
        markerList = new HashMap<String, Integer>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.map, null);
        initilizeMap();
        return v;
    }

    private void initilizeMap() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // getMap can still return null here because the child fragment has not been attached
            // yet. onResume asks again when googleMap is null.
            googleMap = mapFragment.getMap();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.test_map, mapFragment);
            // commitAllowingStateLoss lets the transaction go through even if the activity has
            // already saved its state.
            fragmentTransaction.commitAllowingStateLoss();
            // Runs the replace now, so the map fragment is attached before onCreateView returns.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    public void setBusinessMapListListener(BusinessMapListListener businessMapListListener) {
        this.businessMapListListener = businessMapListListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Markers are drawn here only when the map was not ready in initilizeMap.
        // businessMapListListener must be set before the first onResume.
        if (googleMap == null) {
            googleMap = mapFragment.getMap();
            updateMap(businessMapListListener.getBusinessArrayList());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateMap(ArrayList businessDetails) {
        // A null list is ignored, and the markers already shown stay.
        if (businessDetails != null) {
            this.businessDetails = businessDetails;
            if (googleMap != null) {
                // clear() removes the markers and the location circle. markerList is emptied as
                // well so that no stale ids can match.
                googleMap.clear();
            }
            if (markerList != null) {
                markerList.clear();
            }
            if (googleMap != null) {
                // Without a map the list is only stored and nothing is drawn.
                initializeView();
            }
        }
    }

    private void initializeView() {
        // Posted straight to the main-thread handler, so the setup and markers run after the
        // listener setup below, and before a later update's clear (a worker thread's late post
        // could land after it, and both updates then added the same markers).
        handler.post(new Runnable() {
            @Override
            public void run() {
                googleMapSetup();
                addAllMarkers(businessDetails);
            }
        });
        // The circle and the listeners below are attached at once, while the zoom controls and
        // markers wait for the posted runnable.
        googleMap.addCircle(LocationUtils.getGoogleMapCircleOption(getActivity(), getCurrentPosition(getActivity())));
        googleMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter(this.markerList));
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                setMarkerIcon(lastClickedMarker, lastClickedItemPosition, false);
                // Ids are stored without their "m", so the same replacement is needed for the
                // lookup.
                String key = marker.getId().replace("m", "");
                int position = markerList.get(key);
                setMarkerIcon(marker, position, true);

                // Returning false keeps the map's default handling, which centres the camera and
                // opens the info window.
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
                        // Marker numbers start at 1, so subtracting one gives the list index;
                        // marker 3 opens businessDetails.get(2).
                        final int position = markerList.get(key) - 1;
                        setMarkerIcon(lastClickedMarker, lastClickedItemPosition, false);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusinessDetails details = businessDetails.get(position);
                                startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(details));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * A null marker is a no-op, for example on the first tap when nothing is highlighted yet.
     * Highlighting records the marker, and a reset forgets it.
     */
    private void setMarkerIcon(Marker marker, int position, boolean isClicked) {
        if (marker != null) {
            IconGenerator iconGenerator = new IconGenerator(getActivity());
            Bitmap bmp = iconGenerator.makeIcon(isClicked, "" + (position));
            if (bmp != null) {
                try {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                } catch (IllegalArgumentException e) {
                }
            }
            if (isClicked) {
                lastClickedMarker = marker;
                lastClickedItemPosition = position;
            } else {
                lastClickedMarker = null;
            }
        }
    }

    private void googleMapSetup() {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    private void moveMapTo(LatLng latLng) {
        // Zoom level 11 is used for every camera move.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
    }

    private void addAllMarkers(ArrayList<BusinessDetails> businessDetailses) {
        if (businessDetailses != null && businessDetailses.size() != 0) {
            // Pre-incrementing makes the first marker number 1. A null entry still uses up a
            // number, so a marker's number minus one is always its index in the list.
            int counter = 0;
            for (BusinessDetails businessDetails : businessDetailses) {
                addMarker(++counter, businessDetails);
            }
            // The camera centres on the first business. An empty or null list adds nothing and
            // leaves the camera where it is.
            LatLng latLng = new LatLng(businessDetailses.get(0).getBusinessLocationLatitude(), businessDetailses.get(0).getBusinessLocationLongitude());
            moveMapTo(latLng);
        }
    }

    private void addMarker(int position, BusinessDetails businessDetails) {
        if (businessDetails != null) {
            LatLng latLng = new LatLng(businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
            MarkerOptions marker = new MarkerOptions()
                    .position(latLng);
            IconGenerator iconGenerator = new IconGenerator(getActivity());
            Bitmap bmp = iconGenerator.makeIcon(false, "" + (position));
            if (bmp != null) {
                marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            }
            Marker markers = googleMap.addMarker(marker);
            // Stores the id and number used by the click listeners and the info window adapter.
            markerList.put(markers.getId().replace("m", ""), position);
        }
    }

    private class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private HashMap<String, Integer> markerList;

        public PlaceInfoWindowAdapter(HashMap<String, Integer> markerList) {
            this.markerList = markerList;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Only reached when getInfoWindow returns null; returning null here too makes the map
            // use its default contents.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // A view returned here replaces the whole info window frame. A marker missing from
            // markerList gets null, and so the default window.
            View v = null;
            for (String key : markerList.keySet()) {
                if (key.equals(marker.getId().replace("m", ""))) {
                    v = LayoutInflater.from(MapBusinessListFragment.this.getActivity()).inflate(R.layout.map_popup, null);
                    final TextView info_txt = (TextView) v.findViewById(R.id.info_text);
                    final TextView distance_info_text = (TextView) v.findViewById(R.id.distance_info_text);
                    RatingBar ratingBar = (RatingBar) v.findViewById(R.id.info_rating);
                    int position = markerList.get(key) - 1;
                    BusinessDetails details = businessDetails.get(position);
                    info_txt.setText(details.getBusinessName());
                    distance_info_text.setText(getMilesDistance(details));
                    ratingBar.setRating(details.getBusinessRating());
                    break;
                }
            }
            return v;
        }

        private String getMilesDistance(BusinessDetails businessDetails) {
            double distance = MapDistanceUtils.distance(getActivity(), businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
            // One decimal place in the default locale, so a distance of 3.456 gives "3.5 miles
            // away".
            String delimeter = String.format("%.1f", distance);
            String orignal = " miles away";
            return delimeter + orignal;
        }

    }
}
