/*
 * Shows one business on an embedded Google map. onResume posts initializeMap through a Handler.
 * initializeMap reads BusinessDetails from the arguments and adds a SupportMapFragment child if
 * there is none. It then pins the business, draws a circle around the current position and centres
 * the camera on the business. Both the directions button and the info window open a
 * google.navigation intent. A Timer then flips the my-location layer on and off. onPause cancels
 * the timer and drops any pending handler posts, so no map calls run while paused.
 */
package com.lannolor.beveryware.deals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.help.location.LocationUtils;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("ucd")
public class MapViewFragment extends ChildFragment {

    public enum MapViewArgument {
        BusinessDetails
    }

    private GoogleMap googleMap;


    private TextView directionsBtn;
    /**
     * The state the next timer tick applies: true turns the layer on, false turns it off.
     */
    private boolean showMyLocation = true;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment, and all map calls run there.
     */
    private Handler handler = new Handler();
    /**
     * Null whenever no toggling is scheduled, for example after onPause.
     */
    private Timer timer;

    private LatLng startLatLng;

    /**
     * Business coordinates, used for the pin and the camera target.
     */
    private LatLng endLatLng;

    /**
     * Created once and reused; it is set to null in onDestroyView so the next createGoogleMap adds
     * a new child.
     */
    private SupportMapFragment mapFragment;
    private BusinessDetails businessDetails;


    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.map_view_fragment, null);
        directionsBtn = (TextView) v.findViewById(R.id.map_view_directions_btn);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The worker thread only posts initializeMap back to the handler; the map work itself runs
        // on the handler's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initializeMap();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Passing null removes every pending post, including an initializeMap not yet run and
        // queued toggle ticks.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void initializeMap() {
        // If no business details were passed, nothing is drawn and the directions button gets no
        // listener.
        if (getIntentData()) {
            startLatLng = getCurrentPosition(getActivity());
            createGoogleMap(businessDetails, getActivity());
            directionsBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startDefaultGoogleMapApp(businessDetails);
                }
            });
        }
    }

    private void startDefaultGoogleMapApp(BusinessDetails businessDetails) {
        // For latitude 40.5 and longitude -73.9, this parses "google.navigation:q=40.5,-73.9".
        Intent navigationIntent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + businessDetails.getBusinessLocationLatitude() + "," + businessDetails.getBusinessLocationLongitude() + ""));
        startActivity(navigationIntent);
    }

    private boolean getIntentData() {
        // getArguments() must be non-null here.
        businessDetails = getArguments().getParcelable(MapViewArgument.BusinessDetails.toString());
        return businessDetails != null;
    }

    private void createGoogleMap(final BusinessDetails businessDetails, final Context context) {

        endLatLng = new LatLng(businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
        if (mapFragment == null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                mapFragment = SupportMapFragment.newInstance();
                FragmentTransaction fragmentTransaction =
                        getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.map_view_Layout, mapFragment);
                fragmentTransaction.commitAllowingStateLoss();
                // Running the pending transaction at once attaches the map fragment before getMap
                // is called below. commitAllowingStateLoss lets the commit go ahead even after the
                // activity has saved its state.
                getChildFragmentManager().executePendingTransactions();
            }
        }
        // getMap can return null while the map is not ready; then no marker, circle, camera move
        // or timer is set up.
        googleMap = mapFragment.getMap();
        if (googleMap != null) {
            addEndMarker();
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    startDefaultGoogleMapApp(businessDetails);
                }

            });
            googleMap.addCircle(LocationUtils.getGoogleMapCircleOption(context, getCurrentPosition(context)));
            googleMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter());
            // Zoom 15 around the business, not around the user's position.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, 15));
            googleMap.getUiSettings().setZoomControlsEnabled(false);

            // Toggles the my-location layer every second, starting after five seconds
            if (timer != null) {
                timer.cancel();
            }
            // Any earlier timer is cancelled first, so repeated resumes do not stack several
            // togglers.
            timer = new Timer();
            // The timer thread only posts to the handler. With a delay of 5000 ms and a period of
            // 1000 ms, ticks land at about 5 s, 6 s and 7 s; the first turns the layer on, the
            // second off, the third on again.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showMyLocation) {
                                    googleMap.setMyLocationEnabled(true);
                                    showMyLocation = false;
                                } else {
                                    googleMap.setMyLocationEnabled(false);
                                    showMyLocation = true;
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5 * 1000, 1 * 1000);
        }
    }

    /**
     * Passes the view teardown on to the child map and drops the reference.
     */
    public void onDestroyView() {
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            mapFragment = null;
        }
        super.onDestroyView();
    }

    public void onDestroy() {
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            mapFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Because getInfoWindow returns a full view, the Maps API uses it for the whole window and
     * never needs getInfoContents. The window shows this fragment's business whichever marker was
     * tapped.
     */
    private class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.map_popup, null);

            TextView info_txt = (TextView) v.findViewById(R.id.info_text);
            TextView distance_info_text = (TextView) v.findViewById(R.id.distance_info_text);
            RatingBar ratingBar = (RatingBar) v.findViewById(R.id.info_rating);

            info_txt.setText(businessDetails.getBusinessName());
            distance_info_text.setText(getMilesDistance(businessDetails));
            ratingBar.setRating(businessDetails.getBusinessRating());
            return v;
        }

        /**
         * "%.1f" rounds to one decimal place in the default locale; for example 2.345 gives "2.3
         * miles away".
         */
        private String getMilesDistance(BusinessDetails businessDetails) {
            double distance = MapDistanceUtils.distance(getActivity(), businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
            return String.format("%.1f", distance) + " miles away";
        }

    }

    /**
     * Needs googleMap and endLatLng to be set first, as createGoogleMap does just before calling
     * it.
     */
    private void addEndMarker() {
        MarkerOptions options = new MarkerOptions();
        options.position(endLatLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
        googleMap.addMarker(options);
    }

    /**
     * Same formatting as the adapter's helper; for example 0.04 gives "0.0 miles away".
     */
    private String getMilesDistance(BusinessDetails businessDetails) {
        double distance = MapDistanceUtils.distance(getActivity(), businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
        return String.format("%.1f", distance) + " miles away";
    }

    @Override
    protected boolean isDefaultHeader() {
        return true;
    }

    @Override
    protected String setActionHeader() {
        return null;
    }

    @Override
    protected String setActionHeaderColor() {
        return null;
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDs) {
    }

}
