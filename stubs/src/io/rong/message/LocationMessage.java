// Stand-in for the RongCloud chat SDK: a location message body.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    private double lat;
    private double lng;
    private String poi;

    /**
     * This obtain takes no map snapshot image, while the SDK's obtain also takes its Uri.
     */
    public static LocationMessage obtain(double lat, double lng, String poi) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        return message;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }
}
