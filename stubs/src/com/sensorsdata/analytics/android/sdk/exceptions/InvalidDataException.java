// Stand-in for the SensorsData SDK's InvalidDataException (a checked exception for bad names/values).
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
