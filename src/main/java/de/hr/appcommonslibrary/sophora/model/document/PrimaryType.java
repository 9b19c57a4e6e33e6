/*
 * Maps JCR primary type strings to enum constants through parse. Matching is exact and
 * case-sensitive. Null or any unrecognised string yields UNKNOWN instead of throwing, so callers
 * such as the paragraph box item lookup can switch on the result.
 */
package de.hr.appcommonslibrary.sophora.model.document;

/**
 * Constants for jcr primary type
 */
public enum PrimaryType {
	STORY,
	LIVESTREAM,
	VIDEO,
	AUDIO,
	PODCAST_EPISODE,
	PODCAST_CHANNEL,
	IMAGE,
	GALLERY,
	LINK,
	EXTERNAL_SERVICE,
	TWEET,
	INDEX,
	RADIO_PROGRAM,
	EVENT,
	EVENT_TAG,
	TICKER,
	FEED,
	VOTING,
	TAG,
	GEOTAG,
	/**
	 * Fallback for null and unmatched input, e.g. "hr-nt:Story" with a capital S.
	 */
	UNKNOWN;

	public static PrimaryType parse(String primaryTypeString) {
		if (primaryTypeString == null) {
			return UNKNOWN;
		}
		// A String switch calls hashCode and equals, so the null check above is required;
		// switching on a null String throws NullPointerException.
		switch (primaryTypeString) {
			case "hr-nt:story":
				return STORY;
			case "hr-nt:videoLivestream":
				return LIVESTREAM;
			case "hr-nt:video":
				return VIDEO;
			case "hr-nt:audio":
				return AUDIO;
			case "hr-nt:podcastEpisode":
				return PODCAST_EPISODE;
			case "hr-nt:podcastChannel":
				return PODCAST_CHANNEL;
			case "hr-nt:image":
				return IMAGE;
			case "hr-nt:gallery":
				return GALLERY;
			case "hr-nt:link":
				return LINK;
			case "hr-epg-nt:program":
				return RADIO_PROGRAM;
			case "hr-nt:tweet":
				return TWEET;
			case "hr-nt:index":
				return INDEX;
			case "hr-nt:event":
				return EVENT;
			case "hr-nt:eventtag":
				return EVENT_TAG;
			case "hr-nt:ticker":
				return TICKER;
			case "hr-nt:feed":
				return FEED;
			case "hr-nt:voting":
				return VOTING;
			case "hr-nt:tag":
				return TAG;
			case "hr-nt:geotag":
				return GEOTAG;
			// both external service types map to the same constant
			case "hr-nt:externalServiceConfig":
			case "hr-nt:externalService":
				return EXTERNAL_SERVICE;
			default:
				return UNKNOWN;
		}
	}
}
