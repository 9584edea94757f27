/*
 * Looks up the device's last known position and the country code for it, then hands both to a
 * caller's listener. getAddress stores the listener and either goes straight to getLocation when
 * fine or coarse location access is already granted, or asks for access through
 * TKPermissionsUtils, whose callback calls getLocation on every path except the first rational
 * prompt. getLocation tries the GPS provider before the network provider, checks the coordinates,
 * reverse-geocodes them and answers through the stored listener on each exit, with "-1" whenever
 * no code is found. One shared instance holds the context, the listener and the retry flag.
 */
package com.velmeren.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velmeren.utils.permission.PermissionCallback;
import com.velmeren.utils.permission.RequestBean;
import com.velmeren.utils.permission.TKPermissionsUtils;

import java.util.List;

public class TKLocationUtils {

    public final static int LOCATION_CODE = 1;
    public final static String DEFAULT_COUNTRY_CODE = "-1";
    private static final String TAG = "TKPermissionUtils";
    private LocationManager locationManager;
    /**
     * Set only by getInstance and never cleared, so the context passed on the first call is the
     * one kept from then on and later contexts are ignored.
     */
    private static TKLocationUtils instance;
    final String[] permissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private Context mContext;
    private OnLocationResultListener mOnLocationListener;

    private TKLocationUtils(Context context) {
        this.mContext = context;
        // Only getInstance calls this private constructor and only while instance is null, so this
        // check fails only if a second instance is made by some other route.
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static TKLocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TKLocationUtils(context);
        }
        return instance;
    }

    public void getAddress(OnLocationResultListener mOnLocationListener) {
        // The listener is replaced on each call, so the result of a permission prompt still
        // pending from an earlier call goes to this newer listener.
        this.mOnLocationListener = mOnLocationListener;
        // Either permission is enough to skip the request and go straight to getLocation.
        if ((ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else {
            //缺少权限，进行权限申请
            Log.i(TAG, "没有地理位置权限");
            TKPermissionsUtils.request(mContext, permissions, callback);
        }
    }

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG, "onStatusChanged: " + provider + "--" + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "onLocationChanged: " + location.getProvider());
        }
    };


    /**
     * 权限回调
     */
    boolean isRequest = false;
    /**
     * isRequest lets the rational case re-ask exactly once: the first shouldShowRational call
     * requests again and sets the flag, a second one goes to getLocation, and getLocation resets
     * it to false for the next round. A rejection still calls getLocation, so the listener is
     * answered rather than left waiting.
     */
    PermissionCallback callback = new PermissionCallback() {

        @Override
        public void onPermissionGranted() {
            getLocation();
        }

        @Override
        public void shouldShowRational(final RequestBean res, String[] rationalPermissons, final boolean isGoToSetting) {
            if (isRequest) {
                getLocation();
            } else {
                TKPermissionsUtils.requestAgain(mContext, res);
                isRequest = true;
            }
        }

        @Override
        public void onPermissonReject(String[] rejectPermissons) {
            getLocation();
        }
    };

    /**
     * Every exit reports through mOnLocationListener, so getAddress must have stored a listener
     * first. Only getLastKnownLocation is used, so no fresh fix is requested and a device with no
     * cached position gets the default result.
     */
    private void getLocation() {

        isRequest = false;
        // Declared before the try so the catch block can report whatever was gathered before the
        // failure.
        Location location = null;
        String countryCode = "";
        List<Address> addressList = null;
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                mOnLocationListener.onLocationResult(null, DEFAULT_COUNTRY_CODE, null);
                return;
            }
            List<String> providers = locationManager.getProviders(true);
            // GPS is preferred; the network provider is consulted only when GPS is not among the
            // enabled providers or has no cached position.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是Network
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location == null) {
                mOnLocationListener.onLocationResult(null, DEFAULT_COUNTRY_CODE, null);
            } else {
                // Out-of-range coordinates are rejected before geocoding; for example a latitude
                // of 95 or a longitude of -190 reports the default code with no location.
                if (location.getLatitude() < -90 || location.getLatitude() > 90) {
                    mOnLocationListener.onLocationResult(null, DEFAULT_COUNTRY_CODE, null);
                    return;
                }
                if (location.getLongitude() < -180 || location.getLongitude() > 180) {
                    mOnLocationListener.onLocationResult(null, DEFAULT_COUNTRY_CODE, null);
                    return;
                }
                // getCountryCode asks for at most one result, so countryCode ends up as that
                // address's code, or stays empty and becomes "-1" when the list is null, empty or
                // the code is null.
                addressList = getCountryCode(location.getLatitude(), location.getLongitude());
                // 经纬度2地址
                if (addressList != null && addressList.size() > 0) {
                    for (int i = 0; i < addressList.size(); i++) {
                        if (addressList.get(i).getCountryCode() != null) {
                            countryCode += addressList.get(i).getCountryCode();
                        }
                    }
                }
                mOnLocationListener.onLocationResult(location, TextUtils.isEmpty(countryCode) ? DEFAULT_COUNTRY_CODE : countryCode, addressList);

            }

        } catch (Exception e) {
            // Any exception in the steps above lands here and reports the location and address
            // list collected so far, or nulls, with "-1" unless a code was already built.
            mOnLocationListener.onLocationResult(location, TextUtils.isEmpty(countryCode) ? DEFAULT_COUNTRY_CODE : countryCode, addressList);

        }
    }

    public void removeListener() {
        // locationManager is assigned only inside getLocation, so this call needs getLocation to
        // have run first.
        locationManager.removeUpdates(locationListener);
    }

    private List<Address> getCountryCode(double latitude, double longitude) {
        Geocoder gc = new Geocoder(mContext);
        List<Address> addresses = null;
        try {
            // Geocoder failures are caught and printed, leaving null, which getLocation treats as
            // no address.
            addresses = gc.getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addresses;
    }


    /**
     * 判断当前系统是否需要检测权限
     */
    private boolean showCheckPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public interface OnLocationResultListener {
        /**
         * location and addressList may be null, and countryCode is "-1" when no code was found.
         */
        public void onLocationResult(Location location, String countryCode, List<Address> addressList);
    }
}
