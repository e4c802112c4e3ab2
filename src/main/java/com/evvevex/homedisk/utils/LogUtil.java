/*
 * Formats the current time as year, month, day, hour, minute and second with Chinese unit labels,
 * followed by the weekday name in the default locale.
 */
package com.evvevex.homedisk.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	
	
	@SuppressLint("SimpleDateFormat")
	public static String getSystemTime(){    
        Date dt=new Date();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat matter1=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 E");
        String datetime=matter1.format(dt);
        return datetime;
        
	}

}
