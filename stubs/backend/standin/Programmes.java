// Stand-in for the broadcaster's servers: the programme guide, computed from schedule.json and the
// clock.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each station has one day's schedule (start time, title, music or talk, host) that repeats every
 * day. A programme runs until the next one starts; the last one until midnight.
 */
final class Programmes {

    private static final DateTimeFormatter ID_DAY = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ROOT);
    private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("HHmm", Locale.ROOT);

    /** One programme on one day. */
    static final class Programme {
        final String id;
        final JsonNode slot;
        final long startMs;
        final long endMs;

        Programme(String id, JsonNode slot, long startMs, long endMs) {
            this.id = id;
            this.slot = slot;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    private final DataFiles data;

    Programmes(DataFiles data) {
        this.data = data;
    }

    boolean hasStation(String station) {
        return data.json("schedule.json").has(station);
    }

    /** The station's programmes of one local day, ascending. */
    List<Programme> day(String station, LocalDate date, ZoneId zone) {
        JsonNode slots = data.json("schedule.json").get(station);
        List<Programme> out = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            JsonNode slot = slots.get(i);
            LocalTime at = LocalTime.parse(slot.get("at").asText());
            ZonedDateTime start = date.atTime(at).atZone(zone);
            ZonedDateTime end = i + 1 < slots.size()
                    ? date.atTime(LocalTime.parse(slots.get(i + 1).get("at").asText())).atZone(zone)
                    : date.plusDays(1).atStartOfDay(zone);
            String id = "prog-" + station + "-" + ID_DAY.format(date) + "-" + ID_TIME.format(at);
            out.add(new Programme(id, slot, start.toInstant().toEpochMilli(), end.toInstant().toEpochMilli()));
        }
        return out;
    }

    /**
     * Today's programmes plus those around now (3 hours back, 6 ahead) so that past, live and
     * future ones are always there, also just after and before midnight.
     */
    List<Programme> aroundNow(String station, long nowMs, ZoneId zone) {
        LocalDate today = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(nowMs), zone).toLocalDate();
        long from = nowMs - 3 * 3600_000L;
        long to = nowMs + 6 * 3600_000L;
        List<Programme> out = new ArrayList<>();
        for (int d = -1; d <= 1; d++) {
            for (Programme p : day(station, today.plusDays(d), zone)) {
                if (d == 0 || (p.endMs > from && p.startMs < to)) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** A teaser feed of one group holding the given programmes. */
    ObjectNode feed(String station, List<Programme> programmes, String base) {
        ObjectNode feed = DataFiles.NODES.objectNode();
        ArrayNode teasers = feed.putArray("teasers");
        for (Programme p : programmes) {
            teasers.add(teaser(station, p, base));
        }
        return feed;
    }

    private ObjectNode teaser(String station, Programme p, String base) {
        JsonNode slot = p.slot;
        String title = slot.get("title").asText();
        String host = slot.path("host").asText("Moderation");
        ObjectNode t = DataFiles.NODES.objectNode();
        t.put("jcr:primaryType", "hr-epg-nt:program");
        t.put("sophora:id", p.id);
        t.put("hr:title", title);
        t.put("hr:extendedTitle", slot.path("sub").asText(""));
        t.put("hr:shorttext", shortText(slot));
        t.put("startingMsUtc", p.startMs);
        t.put("endingMsUtc", p.endMs);
        boolean music = slot.path("music").asBoolean(true);
        t.put("hr-epg:hasSongTitle", music);
        if (slot.has("text")) {
            t.put("hr-epg:noSongTitleText", slot.get("text").asText());
        }
        String slotTime = slot.get("at").asText().replace(":", "");
        t.set("hr-nt:image", DataFiles.image(base, "prog-" + station + "-" + slotTime, title));
        ObjectNode author = t.putObject("hr-nt:author");
        author.put("hr:title", host);
        author.put("sophora:id", "host-" + DataFiles.slug(host));
        author.set("hr-nt:image", DataFiles.image(base, "host-" + DataFiles.slug(host), host));
        t.put("webviewUrl", base + "/doc/" + p.id + ".html");
        t.put("sharingUrl", base + "/doc/" + p.id + ".html");
        return t;
    }

    /** "SUB. Mit HOST." for a schedule slot. */
    private static String shortText(JsonNode slot) {
        return slot.path("sub").asText("") + ". Mit " + slot.path("host").asText("Moderation") + ".";
    }

    /** Title and text for a programme's document page, or null when the id names none. */
    String[] describe(String id) {
        // prog-<station>-<yyyyMMdd>-<HHmm>
        String[] parts = id.split("-");
        if (parts.length != 4 || !parts[0].equals("prog") || !hasStation(parts[1])
                || !parts[2].matches("\\d{8}") || !parts[3].matches("\\d{4}")) {
            return null;
        }
        String at = parts[3].substring(0, 2) + ":" + parts[3].substring(2);
        for (JsonNode slot : data.json("schedule.json").get(parts[1])) {
            if (slot.get("at").asText().equals(at)) {
                return new String[] {slot.get("title").asText(), shortText(slot)};
            }
        }
        return null;
    }
}
