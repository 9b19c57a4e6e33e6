/*
 * Builds one fully configured Station for each of the six StationID values, one factory per
 * station. Each method creates a Station from its enum id and display title, then fills every
 * remaining field through setters: four color resource ids, logo and notification drawables, a
 * today-tab title, a site id, a category string, a program fallback image and six icon drawables.
 * Nothing is cached, so each call returns a new mutable object, and a caller's later setter calls
 * never reach other instances.
 */
package de.hr.hrradio.commons.radiostations;

import de.hr.hrradio.R;

/**
 * Holds only static factories and keeps no state, so the methods can be called in any order and
 * any number of times.
 */
public class RadioStationConstants
{
   /**
    * Fields are filled by setters after construction, so any field left out here keeps its
    * default: 0 for the int colors and drawables, and null for the Integer and String ones. Adding
    * a field to Station means adding a setter call in all six factories.
    */
   public static Station createHR1() {
      Station hr1 = new Station(Station.StationID.HR1, "hr1");
      // R.color values are resource ids, not packed color values, so the int stored is the key the
      // Android resource table maps to a color.
      hr1.setPrimaryLogoColor(R.color.hr1PrimaryLogo);
      hr1.setLinkColor(R.color.hr1Link);
      hr1.setLinkInteractionColor(R.color.hr1LinkInteraction);
      hr1.setPrimaryAlternativeColor(R.color.hr1PrimaryAlternative);
      hr1.setLogoResId(R.drawable.logo_hr1);
      hr1.setNotificationIconResId(R.drawable.ic_notification_hr1_24dp);
      // The today tab title is a literal German label, not a string resource, so Android resource
      // localization does not apply to it.
      hr1.setTodayTabTitle("hr1 erleben");
      // The site ids run consecutively in factory order, from 611167 for HR1 to 611172 for YOUFM,
      // matching the enum ids 1 to 6.
      hr1.setAtInternetSiteId(611167);
      // For hr1 to hr4 the category equals the title, while HRINFO and YOUFM use shorter values.
      hr1.setIvwCategory("hr1");
      hr1.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr1);
      hr1.setNewsIconResId(R.drawable.ic_timeline_news_hr1);
      hr1.setMusicIconResId(R.drawable.ic_timeline_music_hr1);
      hr1.setWeatherIconResId(R.drawable.ic_timeline_weather_hr1);
      hr1.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr1);
      hr1.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr1);
      hr1.setProgramSelectorIconResId(R.drawable.ic_program_select_hr1);
      return hr1;
   }

   public static Station createHR2() {
      Station hr2 = new Station(Station.StationID.HR2, "hr2");
      hr2.setPrimaryLogoColor(R.color.hr2PrimaryLogo);
      hr2.setLinkColor(R.color.hr2Link);
      hr2.setLinkInteractionColor(R.color.hr2LinkInteraction);
      hr2.setPrimaryAlternativeColor(R.color.hr2PrimaryAlternative);
      hr2.setLogoResId(R.drawable.logo_hr2);
      hr2.setNotificationIconResId(R.drawable.ic_notification_hr2_24dp);
      hr2.setTodayTabTitle("Entdecken");
      hr2.setAtInternetSiteId(611168);
      hr2.setIvwCategory("hr2");
      hr2.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr2);
      hr2.setNewsIconResId(R.drawable.ic_timeline_news_hr2);
      hr2.setMusicIconResId(R.drawable.ic_timeline_music_hr2);
      hr2.setWeatherIconResId(R.drawable.ic_timeline_weather_hr2);
      hr2.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr2);
      hr2.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr2);
      hr2.setProgramSelectorIconResId(R.drawable.ic_program_select_hr2);
      return hr2;
   }

   public static Station createHR3() {
      Station hr3 = new Station(Station.StationID.HR3, "hr3");
      hr3.setPrimaryLogoColor(R.color.hr3PrimaryLogo);
      hr3.setLinkColor(R.color.hr3Link);
      hr3.setLinkInteractionColor(R.color.hr3LinkInteraction);
      hr3.setPrimaryAlternativeColor(R.color.hr3PrimaryAlternative);
      hr3.setLogoResId(R.drawable.logo_hr3);
      hr3.setNotificationIconResId(R.drawable.ic_notification_hr3_24dp);
      // HR3 and YOUFM share the today tab title "Highlights", so that title alone does not
      // identify a station.
      hr3.setTodayTabTitle("Highlights");
      hr3.setAtInternetSiteId(611169);
      hr3.setIvwCategory("hr3");
      hr3.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr3);
      hr3.setNewsIconResId(R.drawable.ic_timeline_news_hr3);
      hr3.setMusicIconResId(R.drawable.ic_timeline_music_hr3);
      hr3.setWeatherIconResId(R.drawable.ic_timeline_weather_hr3);
      hr3.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr3);
      hr3.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr3);
      hr3.setProgramSelectorIconResId(R.drawable.ic_program_select_hr3);
      return hr3;
   }

   public static Station createHR4() {
      Station hr4 = new Station(Station.StationID.HR4, "hr4");
      hr4.setPrimaryLogoColor(R.color.hr4PrimaryLogo);
      hr4.setLinkColor(R.color.hr4Link);
      hr4.setLinkInteractionColor(R.color.hr4LinkInteraction);
      hr4.setPrimaryAlternativeColor(R.color.hr4PrimaryAlternative);
      hr4.setLogoResId(R.drawable.logo_hr4);
      hr4.setNotificationIconResId(R.drawable.ic_notification_hr4_24dp);
      hr4.setTodayTabTitle("hr4 erleben");
      hr4.setAtInternetSiteId(611170);
      hr4.setIvwCategory("hr4");
      hr4.setProgramFallbackImageResId(R.drawable.img_program_fallback_hr4);
      hr4.setNewsIconResId(R.drawable.ic_timeline_news_hr4);
      hr4.setMusicIconResId(R.drawable.ic_timeline_music_hr4);
      hr4.setWeatherIconResId(R.drawable.ic_timeline_weather_hr4);
      hr4.setTrafficIconResId(R.drawable.ic_timeline_traffic_hr4);
      hr4.setAnchorIconResId(R.drawable.ic_timeline_anchor_hr4);
      hr4.setProgramSelectorIconResId(R.drawable.ic_program_select_hr4);
      return hr4;
   }

   public static Station createHRINFO() {
      // The display title "hr-iNFO" differs from both the enum constant name and its websocket
      // channel name "HR_INFO", so matching a station by title will not line up with either of
      // them.
      Station hrinfo = new Station(Station.StationID.HRINFO, "hr-iNFO");
      hrinfo.setPrimaryLogoColor(R.color.hrinfoPrimaryLogo);
      hrinfo.setLinkColor(R.color.hrinfoLink);
      hrinfo.setLinkInteractionColor(R.color.hrinfoLinkInteraction);
      hrinfo.setPrimaryAlternativeColor(R.color.hrinfoPrimaryAlternative);
      hrinfo.setLogoResId(R.drawable.logo_hrinfo);
      hrinfo.setNotificationIconResId(R.drawable.ic_notification_hrinfo_24dp);
      hrinfo.setTodayTabTitle("Themen");
      hrinfo.setAtInternetSiteId(611171);
      // The category "hri" is a shortened form of the title, unlike hr1 to hr4, where category and
      // title are equal.
      hrinfo.setIvwCategory("hri");
      // Here the program fallback image is the same drawable as the anchor icon set below, and the
      // music icon comes from the track drawable.
      hrinfo.setProgramFallbackImageResId(R.drawable.ic_timeline_anchor_hrinfo);
      hrinfo.setNewsIconResId(R.drawable.ic_timeline_news_hrinfo);
      hrinfo.setMusicIconResId(R.drawable.ic_timeline_track_hrinfo);
      hrinfo.setWeatherIconResId(R.drawable.ic_timeline_weather_hrinfo);
      hrinfo.setTrafficIconResId(R.drawable.ic_timeline_traffic_hrinfo);
      hrinfo.setAnchorIconResId(R.drawable.ic_timeline_anchor_hrinfo);
      hrinfo.setProgramSelectorIconResId(R.drawable.ic_program_select_hrinfo);
      return hrinfo;
   }

   public static Station createYOUFM() {
      // The title "YOU FM" contains a space, while the channel name is "YOUFM" and the category is
      // "you".
      Station youfm = new Station(Station.StationID.YOUFM, "YOU FM");
      youfm.setPrimaryLogoColor(R.color.youfmPrimaryLogo);
      youfm.setLinkColor(R.color.youfmLink);
      youfm.setLinkInteractionColor(R.color.youfmLinkInteraction);
      youfm.setPrimaryAlternativeColor(R.color.youfmPrimaryAlternative);
      youfm.setLogoResId(R.drawable.logo_youfm);
      youfm.setNotificationIconResId(R.drawable.ic_notification_youfm_24dp);
      youfm.setTodayTabTitle("Highlights");
      youfm.setAtInternetSiteId(611172);
      youfm.setIvwCategory("you");
      youfm.setProgramFallbackImageResId(R.drawable.img_program_fallback_youfm);
      youfm.setNewsIconResId(R.drawable.ic_timeline_news_youfm);
      youfm.setMusicIconResId(R.drawable.ic_timeline_music_youfm);
      youfm.setWeatherIconResId(R.drawable.ic_timeline_weather_youfm);
      youfm.setTrafficIconResId(R.drawable.ic_timeline_traffic_youfm);
      youfm.setAnchorIconResId(R.drawable.ic_timeline_anchor_youfm);
      youfm.setProgramSelectorIconResId(R.drawable.ic_program_select_youfm);
      return youfm;
   }
}
