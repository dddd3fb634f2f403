/*
 * Reports usage analytics from two entry points, sending everything through AnalyticsLogger.
 * trackReferrer inspects the referrer of an incoming intent and logs an "external_link_visit"
 * event for web links and for one app package. trackSettings reads the location, landscape, sound
 * and alarm settings and logs one event per setting, plus a "landscape" user property. Neither
 * method keeps state between calls, so they can run in any order.
 */
package dj;

import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;

import cg.Checks;

import com.google.android.gms.appindexing.AndroidAppUri;

import fk.AlarmClocks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pf.AnalyticsLogger;
import pf.CrashReporter;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.NativeLandscapeIds;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.options.SoundOptions;

public class AnalyticsTracker {
    private final MainFragment fragment;

    public AnalyticsTracker(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Prefers the parsed REFERRER extra. Only when that is absent is the REFERRER_NAME string
     * parsed, and a missing string yields null, which trackReferrer treats as nothing to report.
     */
    private Uri getReferrerUri(Intent intent) {
        Uri referrer = intent.getParcelableExtra("android.intent.extra.REFERRER");
        if (referrer != null) {
            return referrer;
        } else {
            String stringUri = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            if (stringUri != null) {
                try {
                    return Uri.parse(stringUri);
                } catch (ParseException e) {
                }
            }

            return null;
        }
    }

    /**
     * Only the http, https and android-app schemes are reported. A referrer without a scheme, or
     * with any other scheme, returns silently.
     */
    public void trackReferrer(Intent intent) {
        Uri referrer = getReferrerUri(intent);
        if (referrer == null) {
            return;
        }

        String scheme = referrer.getScheme();
        if (scheme == null) {
            return;
        }

        // Both web schemes report the same "web" source, and the referring page itself is not
        // sent.
        if (scheme.equals("http") || scheme.equals("https")) {
            Map<String, String> properties = new HashMap<>();
            properties.put("source", "web");
            AnalyticsLogger.logEvent("external_link_visit", properties);
            return;
        }

        // For app referrers the package name decides the outcome. The search app package is logged
        // with the "Google app" source and the crawler package is skipped. Every other package
        // falls through to the return with no event.
        if (scheme.equals("android-app")) {
            try {
                AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(referrer);
                String packageName = appUri.getPackageName();

                if ("com.google.android.googlequicksearchbox".equals(packageName)) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("source", "Google app");
                    AnalyticsLogger.logEvent("external_link_visit", properties);
                    return;
                }

                if ("com.google.appcrawler".equals(packageName)) {
                    return;
                }

            } catch (IllegalArgumentException | IllegalStateException e) {
                CrashReporter.setKey("url", referrer.toString());
                CrashReporter.logException(e);
            }

            return;
        }

    }

    public void onPause() {
    }

    /**
     * Each event gets a newly built properties map instead of a reused one, so a map already
     * handed to the logger is never changed by a later event.
     */
    public void trackSettings() {
        LocationManager locationManager = yo.host.Host.getInstance().getModel().getLocationManager();
        boolean isGeoEnabled = locationManager.isGeoLocationEnabled();
        Map<String, String> properties = new HashMap<>();
        properties.put("value", Boolean.toString(isGeoEnabled));
        AnalyticsLogger.logEvent("geo_location", properties);

        String homeLocationId = locationManager.resolveHomeId();
        LocationInfo info = LocationInfoCollection.get(homeLocationId);
        // The provider, station and landscape-selection events are skipped when the resolved home
        // id has no LocationInfo. The landscape, sound and alarm events below are still sent.
        if (info != null) {
            String providerId = locationManager.findSelectedProviderId(homeLocationId, "current");
            properties = new HashMap<>();
            properties.put("providerId", providerId);
            AnalyticsLogger.logEvent("current_provider", properties);
            providerId = locationManager.findSelectedProviderId(homeLocationId, "forecast");
            properties = new HashMap<>();
            properties.put("providerId", providerId);
            AnalyticsLogger.logEvent("forecast_provider", properties);

            if (info.getStationInfo() != null) {
                AnalyticsLogger.logEvent("weather_station_selected", null);
            }

            properties = new HashMap<>();
            properties.put("value", Boolean.toString(GeneralOptions.getWasAnyLandscapeSelected()));
            AnalyticsLogger.logEvent("was_landscape_selected", properties);
        }

        String homeLandscapeId = YoModel.INSTANCE.getLandscapeManager().findLandscapeIdForLocationId("#home");
        // Video landscapes are recognised by an id containing "landscape." followed by the model's
        // root domain.
        boolean isVideo = homeLandscapeId.contains("landscape." + YoModel.getRootDomain());
        List<String> builtInIds = Arrays.asList(NativeLandscapeIds.IDS);
        // indexOf returns -1 when the home landscape is not in NativeLandscapeIds.IDS; a built-in
        // id is kept as its own category. For example, an online video id becomes
        // "picture_northwind", a plain online id becomes "picture", and "#random" stays "#random".
        int builtInIndex = builtInIds.indexOf(homeLandscapeId);
        String category = homeLandscapeId;
        boolean isOnline = false;
        // Landscapes that are neither built-in, random nor empty are reported as pictures
        if (builtInIndex == -1 && !"#random".equals(homeLandscapeId)
                && !Checks.equal(homeLandscapeId, "")) {
            isOnline = true;
            category = "picture";
            if (isVideo) {
                category = category + "_northwind";
            }
        }

        // The count must be strictly above 30: 31 sessions report, 30 do not. The northwind event
        // also needs the landscape to be both online and video, and it carries the raw location
        // and landscape ids.
        if (GeneralSettings.getActivitySessionCount() > 30L) {
            properties = new HashMap<>();
            properties.put("id", category);
            AnalyticsLogger.logEvent("landscapes_30_launches", properties);

            if (isOnline && isVideo) {
                properties = new HashMap<>();
                properties.put("locationId", homeLocationId);
                properties.put("landscapeId", homeLandscapeId);
                AnalyticsLogger.logEvent("northwind_landscapes_30_launches", properties);
            }
        }

        // The user property is set on every call, whatever the session count.
        AnalyticsLogger.setUserProperty("landscape", category);
        // Any volume above zero counts as on, and a volume of exactly 0.0 reports "false".
        boolean isOn = SoundOptions.INSTANCE.getVolume() > 0.0F;
        properties = new HashMap<>();
        properties.put("on", Boolean.toString(isOn));
        AnalyticsLogger.logEvent("sound_on", properties);
        Map<String, AlarmClocks.Handler> handlers = AlarmClocks.registry.getAll();
        boolean isAnyAlarmEnabled = false;

        // The empty loop does its work in the update clause, OR-ing each handler's isEnabled into
        // the flag. Once the flag is true, short-circuiting stops further isEnabled calls. A key
        // mapped to null makes requireNonNull throw. With no handlers the flag stays false.
        for (Iterator iterator = handlers.keySet().iterator(); iterator.hasNext(); isAnyAlarmEnabled = isAnyAlarmEnabled || Objects.requireNonNull(handlers.get((String) iterator.next())).isEnabled()) {
        }

        properties = new HashMap<>();
        properties.put("enabled", Boolean.toString(isAnyAlarmEnabled));
        AnalyticsLogger.logEvent("alarm_clock_enabled", properties);
    }
}
