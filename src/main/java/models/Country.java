/*
 * Builds Country values from the constant COUNTRIES table and attaches a flag drawable id to each,
 * found at run time. getCountries walks the table row by row, and for each row flagFor looks up a
 * public static int field on the drawable class named in DRAWABLES. That field is named flag_ plus
 * the lower-cased ISO code. Instances are immutable, and several getter pairs return the same
 * field under two names. Nothing is cached: each call builds new objects and repeats every lookup.
 */
package models;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A country for the phone-number pickers: ISO 3166 code, English name, international dialling
 * code and flag drawable. The flag is the drawable named {@code flag_<iso code in lower case>}
 * (e.g. flag_et); 0 when the app has no such drawable.
 */
public class Country {

    /** ISO code, name and dialling code of every country offered. */
    private static final String[][] COUNTRIES = {
            {"AF", "Afghanistan", "+93"},
            {"AL", "Albania", "+355"},
            {"DZ", "Algeria", "+213"},
            {"AS", "American Samoa", "+1684"},
            {"AD", "Andorra", "+376"},
            {"AO", "Angola", "+244"},
            {"AI", "Anguilla", "+1264"},
            {"AG", "Antigua and Barbuda", "+1268"},
            {"AR", "Argentina", "+54"},
            {"AM", "Armenia", "+374"},
            {"AW", "Aruba", "+297"},
            {"AU", "Australia", "+61"},
            {"AT", "Austria", "+43"},
            {"AZ", "Azerbaijan", "+994"},
            {"BS", "Bahamas", "+1242"},
            {"BH", "Bahrain", "+973"},
            {"BD", "Bangladesh", "+880"},
            {"BB", "Barbados", "+1246"},
            {"BY", "Belarus", "+375"},
            {"BE", "Belgium", "+32"},
            {"BZ", "Belize", "+501"},
            {"BJ", "Benin", "+229"},
            {"BM", "Bermuda", "+1441"},
            {"BT", "Bhutan", "+975"},
            {"BO", "Bolivia", "+591"},
            {"BA", "Bosnia and Herzegovina", "+387"},
            {"BW", "Botswana", "+267"},
            {"BR", "Brazil", "+55"},
            {"VG", "British Virgin Islands", "+1284"},
            {"BN", "Brunei", "+673"},
            {"BG", "Bulgaria", "+359"},
            {"BF", "Burkina Faso", "+226"},
            {"BI", "Burundi", "+257"},
            {"KH", "Cambodia", "+855"},
            {"CM", "Cameroon", "+237"},
            {"CA", "Canada", "+1"},
            {"CV", "Cape Verde", "+238"},
            {"KY", "Cayman Islands", "+1345"},
            {"CF", "Central African Republic", "+236"},
            {"TD", "Chad", "+235"},
            {"CL", "Chile", "+56"},
            {"CN", "China", "+86"},
            {"CO", "Colombia", "+57"},
            {"KM", "Comoros", "+269"},
            {"CD", "Congo (DRC)", "+243"},
            {"CG", "Congo", "+242"},
            {"CK", "Cook Islands", "+682"},
            {"CR", "Costa Rica", "+506"},
            {"CI", "Cote d'Ivoire", "+225"},
            {"HR", "Croatia", "+385"},
            {"CU", "Cuba", "+53"},
            {"CY", "Cyprus", "+357"},
            {"CZ", "Czech Republic", "+420"},
            {"DK", "Denmark", "+45"},
            {"DJ", "Djibouti", "+253"},
            {"DO", "Dominican Republic", "+1809"},
            {"DM", "Dominica", "+1767"},
            {"EC", "Ecuador", "+593"},
            {"EG", "Egypt", "+20"},
            {"SV", "El Salvador", "+503"},
            {"GQ", "Equatorial Guinea", "+240"},
            {"ER", "Eritrea", "+291"},
            {"EE", "Estonia", "+372"},
            {"SZ", "Eswatini", "+268"},
            {"ET", "Ethiopia", "+251"},
            {"FK", "Falkland Islands", "+500"},
            {"FO", "Faroe Islands", "+298"},
            {"FJ", "Fiji", "+679"},
            {"FI", "Finland", "+358"},
            {"FR", "France", "+33"},
            {"GF", "French Guiana", "+594"},
            {"PF", "French Polynesia", "+689"},
            {"GA", "Gabon", "+241"},
            {"GM", "Gambia", "+220"},
            {"GE", "Georgia", "+995"},
            {"DE", "Germany", "+49"},
            {"GH", "Ghana", "+233"},
            {"GI", "Gibraltar", "+350"},
            {"GR", "Greece", "+30"},
            {"GL", "Greenland", "+299"},
            {"GD", "Grenada", "+1473"},
            {"GP", "Guadeloupe", "+590"},
            {"GU", "Guam", "+1671"},
            {"GT", "Guatemala", "+502"},
            {"GW", "Guinea-Bissau", "+245"},
            {"GN", "Guinea", "+224"},
            {"GY", "Guyana", "+592"},
            {"HT", "Haiti", "+509"},
            {"HN", "Honduras", "+504"},
            {"HK", "Hong Kong", "+852"},
            {"HU", "Hungary", "+36"},
            {"IS", "Iceland", "+354"},
            {"IN", "India", "+91"},
            {"ID", "Indonesia", "+62"},
            {"IR", "Iran", "+98"},
            {"IQ", "Iraq", "+964"},
            {"IE", "Ireland", "+353"},
            {"IL", "Israel", "+972"},
            {"IT", "Italy", "+39"},
            {"JM", "Jamaica", "+1876"},
            {"JP", "Japan", "+81"},
            {"JO", "Jordan", "+962"},
            {"KZ", "Kazakhstan", "+7"},
            {"KE", "Kenya", "+254"},
            {"KI", "Kiribati", "+686"},
            {"KW", "Kuwait", "+965"},
            {"KG", "Kyrgyzstan", "+996"},
            {"LA", "Laos", "+856"},
            {"LV", "Latvia", "+371"},
            {"LB", "Lebanon", "+961"},
            {"LS", "Lesotho", "+266"},
            {"LR", "Liberia", "+231"},
            {"LY", "Libya", "+218"},
            {"LI", "Liechtenstein", "+423"},
            {"LT", "Lithuania", "+370"},
            {"LU", "Luxembourg", "+352"},
            {"MO", "Macau", "+853"},
            {"MG", "Madagascar", "+261"},
            {"MW", "Malawi", "+265"},
            {"MY", "Malaysia", "+60"},
            {"MV", "Maldives", "+960"},
            {"ML", "Mali", "+223"},
            {"MT", "Malta", "+356"},
            {"MH", "Marshall Islands", "+692"},
            {"MQ", "Martinique", "+596"},
            {"MR", "Mauritania", "+222"},
            {"MU", "Mauritius", "+230"},
            {"YT", "Mayotte", "+262"},
            {"MX", "Mexico", "+52"},
            {"FM", "Micronesia", "+691"},
            {"MD", "Moldova", "+373"},
            {"MC", "Monaco", "+377"},
            {"MN", "Mongolia", "+976"},
            {"ME", "Montenegro", "+382"},
            {"MS", "Montserrat", "+1664"},
            {"MA", "Morocco", "+212"},
            {"MZ", "Mozambique", "+258"},
            {"MM", "Myanmar", "+95"},
            {"NA", "Namibia", "+264"},
            {"NR", "Nauru", "+674"},
            {"NP", "Nepal", "+977"},
            {"NL", "Netherlands", "+31"},
            {"NC", "New Caledonia", "+687"},
            {"NZ", "New Zealand", "+64"},
            {"NI", "Nicaragua", "+505"},
            {"NG", "Nigeria", "+234"},
            {"NE", "Niger", "+227"},
            {"NU", "Niue", "+683"},
            {"KP", "North Korea", "+850"},
            {"MK", "North Macedonia", "+389"},
            {"MP", "Northern Mariana Islands", "+1670"},
            {"NO", "Norway", "+47"},
            {"OM", "Oman", "+968"},
            {"PK", "Pakistan", "+92"},
            {"PW", "Palau", "+680"},
            {"PS", "Palestine", "+970"},
            {"PA", "Panama", "+507"},
            {"PG", "Papua New Guinea", "+675"},
            {"PY", "Paraguay", "+595"},
            {"PE", "Peru", "+51"},
            {"PH", "Philippines", "+63"},
            {"PL", "Poland", "+48"},
            {"PT", "Portugal", "+351"},
            {"PR", "Puerto Rico", "+1787"},
            {"QA", "Qatar", "+974"},
            {"RE", "Reunion", "+262"},
            {"RO", "Romania", "+40"},
            {"RU", "Russia", "+7"},
            {"RW", "Rwanda", "+250"},
            {"KN", "Saint Kitts and Nevis", "+1869"},
            {"LC", "Saint Lucia", "+1758"},
            {"PM", "Saint Pierre and Miquelon", "+508"},
            {"VC", "Saint Vincent and the Grenadines", "+1784"},
            {"WS", "Samoa", "+685"},
            {"SM", "San Marino", "+378"},
            {"ST", "Sao Tome and Principe", "+239"},
            {"SA", "Saudi Arabia", "+966"},
            {"SN", "Senegal", "+221"},
            {"RS", "Serbia", "+381"},
            {"SC", "Seychelles", "+248"},
            {"SL", "Sierra Leone", "+232"},
            {"SG", "Singapore", "+65"},
            {"SK", "Slovakia", "+421"},
            {"SI", "Slovenia", "+386"},
            {"SB", "Solomon Islands", "+677"},
            {"SO", "Somalia", "+252"},
            {"ZA", "South Africa", "+27"},
            {"KR", "South Korea", "+82"},
            {"SS", "South Sudan", "+211"},
            {"ES", "Spain", "+34"},
            {"LK", "Sri Lanka", "+94"},
            {"SD", "Sudan", "+249"},
            {"SR", "Suriname", "+597"},
            {"SE", "Sweden", "+46"},
            {"CH", "Switzerland", "+41"},
            {"SY", "Syria", "+963"},
            {"TW", "Taiwan", "+886"},
            {"TJ", "Tajikistan", "+992"},
            {"TZ", "Tanzania", "+255"},
            {"TH", "Thailand", "+66"},
            {"TL", "Timor-Leste", "+670"},
            {"TG", "Togo", "+228"},
            {"TK", "Tokelau", "+690"},
            {"TO", "Tonga", "+676"},
            {"TT", "Trinidad and Tobago", "+1868"},
            {"TN", "Tunisia", "+216"},
            {"TR", "Turkey", "+90"},
            {"TM", "Turkmenistan", "+993"},
            {"TC", "Turks and Caicos Islands", "+1649"},
            {"TV", "Tuvalu", "+688"},
            {"VI", "U.S. Virgin Islands", "+1340"},
            {"UG", "Uganda", "+256"},
            {"UA", "Ukraine", "+380"},
            {"AE", "United Arab Emirates", "+971"},
            {"GB", "United Kingdom", "+44"},
            {"US", "United States", "+1"},
            {"UY", "Uruguay", "+598"},
            {"UZ", "Uzbekistan", "+998"},
            {"VU", "Vanuatu", "+678"},
            {"VA", "Vatican City", "+379"},
            {"VE", "Venezuela", "+58"},
            {"VN", "Vietnam", "+84"},
            {"WF", "Wallis and Futuna", "+681"},
            {"EH", "Western Sahara", "+212"},
            {"YE", "Yemen", "+967"},
            {"ZM", "Zambia", "+260"},
            {"ZW", "Zimbabwe", "+263"}
    };

    /**
     * Binary name of the drawable class nested in the app's generated R class. The $ marks the
     * nested class, which is the form Class.forName needs. If this name does not match the app's
     * package, every lookup in flagFor throws ClassNotFoundException and every flag becomes 0.
     */
    private static final String DRAWABLES = "com.feres.user.R$drawable";

    /**
     * ISO alpha-2 code exactly as in the table, upper case. It is lowered only when flagFor builds
     * the drawable field name.
     */
    private final String code;
    private final String name;
    /**
     * Dialling code kept as text with its plus sign. Some rows share a code, such as "+1" for
     * Canada and United States or "+7" for Kazakhstan and Russia. A dialling code alone therefore
     * cannot pick out one country.
     */
    private final String dialCode;
    /**
     * Resource id returned by flagFor, or 0 when the lookup failed. Callers should test for 0
     * before using it as an image.
     */
    private final int flag;

    /**
     * Stores the four values as given, with no checks, so null or empty strings pass through
     * unchanged.
     */
    public Country(String code, String name, String dialCode, int flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    /** Every country, in alphabetical order of name. A new list on each call. */
    public static ArrayList<Country> getCountries() {
        // The list is sized to the table so it never has to grow while being filled. The result
        // keeps the table's row order, which is the order the pickers show.
        ArrayList<Country> countries = new ArrayList<>(COUNTRIES.length);
        for (String[] row : COUNTRIES) {
            // Row columns are 0 for the ISO code, 1 for the name and 2 for the dialling code.
            // flagFor runs once per row, so each call does one reflective lookup per country.
            countries.add(new Country(row[0], row[1], row[2], flagFor(row[0])));
        }
        return countries;
    }

    /** Same list as {@link #getCountries()}. */
    public static List<Country> getAllCountries() {
        // Hands back the ArrayList from getCountries typed as a List, so the caller still gets a
        // new, mutable list on every call.
        return getCountries();
    }

    /**
     * Example: for "ET" the field name is flag_et. getField only finds public fields, and
     * getInt(null) reads the field as a static value because no instance is passed.
     */
    private static int flagFor(String isoCode) {
        try {
            Field field = Class.forName(DRAWABLES).getField("flag_" + isoCode.toLowerCase());
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException covers a missing class, a missing field and a field
            // that cannot be accessed. Each of these gives 0, which Android never uses as a valid
            // resource id, so 0 safely means no flag.
            return 0;
        }
    }

    /** ISO 3166 alpha-2 code, e.g. "ET". */
    public String getCode() {
        // Upper-case ISO code such as "ET". This is the value to match against other ISO data, not
        // the dialling code.
        return code;
    }

    /** Same value as {@link #getCode()}. */
    public String getCountryCode() {
        // Despite the name, this returns the ISO code, not the dialling code. Callers that need
        // "+251" must use getDialCode instead.
        return code;
    }

    /** English name, e.g. "Ethiopia". */
    public String getName() {
        // English name from the table. Names are not translated, so the pickers show English
        // whatever the device locale.
        return name;
    }

    /** Same value as {@link #getName()}. */
    public String getCountryName() {
        // Same text as getName, for callers that use this name.
        return name;
    }

    /** International dialling code with a leading plus, e.g. "+251". */
    public String getDialCode() {
        // Includes the leading plus, so callers joining it to a local number should not add
        // another. For example, "+251" followed by "911..." gives "+251911...".
        return dialCode;
    }

    /** Flag drawable id, 0 when there is none. */
    public int getFlag() {
        // Id from flagFor, where 0 means the drawable class or the flag_ field was not found.
        return flag;
    }

    /** Same value as {@link #getFlag()}. */
    public int getFlagResId() {
        // Same id as getFlag, for callers that use this name. It is still 0 when no drawable was
        // found.
        return flag;
    }
}
