/*
 * Turns the press type string of a document into one of these constants, and returns UNKNOWN for
 * anything it does not recognise.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

public enum ContentType {
    ARTICLE,
    BULI_TICKER,
    SOCIAL_TV,
    TICKER,
    LIVETICKER,
    LIVE,
    LIVECHAT,
    BREAKING_NEWS,
    COMMENT,
    GLOSSE,
    ANALYSIS,
    FAQ,
    HESSEN_AM_MORGEN,
    DER_TAG_IN_HESSEN,
    BLOG,
    INFOGRAPHIC,
    INTERACTIVE,
    PRESS,
    KURZMELDUNG,
    /**
     * No input string maps to UNKNOWN directly; it is only the fallback for null and unmatched
     * values.
     */
    UNKNOWN;

    /**
     * Matching is exact and case-sensitive, so "Article" or " article" give UNKNOWN. Null is
     * checked first because a switch on a null String throws NullPointerException. Several keys
     * differ from the constant names, for example "infografik" gives INFOGRAPHIC,
     * "fragen-und-antworten" gives FAQ and "pm" gives PRESS.
     */
    public static ContentType parse(String hrLtPressType) {
        if(hrLtPressType == null)
            return UNKNOWN;
        switch (hrLtPressType) {
            case "article":
                return ARTICLE;
            case "social-tv":
                return SOCIAL_TV;
            case "buliticker":
                return BULI_TICKER;
            case "kurzmeldung":
                return KURZMELDUNG;
            case "ticker":
                return TICKER;
            case "liveticker":
                return LIVETICKER;
            case "live":
                return LIVE;
            case "livechat":
                return LIVECHAT;
            case "breakingnews":
                return BREAKING_NEWS;
            case "comment":
                return COMMENT;
            case "glosse":
                return GLOSSE;
            case "analysis":
                return ANALYSIS;
            case "fragen-und-antworten":
                return FAQ;
            case "hessen-am-morgen":
                return HESSEN_AM_MORGEN;
            case "der-tag-in-hessen":
                return DER_TAG_IN_HESSEN;
            case "blog":
                return BLOG;
            case "infografik":
                return INFOGRAPHIC;
            case "interaktiv":
                return INTERACTIVE;
            case "pm":
                return PRESS;
            // A new constant needs its own case above, or parse never returns it.
            default:
                return UNKNOWN;
        }
    }
}
