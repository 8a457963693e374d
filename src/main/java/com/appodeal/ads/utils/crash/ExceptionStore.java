/*
 * Persists reported exception strings in the "exceptions" SharedPreferences file as one
 * ":::"-joined string, next to a report state under "active" and a retry time under "retry". Every
 * method that touches storage goes through getPrefs, which stays null until Appodeal.context is
 * set. Until then, writes are skipped and reads give empty or default results. addException reads
 * the whole list, makes room once maxExceptions is reached, appends and rewrites the string.
 * getExceptions(false) hands out the first keepCount entries, and removeExceptions later rewrites
 * the list without the entries passed in.
 */
package com.appodeal.ads.utils.crash;

import android.content.SharedPreferences;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ExceptionReportState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionStore {

    /**
     * number of stored exceptions returned when not all of them are requested
     */
    final int keepCount = 2;

    /**
     * store size at which an older exception is dropped before a new one is added
     */
    final int maxExceptions = 10;
    private SharedPreferences prefs;

    /**
     * Returns null while Appodeal.context is null; once created, the instance is cached. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    SharedPreferences getPrefs() {
        if (prefs == null && Appodeal.context != null) {
            prefs = Appodeal.context.getSharedPreferences("exceptions", 0);
        }
        return prefs;
    }

    public synchronized void addException(String exception) {
        if (getPrefs() == null || exception == null || exception.length() <= 0) {
            return;
        }
        List<String> exes = getExceptions(true);
        // At 10 or more entries one is dropped first, unless every stored entry is fatal and the
        // new one is not; then nothing is dropped and the list grows past maxExceptions.
        if (exes.size() >= maxExceptions) {
            trimForFatal(exes, exception);
        }
        exes.add(exception);
        getPrefs().edit().putString("exceptions", join(exes, ":::")).apply();
    }

    /**
     * Drops the first (oldest) non-fatal entry. If every entry is fatal, the oldest is dropped
     * only when the new one is fatal. An unparsable entry counts as non-fatal.
     */
    private synchronized void trimForFatal(List<String> exes, String exception) {
        try {
            boolean removed = false;
            for (Iterator<String> it = exes.iterator(); it.hasNext() && !removed; ) {
                JSONObject json;
                try {
                    json = new JSONObject(it.next());
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                if (!json.optBoolean("fatal")) {
                    it.remove();
                    removed = true;
                }
            }
            if (!removed) {
                // Throws JSONException if the new entry is not JSON; the outer catch then leaves
                // the list as it is.
                JSONObject jException = new JSONObject(exception);
                if (jException.optBoolean("fatal")) {
                    // Index 0 is the oldest entry, since addException appends at the end.
                    exes.remove(0);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    synchronized void removeExceptions(List<String> exes) {
        if (getPrefs() == null || exes == null || exes.size() <= 0) {
            return;
        }
        List<String> exeList = getExceptions(true);
        // removeAll drops every copy of each given string; the store is rewritten only when
        // something was actually removed.
        if (exeList.removeAll(exes)) {
            getPrefs().edit().putString("exceptions", join(exeList, ":::")).apply();
        }
    }

    public List<String> getExceptions(boolean all) {
        List<String> exeList;
        if (getPrefs() != null) {
            String exeString = getPrefs().getString("exceptions", "");
            if (exeString.length() == 0) {
                exeList = new ArrayList<>();
            } else {
                // With all false, the limit keepCount keeps only the first two entries.
                exeList = split(exeString, all ? 0 : keepCount, ":::");
            }
        } else {
            exeList = new ArrayList<>();
        }
        return exeList;

    }

    /**
     * splitter is a regex. With limit 0, "a:::b:::c" gives [a, b, c]. With a limit, at most that
     * many entries, so "a:::b" with limit 2 gives [a, b]. Text with no match comes back whole.
     */
    List<String> split(String string, int limit, String splitter) {
        Matcher matcher = Pattern.compile(splitter,
                Pattern.CASE_INSENSITIVE).matcher(string);
        int index = 0;

        ArrayList<String> matchList = new ArrayList<>(limit);

        // Add segments before each match found
        while (matcher.find() && (matchList.size() < limit || 0 == limit)) {
            matchList.add(string.subSequence(index, matcher.start()).toString());
            index = matcher.end();
        }

        // Add the remainder after the last match
        if ((0 == limit || matchList.size() < limit) && index > 0) {
            matchList.add(string.subSequence(index, string.length()).toString());
        }

        // If no match was found, return the whole string
        if (string.length() > 0 && matchList.size() == 0) {
            matchList.add(string);
        }

        return matchList;
    }

    static String join(Collection<String> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = s.iterator();
        int i = 0;
        while (iter.hasNext()) {
            String next = iter.next();
            builder.append(next);
            // The delimiter goes only between entries: [a, b] gives "a:::b", and an empty
            // collection gives "".
            if (++i < s.size()) {
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }

    public boolean hasNoExceptions() {
        return getPrefs() == null || getPrefs().getString("exceptions", "").length() == 0;
    }

    public boolean isNonDefaultState() {
        return !getActiveState().equals(ExceptionReportState.DEFAULT);
    }

    public boolean isDisabled() {
        return getActiveState().equals(ExceptionReportState.DISABLED);
    }

    public void clearExceptions() {
        if (getPrefs() != null) {
            getPrefs().edit().remove("exceptions").apply();
            getPrefs().edit().remove("active").apply();
        }
    }

    void storeRetryTime(String retry) {
        if (getPrefs() != null) {
            Date date = null;
            long time = 0;
            try {
                // First tries an HTTP-date style value, parsed with English names whatever the
                // device locale.
                date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).parse(retry);
                time = date.getTime();
            } catch (Exception ignored) {
                // error, try another parse...
            }
            if (date == null) {
                // Otherwise the value is read as seconds from now: "120" stores now plus 120000
                // ms. A value in neither form throws NumberFormatException to the caller.
                time = (System.currentTimeMillis() + (Long.parseLong(retry) * 1000));
            }
            if (time != 0) {
                getPrefs().edit().putLong("retry", time).apply();
            }
        }
    }

    public boolean canRetry() {
        // With no stored retry time, the default is the current time, so retrying is allowed; it
        // is also allowed while preferences are unavailable.
        return getPrefs() == null || (getPrefs().getLong("retry", System.currentTimeMillis()) <= System.currentTimeMillis());
    }

    public String getActiveState() {
        try {
            if (getPrefs() != null) {
                return getPrefs().getString("active", ExceptionReportState.DEFAULT);
            }
        } catch (Exception e) {
            // Reached when "active" holds a non-string value, since getString then throws
            // ClassCastException; the list and state are wiped and DEFAULT is returned.
            clearExceptions();
        }
        return ExceptionReportState.DEFAULT;
    }

    public void setActiveState(String state) {

        if (getPrefs() != null) {
            getPrefs().edit().putString("active", state).apply();
        }

    }
}
