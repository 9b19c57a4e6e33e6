package de.hr.appcommonslibrary.sophora.view.label;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.ContentType;
import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TickerTeaser;

/**
 * Maps teasers to label colors and texts; stories and tickers are keyed by content type,
 * everything else by primary type.
 */
public class LabelMapper {

    /**
     * Retrieve correct label color id from TeaserBase based on its type and content.
     *
     * @param teaserBase the {@link TeaserBase} to get label color id from.
     * @return color id of the corresponding label if it has a label or null.
     */
    public static @ColorRes
    Integer getColorId(TeaserBase teaserBase) {

        // A null content type means the teaser is neither a story nor a ticker, so the primary
        // type is used instead.
        ContentType contentType = getContentType(teaserBase);
        if (contentType != null) {
            switch (contentType) {
                case BREAKING_NEWS: return R.color.label_breaking;

                case FAQ:
                case ANALYSIS:
                case COMMENT:
                case GLOSSE:
                case DER_TAG_IN_HESSEN: return R.color.label_comment;

                case KURZMELDUNG: return R.color.label_kurzmeldung;

                case INFOGRAPHIC:
                case INTERACTIVE: return R.color.label_info;

                case LIVE:
                case BULI_TICKER:
                case LIVECHAT:
                case LIVETICKER:
                case BLOG:
                case SOCIAL_TV:
                case HESSEN_AM_MORGEN:
                case TICKER: return R.color.label_live;

                case PRESS: return R.color.label_press;

                // A story or ticker with an unlisted content type gets no label color, even if its
                // primary type would match below.
                default:
                    break;
            }
        } else {
            // RADIO_PROGRAM gets a color but no display string, so hasLabel reports false for it.
            switch (teaserBase.getPrimaryType()) {
                case RADIO_PROGRAM: return R.color.label_program;

                case VIDEO:
                case AUDIO:
                case PODCAST_EPISODE:
                case PODCAST_CHANNEL:
                case GALLERY: return R.color.label_multimedia;

                case LIVESTREAM: return R.color.label_live;

                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Output the correct color for the TeaserBases label -> null if it does not have one
     * @param context Any context
     * @param teaserBase TeaserBase to get the correct color for
     * @return Color or null
     */
    public static @ColorInt
    Integer getColor(Context context, TeaserBase teaserBase) {
        Integer colorId = getColorId(teaserBase);
        if (colorId != null) {
            // Resolves against the context's current theme-independent resources.
            return context.getResources().getColor(colorId);
        } else return null;
    }

    /**
     * @param teaserBase TeaserBase to get correct label string from
     * @return Correct label string or null if it doesnt have a label
     */
    public static @Nullable
    String getLabelDisplayString(TeaserBase teaserBase) {
        ContentType contentType = getContentType(teaserBase);
        if(contentType != null) {
            switch (contentType) {
                case ANALYSIS: return "Analyse";
                case BREAKING_NEWS: return "Eilmeldung";
                case COMMENT: return "Meinung";
                case GLOSSE: return "Glosse";
                case BLOG: return "Blog";
                case FAQ: return "Fragen & Antworten";
                case DER_TAG_IN_HESSEN: return "Der Tag in Hessen";
                case INTERACTIVE: return "Interaktiv";
                case INFOGRAPHIC: return "Infografik";
                case KURZMELDUNG: return "Kurzmeldung";
                case PRESS: return "Pressemitteilung";
                case LIVE: return "Live";
                case TICKER: return "Ticker";
                case BULI_TICKER: return "Bundesliga-Ticker";
                case LIVETICKER: return "Liveticker";
                case LIVECHAT: return "Livechat";
                case HESSEN_AM_MORGEN: return "Hessen am Morgen";
                case SOCIAL_TV: return "Social TV";
                default: return null;
            }
        } else {
            // VOTING has a display string but no color, so hasLabel reports false for it as well.
            switch (teaserBase.getPrimaryType()) {
                case VIDEO: return "Video";
                case AUDIO: return "Audio";
                case PODCAST_CHANNEL:
                case PODCAST_EPISODE: return "Podcast";
                case GALLERY: return "Bildergalerie";
                case VOTING: return "Voting";
                case LIVESTREAM: return "Livestream";
                default: return null;
            }
        }
    }

    /**
     * The casts depend on STORY teasers always being StoryTeaser and TICKER teasers always being
     * TickerTeaser; a mismatch throws ClassCastException.
     */
    private static ContentType getContentType(TeaserBase teaserBase) {
        if (teaserBase.getPrimaryType() == PrimaryType.STORY) {
            return (((StoryTeaser) teaserBase).getContentType());
        } else if (teaserBase.getPrimaryType() == PrimaryType.TICKER) {
            return (((TickerTeaser) teaserBase).getContentType());
        } else {
            return null;
        }
    }

    /**
     * Checks correct label color and the correct display string for a TeaserBase
     * @param teaserBase TeaserBase to get the correct label for
     * @return True if it has a label or false if it doesn't
     */
    public static boolean hasLabel(TeaserBase teaserBase) {
        // A teaser has a label only when both a color and a display string exist, so the two
        // switches must be kept in step.
        Integer color = getColorId(teaserBase);
        String string = getLabelDisplayString(teaserBase);
        return (string != null && color != null);
    }
}
