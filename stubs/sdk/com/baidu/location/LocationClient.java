// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): fixes come from Android's
// LocationManager (last known GPS / network location, as the option's mode allows) and the address,
// city, description and POI from android.location.Geocoder, worked out on a background thread and
// delivered to the listeners on the main thread. With a scan span of 1000 ms or more the client
// reports again every span until stop(); otherwise once per start()/requestLocation().
// Coordinates are passed on as the device gives them (WGS84, getCoorType() says so): no conversion
// to Baidu's coordinate systems is made.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationClient {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LocationClient");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final AtomicBoolean pending = new AtomicBoolean();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable repeat = new Runnable() {
        public void run() {
            fetch();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        fetch();
    }

    public void stop() {
        started = false;
        main.removeCallbacks(repeat);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix now: 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        fetch();
        return 0;
    }

    private void fetch() {
        if (!pending.compareAndSet(false, true)) {
            return; // one is already being worked out
        }
        final LocationClientOption opt = option;
        WORKER.execute(new Runnable() {
            public void run() {
                BDLocation result;
                try {
                    result = locate(opt);
                } catch (RuntimeException e) {
                    result = new BDLocation();
                }
                final BDLocation loc = result;
                main.post(new Runnable() {
                    public void run() {
                        pending.set(false);
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener l : listeners) {
                            l.onReceiveLocation(loc);
                        }
                        if (started && opt.scanSpan >= 1000) {
                            main.removeCallbacks(repeat);
                            main.postDelayed(repeat, opt.scanSpan);
                        }
                    }
                });
            }
        });
    }

    private BDLocation locate(LocationClientOption opt) {
        BDLocation loc = new BDLocation();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean useGps = opt.mode == LocationClientOption.LocationMode.Device_Sensors
                || (opt.mode == LocationClientOption.LocationMode.Hight_Accuracy && opt.openGps);
        boolean useNetwork = opt.mode != LocationClientOption.LocationMode.Device_Sensors;
        Location fix = null;
        if (lm != null && useGps) {
            // Only the provider's cached fix is read, and no new one is requested. A device that
            // has not located lately gets type 62, where the Baidu SDK would start locating and
            // report a fresh fix.
            fix = lastKnown(lm, LocationManager.GPS_PROVIDER, opt);
            loc.locType = BDLocation.TypeGpsLocation;
        }
        if (lm != null && fix == null && useNetwork) {
            fix = lastKnown(lm, LocationManager.NETWORK_PROVIDER, opt);
            loc.locType = BDLocation.TypeNetWorkLocation;
        }
        if (fix == null) {
            loc.locType = BDLocation.TypeCriteriaException;
            return loc;
        }
        loc.latitude = fix.getLatitude();
        loc.longitude = fix.getLongitude();
        loc.radius = fix.getAccuracy();
        loc.coorType = "wgs84";
        loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
        if (opt.needPoiList) {
            loc.poiList = new ArrayList<Poi>();
        }
        if (!(opt.needAddress || opt.needLocationDescribe || opt.needPoiList) || !Geocoder.isPresent()) {
            return loc;
        }
        Address a = null;
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                a = found.get(0);
            }
        } catch (Exception e) {
            // no address service: the fix goes out without an address
        }
        // With no Geocoder result, the fix goes out with address and description null and any POI
        // list empty. The Baidu SDK fills these from its own service.
        if (a == null) {
            return loc;
        }
        if (opt.needAddress) {
            loc.country = a.getCountryName();
            loc.province = a.getAdminArea();
            loc.city = firstOf(a.getLocality(), a.getSubAdminArea(), a.getAdminArea());
            loc.district = a.getSubLocality();
            loc.street = a.getThoroughfare();
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{loc.country, loc.province, loc.city, loc.district, loc.street,
                    a.getSubThoroughfare()}) {
                if (!TextUtils.isEmpty(part) && sb.indexOf(part) < 0) {
                    sb.append(part);
                }
            }
            loc.addrStr = sb.length() > 0 ? sb.toString() : a.getAddressLine(0);
        }
        String feature = a.getFeatureName();
        if (!TextUtils.isEmpty(feature)) {
            if (opt.needLocationDescribe) {
                loc.locationDescribe = "在" + feature + "附近";
            }
            if (opt.needPoiList) {
                // This is the only POI given. It is named after the geocoder's feature, with the
                // coordinates as id and a fixed rank of 1.0. The Baidu SDK lists the nearby POIs
                // its service knows.
                loc.poiList.add(new Poi(loc.latitude + "," + loc.longitude, feature, 1.0));
            }
        }
        return loc;
    }

    private static Location lastKnown(LocationManager lm, String provider, LocationClientOption opt) {
        try {
            if (!lm.isProviderEnabled(provider)) {
                return null;
            }
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && !opt.enableSimulateGps && l.isFromMockProvider()) {
                return null;
            }
            return l;
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null; // no such provider on this device
        }
    }

    private static String firstOf(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
        }
        return null;
    }
}
