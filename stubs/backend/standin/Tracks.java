// Stand-in for the broadcaster's servers: the played tracks pushed on the playlist websocket,
// computed from tracks.json and the clock.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every hour follows the station's pattern of fixed items (news, weather, traffic at given minutes,
 * and a jingle, a type the app does not know and drops); the gaps between them are filled with the
 * station's music list, so the tracks are contiguous and the same for the same hour on every
 * request.
 */
final class Tracks {

    /** Previous tracks reach back this far (the live stream's window reaches further). */
    static final long PREVIOUS_MS = 30 * 60_000L;
    /** A song that would leave less than this before the next fixed item is stretched to it. */
    private static final long MIN_GAP_MS = 90_000L;
    private static final int NEXT_COUNT = 2;

    /** Station key → websocket channel (Station.StationID.websocketChannelName). */
    static final String[][] CHANNELS = {
            {"hr1", "HR1"}, {"hr2", "HR2"}, {"hr3", "HR3"}, {"hr4", "HR4"}, {"hrinfo", "HR_INFO"}, {"youfm", "YOUFM"}};

    /** One broadcast item. */
    static final class Track {
        final String type;
        final String title;
        final String artist;
        final String composer;
        final long start;
        final long end;

        Track(String type, String title, String artist, String composer, long start, long end) {
            this.type = type;
            this.title = title;
            this.artist = artist;
            this.composer = composer;
            this.start = start;
            this.end = end;
        }
    }

    private final DataFiles data;
    private final ZoneId zone;

    Tracks(DataFiles data, ZoneId zone) {
        this.data = data;
        this.zone = zone;
    }

    /** The tracks of the previous, the current and the next hour, ascending. */
    List<Track> around(String station, long nowMs) {
        ZonedDateTime hour = ZonedDateTime.ofInstant(Instant.ofEpochMilli(nowMs), zone).truncatedTo(ChronoUnit.HOURS);
        List<Track> out = new ArrayList<>();
        for (int h = -1; h <= 1; h++) {
            fillHour(station, hour.plusHours(h).toInstant().toEpochMilli(), out);
        }
        return out;
    }

    private void fillHour(String station, long hourStart, List<Track> out) {
        JsonNode patterns = data.json("tracks.json").get("hour");
        JsonNode pattern = patterns.has(station) ? patterns.get(station) : patterns.get("default");
        JsonNode music = data.json("tracks.json").get("music").get(station);
        long hourEnd = hourStart + 3600_000L;
        // The music list starts at a different song each hour.
        int next = (int) Math.floorMod(hourStart / 3600_000L * 5, (long) music.size());
        long cursor = hourStart;
        for (int i = 0; i <= pattern.size(); i++) {
            JsonNode fixed = i < pattern.size() ? pattern.get(i) : null;
            long fixedStart = fixed != null ? hourStart + minutesSeconds(fixed.get("at").asText()) : hourEnd;
            while (cursor < fixedStart) {
                JsonNode song = music.get(next++ % music.size());
                long end = Math.min(cursor + song.get(2).asLong() * 1000L, fixedStart);
                if (fixedStart - end < MIN_GAP_MS) {
                    end = fixedStart;
                }
                String composer = song.size() > 3 ? song.get(3).asText() : null;
                out.add(new Track("MUSIC", song.get(1).asText(), song.get(0).asText(), composer, cursor, end));
                cursor = end;
            }
            if (fixed != null) {
                long end = Math.min(fixedStart + fixed.get("len").asLong() * 1000L, hourEnd);
                out.add(new Track(fixed.get("type").asText(), fixed.get("title").asText(),
                        fixed.path("artist").asText(null), null, fixedStart, end));
                cursor = end;
            }
        }
    }

    private static long minutesSeconds(String mmss) {
        String[] p = mmss.split(":");
        return (Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 1000L;
    }

    /** The id of the track on air now, or null. */
    String currentId(String station, long nowMs) {
        for (Track t : around(station, nowMs)) {
            if (t.start <= nowMs && nowMs < t.end) {
                return id(station, t);
            }
        }
        return null;
    }

    private static String id(String station, Track t) {
        return station + "-" + t.type.toLowerCase(Locale.ROOT) + "-" + t.start / 1000;
    }

    /** The playlist message for one station: previous (last 30 minutes), current, next. */
    String message(String station, String channel, long nowMs, String base) {
        ObjectNode msg = DataFiles.NODES.objectNode();
        msg.put("type", "playlist");
        msg.put("channel", channel);
        ArrayNode previous = msg.putArray("previous");
        ArrayNode next = msg.putArray("next");
        ObjectNode current = null;
        for (Track t : around(station, nowMs)) {
            if (t.end <= nowMs && t.start >= nowMs - PREVIOUS_MS) {
                previous.add(json(station, t, base));
            } else if (t.start <= nowMs && nowMs < t.end) {
                current = json(station, t, base);
            } else if (t.start > nowMs && next.size() < NEXT_COUNT) {
                next.add(json(station, t, base));
            }
        }
        msg.set("current", current);
        return DataFiles.toJson(msg);
    }

    private ObjectNode json(String station, Track t, String base) {
        ObjectNode o = DataFiles.NODES.objectNode();
        o.put("id", id(station, t));
        o.put("type", t.type);
        o.put("title", t.title);
        o.put("artist", t.artist);
        // Only the HR2 channel shows composers; the others send none.
        o.put("composer", station.equals("hr2") ? t.composer : null);
        o.put("start", t.start);
        o.put("end", t.end);
        String image = t.type.equals("MUSIC")
                ? "artist-" + DataFiles.slug(t.artist)
                : t.type.toLowerCase(Locale.ROOT) + "-" + station;
        ObjectNode artistImage = o.putObject("artistImage");
        artistImage.put("copyright", "Platzhalter");
        ObjectNode variants = artistImage.putObject("variants");
        variants.put("s", base + "/img/" + image + "_s.png");
        variants.put("l", base + "/img/" + image + "_l.png");
        return o;
    }
}
