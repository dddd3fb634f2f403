/*
 * Keeps a back stack of selected locations and switches location from it. onLocationSelect pushes
 * entries and canGoBack asks the stack to go back. When the stack signals a pop, the pop listener
 * selects the popped location, or rootLocationId when there is none, then applies it and refreshes
 * the host. rootLocationId is shared between changeRootLocation and that listener, and a host
 * reset clears the stack. dispose must be the last call, since it drops both the stack and the
 * host.
 */
package dj;

import cg.Checks;

import logging.Logger;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import wf.ThreadGuard;

import yo.lib.mp.model.location.LocationManager;

public class BackStackController {

    private BackStack backStack = new BackStack();

    private nj.HostController host;

    /**
     * Both listeners are fields, so their initialisers run before this constructor body and they
     * are non-null when registered here.
     */
    public BackStackController(nj.HostController host) {
        this.host = host;

        backStack.onPop.addListener(popListener);

        this.host.onReset.add(resetListener);
    }

    private final EventListener resetListener = new EventListener() {
        public void handle(Event event) {
            backStack.clear();
        }

        @Override
        public void onEvent(Object o) {
            handle((Event) o);
        }
    };

    private String rootLocationId = "#home";

    /**
     * If the new root is also the top entry, that entry is removed so that going back does not
     * land on the location that is now the root. For example, a top entry B with new root B is
     * removed.
     */
    public void changeRootLocation(String locationId) {
        Logger.info("YoBackStackController", "changeRootLocation: " + locationId);

        ThreadGuard.check();

        Checks.checkNotNull(locationId, "location id can not be null");

        rootLocationId = locationId;

        if (backStack.isEmpty()) {
            return;
        }

        BackStack.Entry entry = backStack.peek();

        if(entry instanceof BackStack.LocationEntry) {

            BackStack.LocationEntry locationEntry = (BackStack.LocationEntry) entry;

            if(locationId.equals(locationEntry.locationId)) {
                backStack.removeTop();
            }

        }
    }

    public void dispose() {
        backStack.onPop.removeListener(popListener);
        if (this.host != null) {
            this.host.onReset.remove(resetListener);
        }

        this.host = null;
        backStack = null;
    }

    private EventListener popListener = new EventListener() {
        public void handle(Event event) {
            BackStack.PopEvent popEvent = (BackStack.PopEvent) event;

            // Pops of any other entry type are ignored. A null entry, or a location entry with a
            // null id, falls back to rootLocationId.
            if (popEvent.entry instanceof BackStack.LocationEntry || popEvent.entry == null) {

                String locationId = rootLocationId;

                if(popEvent.entry != null) {

                    locationId = ((BackStack.LocationEntry) popEvent.entry).locationId;

                    if(locationId == null) {
                        locationId = rootLocationId;
                    }

                }

                Logger.info("YoBackStackController", "onBackStackPop: switching location to " + locationId);
                LocationManager locationManager = yo.host.Host.getInstance().getModel().getLocationManager();
                // The selection is applied before refreshLocation, so the host refreshes with the
                // newly selected location.
                locationManager.selectLocation(locationId, true);
                locationManager.apply();
                host.refreshLocation(true);

            }
        }

        @Override
        public void onEvent(Object o) {
            handle((Event) o);
        }
    };

    public void onLocationSelect(String locationId, boolean isCurrent) {

        Logger.info("YoBackStackController", "onLocationSelect: " + locationId);

        ThreadGuard.check();

        Checks.checkNotNull(locationId, "locationId can't be null");

        // "#home" is never pushed as an entry; the pop listener reaches the root through its
        // rootLocationId fallback instead.
        Checks.check(!"#home".equals(locationId), "Home not allowed here");

        BackStack.Entry last = backStack.peek();

        // A current-location selection on an empty stack is not recorded. An entry equal to the
        // top is skipped, so repeated selections of one location add a single entry.
        if(isCurrent && last == null) {
            Logger.info("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        BackStack.LocationEntry entry = new BackStack.LocationEntry(locationId);

        if (entry.equals(last)) {
            Logger.info("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        backStack.push(entry);

    }

    /**
     * Like changeRootLocation and onLocationSelect, this checks the calling thread first. The
     * result comes straight from BackStack.goBack.
     */
    public boolean canGoBack() {
        ThreadGuard.check();
        return backStack.goBack();
    }

}
