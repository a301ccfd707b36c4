/*
 * A Google map screen where the user picks a point by panning, and the camera's centre is taken as
 * the chosen latitude and longitude. The map arrives asynchronously, and its ready callback sets
 * everything up: camera listeners, the starting position and both button handlers. The start comes
 * from the bundle if it has a location; otherwise the last known location is used, then the first
 * my-location fix. Each camera change runs adjustFileds, which copies the camera target into the
 * coordinate fields, shows them in the title and redraws one centre marker.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;
import com.miletor.zh.ShowPlacesOnMapActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.NumberFormat;

public class ChooseLocationOnMapViewController extends AbstractViewController {

    /**
     * Zoom level used for the first camera move and every later recentring.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 15;

    /**
     * Pads each coordinate to three integer and six fraction digits, so 7.5 prints as "007.500000"
     * in a locale that uses a dot; the separator follows the default locale.
     */
    private NumberFormat format;
    private SharedPreferences sharedPreferences;
    private TextView titleTextView;
    private float textSize1;
    private SupportMapFragment supportMapFragment;
    private GoogleMap mMap;
    private BitmapDescriptor centreMarker = null;
    /**
     * Hold the current camera target; the list button reads these to decide whether a location
     * exists.
     */
    private double latitude, longitude;
    /**
     * Set only from the bundle inside the map callback.
     */
    private boolean hasLocation;

    public ChooseLocationOnMapViewController(final AbstractTabRootManager tabRootManager, final Bundle bundle) {
        super(tabRootManager, R.layout.rd_choose_location_on_map);
        try {
            format = NumberFormat.getInstance();
            format.setMinimumFractionDigits(6);
            format.setMaximumFractionDigits(6);
            format.setMaximumIntegerDigits(3);
            format.setMinimumIntegerDigits(3);
            sharedPreferences = getSharedPreferences();
            textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
            // Stored font factor, default 1, scales the pixel text size: 30 px with factor 1.2
            // gives 36 px.
            final float fontFactor = sharedPreferences.getFloat("KEY_FONT_FACTOR_OTHETRS", 1);
            titleTextView = (TextView) findViewById(R.id.title_text_view);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * fontFactor);
            // NaN means no location yet, so the list button shows an alert until a position is
            // known.
            latitude = Double.NaN;
            longitude = Double.NaN;
            supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            // mMap stays null until this callback runs, and all listeners and button handlers are
            // attached inside it.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    mMap = googleMap;
                    if (mMap != null) {
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM_LEVEL));
                        // Every pan or zoom by the user or by code refreshes the fields and the
                        // marker.
                        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                            @Override
                            public void onCameraChange(final CameraPosition position) {
                                try {
                                    adjustFileds();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                        hasLocation = bundle.getBoolean("KEY_HAS_LOCATION", false);
                        if (hasLocation) {
                            // Missing keys fall back to 0, which would centre on 0,0.
                            latitude = bundle.getDouble("KEY_LATITUDE", 0F);
                            longitude = bundle.getDouble("KEY_LONGITUDE", 0F);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM_LEVEL));
                            // Called directly so the title and marker are updated right after the
                            // move.
                            adjustFileds();
                        } else {
                            // Without a bundle location, the last known location gives an
                            // immediate start if there is one.
                            final LatLng latLng = Utils.getLastKnownLatLng(getActivity());
                            if (latLng != null) {
                                latitude = latLng.latitude;
                                longitude = latLng.longitude;
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM_LEVEL));
                                adjustFileds();
                            }
                            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                                @Override
                                public void onMyLocationChange(final Location loction) {
                                    // The listener removes itself so only the first fix recentres
                                    // the map, and later fixes don't pull the camera away from the
                                    // user's choice.
                                    mMap.setOnMyLocationChangeListener(null);
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loction.getLatitude(), loction.getLongitude()), DEFAULT_ZOOM_LEVEL));
                                    adjustFileds();
                                }
                            });
                            // Enabled after the listener is set so the first fix reaches it.
                            mMap.setMyLocationEnabled(true);
                        }
                    }
                    // Decoded once and reused as the icon for each marker redraw.
                    centreMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.centre));
                    findViewById(R.id.button_on_map).setOnClickListener(new  View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                // Passes the current fields straight through, with no NaN check
                                // unlike the list button.
                                final Intent intent = new Intent(getActivity(), ShowPlacesOnMapActivity.class);
                                intent.putExtra("KEY_LATITUDE", latitude);
                                intent.putExtra("KEY_LONGITUDE", longitude);
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    findViewById(R.id.button_as_list).setOnClickListener(new  View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                // Both values must be known; either one being NaN leads to the
                                // location-not-found alert.
                                if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                                    final Bundle bundle = new Bundle();
                                    bundle.putDouble("KEY_LATITUDE", latitude);
                                    bundle.putDouble("KEY_LONGITUDE", longitude);
                                    pushViewController(new ShowPlacesAsListViewController(getTabRootManager(), bundle));
                                } else {
                                    DialogUtils.showAlertMessage(getActivity(), getString(R.string.location_not_found));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        try {
            // mMap is null if the map never became ready, so my-location is turned off only when
            // there is a map.
            if (mMap != null) {
                mMap.setMyLocationEnabled(false);
            }
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Removes the map fragment from the support fragment manager before the base class
            // handles the back press.
            fragmentTransaction.remove(supportMapFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base result is returned even if the cleanup above failed.
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the fields and marker with the camera when the screen returns.
        adjustFileds();
    }

    /**
     * Reads the camera target, so the fields always follow the map centre, e.g. a target of -0.12
     * shows as "-000.120000".
     */
    private void adjustFileds() {
        try {
            latitude = mMap.getCameraPosition().target.latitude;
            longitude = mMap.getCameraPosition().target.longitude;
            titleTextView.setText(String.format("%s, %s", format.format(latitude), format.format(longitude)));
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(centreMarker);
            markerOptions.position(new LatLng(latitude, longitude));
            // Clearing first keeps exactly one marker on the map after each call.
            mMap.clear();
            mMap.addMarker(markerOptions);
        } catch (Exception e) {
            // On any failure the title shows the exception text instead of coordinates.
            titleTextView.setText(Utils.getException(e));
            e.printStackTrace();
        }
    }

}
