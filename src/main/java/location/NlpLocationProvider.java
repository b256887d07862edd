/*
 * Forwards location requests to an NlpClient and tears them down again. requestLocation registers
 * the request's callback under its id. updateLocation removes that callback from the client and
 * removes the request from the LocationService singleton.
 */
package location;

import log.LocationLogger;

import nlp.NlpClient;

import request.LocationRequest2;

import service.LocationService;

public final class NlpLocationProvider {
    private NlpClient nlpClient = new NlpClient();

    public final void requestLocation(LocationRequest2 locationRequest) {
        // A request without an id is logged and dropped, because the client registers updates
        // under that id.
        if (locationRequest.getRequestId() == null) {
            LocationLogger.log("NLPProvider", "locationRequest is invalid");
            return;
        }
        LocationLogger.log("NLPProvider", "requestLocation, LocationRequest is " + locationRequest.getLocationRequest().toString());
        this.nlpClient.requestLocationUpdates(locationRequest.getRequestId(), locationRequest.getCallback());
    }

    public final void updateLocation(LocationRequest2 locationRequest) {
        // Each part is removed only if present, so a request that lacks a callback or an id is
        // still partly cleaned up.
        if (locationRequest.getCallback() != null) {
            this.nlpClient.removeLocationUpdates(locationRequest.getCallback());
        }
        if (locationRequest.getRequestId() != null) {
            LocationService.getInstance().removeRequest(locationRequest.getRequestId());
        }
    }
}
