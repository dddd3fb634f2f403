/*
 * Acts on a notification tap. handleIntent logs the action id, then picks one outcome in a fixed
 * order: an update prompt if the app is older than the notification's versionCode, a landscape to
 * open, or the photo landscape, sale, easter egg or url action. All UI goes through the fragment's
 * menu controller or activity, so handleIntent must run before detach clears the fragment.
 */
package dj;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cg.Checks;

import ej.MenuController;

import i18n.Strings;

import io.EasterEggOffer;
import io.PhotoLandscapeOffer;
import io.SaleOffer;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import pf.AnalyticsLogger;

import xd.AppInfo;

import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;

public class DeepLinkHandler {

    /**
     * These ids are compared against the ACTION_ID extra, and an id matching none of them has no
     * effect.
     */
    private static String photoLandscapeAction = "photoLandscape";
    private static String easterEggAction = "easterEggHunt";
    private static String saleAction = "sale";
    private static String urlAction = "url";

    private MainFragment fragment;

    public DeepLinkHandler(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void detach() {
        this.fragment = null;
    }

    public void handleIntent(Intent intent) {
        String title = intent.getStringExtra(NotificationExtras.TITLE);
        String message = intent.getStringExtra(NotificationExtras.MESSAGE);
        String actionId = intent.getStringExtra(NotificationExtras.ACTION_ID);

        Map<String, String> properties = new HashMap<>();
        properties.put("id", actionId);

        AnalyticsLogger.logEvent("notifications", properties);

        // A missing or non-numeric versionCode extra makes parseInt throw NumberFormatException.
        // The value then stays -1 and the update check is skipped.
        int minVersionCode = -1;

        try {
            minVersionCode = Integer.parseInt(intent.getStringExtra("versionCode"));
        } catch (NumberFormatException e) {
            Logger.error(e);
        }

        // The notification targets a newer version than the installed one
        boolean needUpdate = (minVersionCode != -1 && AppInfo.getVersionCode(fragment.getActivity()) < minVersionCode );

        MenuController menuController = fragment.getMainController().getMenuController();
        if (needUpdate) {
            menuController.showUpdateRequired(title);
            return;
        }


        // A landscape extra takes precedence over any action id.
        String landscapeId = intent.getStringExtra("landscape");
        if (landscapeId != null) {
            menuController.openLandscape(title, message, landscapeId);
            return;
        }

        if (actionId == null) {
            return;
        }

        if(Checks.equal(actionId, photoLandscapeAction)) {
            PhotoLandscapeOffer action = new PhotoLandscapeOffer(menuController);
            action.fromNotification = true;
            action.start();

            return;
        }

        LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();

        if(Checks.equal(actionId, saleAction)) {
            // The sale offer starts only for free users who have not tried the introductory
            // subscription and cannot unlock for people. Otherwise the action is consumed with no
            // effect.
            boolean canUnlock = licenseManager.isFree()
                    && !YoModel.billingModel.getHasUserTriedIntroductorySubscription()
                    && !licenseManager.getCanUnlockForPeople();
            if(canUnlock) {
                SaleOffer action = new SaleOffer(menuController);
                action.fromNotification = true;
                action.start();
            }

            return;
        }

        if(Checks.equal(actionId, easterEggAction)) {
            EasterEggOffer action = new EasterEggOffer(menuController);
            action.fromNotification = true;
            action.start();

            return;
        }

        if(Checks.equal(actionId, urlAction)) {
            String url = intent.getStringExtra("url");
            if(url == null) {
                return;
            }

            Activity activity = fragment.getActivity();

            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // When no app can view the URL, a translated "Error" toast is shown; any other failure
            // is only logged.
            try {
                activity.startActivity(urlIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, Strings.translate("Error"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

}
