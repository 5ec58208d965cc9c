package com.alvorio.capil.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Reads dateString with originalFormat and writes it with outputFormat (both SimpleDateFormat
     * patterns). Text after the part the pattern covers is ignored, so "2026-12-01 08:30:00" reads
     * with "yyyy-MM-dd HH:mm". Gives "" for null or text that does not parse.
     */
    public static String parseDateTime(String dateString, String originalFormat, String outputFormat) {
        if (dateString == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(originalFormat, Locale.getDefault());
        try {
            Date value = formatter.parse(dateString);
            SimpleDateFormat output = new SimpleDateFormat(outputFormat, Locale.getDefault());
            return output.format(value);
        } catch (ParseException e) {
            return "";
        }
    }
}
