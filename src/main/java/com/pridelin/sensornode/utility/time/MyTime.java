package com.pridelin.sensornode.utility.time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTime {
    public static String getCurrentTimeStamp(String dateFormat){
        // Uses the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date());
    }
}
