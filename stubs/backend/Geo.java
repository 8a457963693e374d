// The geo data of the backend stand-in (see Backend.java): a small own table of countries,
// their regions and the regions' cities with coordinates, for the location picker.
package backend;

final class Geo {

    /** country id, name */
    static final Object[][] COUNTRIES = {
            {1, "Germany"},
            {2, "France"},
            {3, "Italy"},
    };

    /** region id, country id, name */
    static final Object[][] REGIONS = {
            {11, 1, "Bavaria"},
            {12, 1, "Berlin"},
            {13, 1, "Hamburg"},
            {21, 2, "Ile-de-France"},
            {22, 2, "Provence"},
            {31, 3, "Lazio"},
            {32, 3, "Lombardy"},
    };

    /** city id, region id, name, latitude, longitude */
    static final Object[][] CITIES = {
            {111, 11, "Munich", 48.1372, 11.5756},
            {112, 11, "Nuremberg", 49.4521, 11.0767},
            {113, 11, "Augsburg", 48.3705, 10.8978},
            {121, 12, "Berlin", 52.5200, 13.4050},
            {131, 13, "Hamburg", 53.5511, 9.9937},
            {211, 21, "Paris", 48.8566, 2.3522},
            {212, 21, "Versailles", 48.8049, 2.1204},
            {221, 22, "Marseille", 43.2965, 5.3698},
            {222, 22, "Nice", 43.7102, 7.2620},
            {311, 31, "Rome", 41.9028, 12.4964},
            {321, 32, "Milan", 45.4642, 9.1900},
            {322, 32, "Bergamo", 45.6983, 9.6773},
    };

    private Geo() {
    }
}
