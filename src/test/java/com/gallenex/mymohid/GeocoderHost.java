package com.gallenex.mymohid;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder: Robolectric leaves the blocking lookup to a location service that is not
 * there, so it would wait for its time-out. This host finds no address, as a device without a
 * geocoder backend does.
 */
@Implements(Geocoder.class)
public class GeocoderHost {
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return Collections.emptyList();
    }
}
