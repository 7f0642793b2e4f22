/*
 * Maps a service type and a country code to an API base URL and a website URL, using two static
 * tables filled when the class loads. Lookups lowercase the country and use "default" for null. An
 * unknown service type gives an empty string, while a known service with an unknown country gives
 * null. API URLs pass through PointAtListingServer; website URLs do not.
 */
package com.dorvaza.dorvaza;

import java.util.HashMap;
import java.util.Map;

public class Settings
{
    private static final Map<String, Map<String, String>> servers;
    static
    {
        servers = new HashMap<>();

        Map<String, String> rvrCountryToURL = new HashMap<>();
        // The dorvaza service has only a default entry, so any non-null country other than
        // "default" gives null.
        rvrCountryToURL.put("default", "https://www.viewer-app.example/api/");

        Map<String, String> o2vCountryToURL = new HashMap<>();
        // The default entry repeats the nz entry, so a null country and "NZ" resolve to the same
        // URL.
        o2vCountryToURL.put("default", "https://api.househunt-partner.example/nz/v1/househunter/");
        o2vCountryToURL.put("nz", "https://api.househunt-partner.example/nz/v1/househunter/");
        o2vCountryToURL.put("au", "https://api.househunt-partner.example/au/v1/househunter/");

        servers.put("dorvaza", rvrCountryToURL);
        servers.put("open2view", o2vCountryToURL);
    }

    public static String getServerURL (String serviceType, String country)
    {
        Map<String, String> servicePerCountry = servers.get(serviceType);
        if (servicePerCountry != null)
        {
            if (country == null) country = "default";
            // Example: ("open2view", "AU") looks up "au", while ("open2view", "fr") gets null,
            // which PointAtListingServer returns unchanged.
            return PointAtListingServer(servicePerCountry.get(country.toLowerCase()));
        }

        return "";
    }

    /**
     * The system property "listing.server", such as "http://127.0.0.1:8080", replaces the scheme
     * and host of a server URL and keeps its path; unset, the URL stays as written.
     */
    static String PointAtListingServer(String url)
    {
        String listingServer = System.getProperty("listing.server");
        if (listingServer == null || url == null) return url;
        // The regex removes a lowercase scheme plus the host up to the first slash, so only the
        // path is appended to the override base. A null url is returned before this step.
        return listingServer + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

    private static final Map<String, Map<String, String>> websites;
    static
    {
        websites = new HashMap<>();

        Map<String, String> rvrCountryToWebsite = new HashMap<>();
        rvrCountryToWebsite.put("default", "http://viewer-app.example/");

        Map<String, String> o2vCountryToWebsite = new HashMap<>();
        o2vCountryToWebsite.put("default", "http://www.nz.househunt-partner.example/");
        o2vCountryToWebsite.put("nz", "http://www.nz.househunt-partner.example/");
        o2vCountryToWebsite.put("au", "http://www.au.househunt-partner.example/");

        websites.put("dorvaza", rvrCountryToWebsite);
        websites.put("open2view", o2vCountryToWebsite);
    }

    public static String getWebsiteURL (String serviceType, String country)
    {
        Map<String, String> servicePerCountry = websites.get(serviceType);
        if (servicePerCountry != null)
        {
            if (country == null) country = "default";
            // No listing.server override applies here, unlike getServerURL.
            return servicePerCountry.get(country.toLowerCase());
        }

        return "";
    }
}
