// Stand-in for the broadcaster's servers: live HLS playlists, placeholder images and the weather
// forecast, computed from the data files and the clock.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Media {

    /** Length of the committed segment file live.aac (375 AAC frames at 48 kHz). */
    static final long SEGMENT_MS = 8000;
    /** How far a live playlist reaches back; covers the pushed previous tracks (30 minutes). */
    static final long WINDOW_MS = 45 * 60_000L;

    private static final DateTimeFormatter PROGRAM_DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter WEATHER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT);

    private final DataFiles data;
    private final ZoneId zone;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Media(DataFiles data, ZoneId zone) {
        this.data = data;
        this.zone = zone;
    }

    /**
     * A live media playlist: segment n covers [n * 8 s, (n + 1) * 8 s) since the epoch, the newest
     * one ends at most 8 s before now, each carries its wall-clock date.
     */
    String livePlaylist(long nowMs) {
        long last = nowMs / SEGMENT_MS - 1;
        long first = last - WINDOW_MS / SEGMENT_MS + 1;
        StringBuilder sb = new StringBuilder(64 * 1024);
        sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_MS / 1000).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long n = first; n <= last; n++) {
            sb.append("#EXT-X-PROGRAM-DATE-TIME:").append(PROGRAM_DATE_TIME.format(Instant.ofEpochMilli(n * SEGMENT_MS)))
                    .append('\n');
            sb.append("#EXTINF:").append(SEGMENT_MS / 1000).append(".000,\n");
            sb.append("seg-").append(n).append(".aac\n");
        }
        return sb.toString();
    }

    /** A short on-demand playlist (for teaser videos) made of the same segment. */
    String clipPlaylist() {
        StringBuilder sb = new StringBuilder();
        sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:").append(SEGMENT_MS / 1000)
                .append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int n = 0; n < 2; n++) {
            sb.append("#EXTINF:").append(SEGMENT_MS / 1000).append(".000,\nseg-").append(n).append(".aac\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /**
     * A PNG for an image name like {@code news-stadion_16to9}: the part before the last '_' picks
     * the colour, the variant after it the size.
     */
    byte[] image(String name) {
        return images.computeIfAbsent(name, Media::draw);
    }

    private static byte[] draw(String name) {
        int cut = name.lastIndexOf('_');
        String subject = cut > 0 ? name.substring(0, cut) : name;
        String variant = cut > 0 ? name.substring(cut + 1) : "";
        if (variant.equals("medium") || variant.equals("small") || variant.equals("retina")) {
            // 16to9_medium, 4to3_small, image_small, ...: the variant has two parts
            int cut2 = subject.lastIndexOf('_');
            if (cut2 > 0) {
                variant = subject.substring(cut2 + 1) + "_" + variant;
                subject = subject.substring(0, cut2);
            }
        }
        int[] size = size(variant);
        float hue = (subject.hashCode() & 0xffff) / 65536f;
        float saturation = subject.startsWith("artist-") ? 0.75f
                : subject.startsWith("prog-") || subject.startsWith("host-") ? 0.45f : 0.6f;
        Color main = Color.getHSBColor(hue, saturation, 0.75f);
        Color light = Color.getHSBColor(hue, saturation * 0.5f, 0.95f);

        BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, main, size[0], size[1], main.darker()));
        g.fillRect(0, 0, size[0], size[1]);
        int d = Math.min(size[0], size[1]) / 2;
        g.setColor(light);
        g.fillOval((size[0] - d) / 2, (size[1] - d) / 2, d, d);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int[] size(String variant) {
        switch (variant) {
            case "16to9": return new int[] {960, 540};
            case "16to9_medium": return new int[] {640, 360};
            case "16to9_small": return new int[] {320, 180};
            case "16toX": return new int[] {960, 400};
            case "16toX_medium": return new int[] {640, 267};
            case "Xto9": return new int[] {480, 540};
            case "Xto9_medium": return new int[] {320, 360};
            case "4to3": case "4to3_retina": return new int[] {800, 600};
            case "4to3_medium": return new int[] {640, 480};
            case "4to3_small": return new int[] {320, 240};
            case "1to1": case "l": return new int[] {600, 600};
            case "1to1_medium": return new int[] {300, 300};
            case "1to1_small": case "s": return new int[] {150, 150};
            case "image_medium": return new int[] {640, 480};
            case "image_small": return new int[] {320, 240};
            default: return new int[] {400, 400};
        }
    }

    /**
     * The forecast: {"data": {dt, forecasts: {forecast: [...]}, reports: {report: [...]}}}, one
     * forecast per city of weather.json with the four day types; dt is the last half hour.
     */
    String weather(long nowMs) {
        JsonNode template = data.json("weather.json");
        ZonedDateTime now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(nowMs), zone);
        ObjectNode root = DataFiles.NODES.objectNode();
        ObjectNode d = root.putObject("data");
        d.put("dt", WEATHER_DATE.format(now.withMinute(now.getMinute() / 30 * 30)));
        ArrayNode forecasts = d.putObject("forecasts").putArray("forecast");
        int cityIndex = 0;
        for (Iterator<Map.Entry<String, JsonNode>> it = template.get("cities").fields(); it.hasNext(); cityIndex++) {
            Map.Entry<String, JsonNode> city = it.next();
            ObjectNode forecast = forecasts.addObject();
            forecast.put("id", city.getKey());
            forecast.put("region", city.getValue().get("region").asText());
            ArrayNode days = forecast.putArray("day");
            int dayIndex = 0;
            for (JsonNode dayTemplate : template.get("days")) {
                ObjectNode day = days.addObject();
                day.put("type", dayTemplate.get("type").asText());
                day.put("displayString", now.plusDays(dayIndex).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN));
                int delta = dayTemplate.get("delta").asInt();
                ObjectNode temperature = day.putObject("temperature");
                temperature.put("high", String.valueOf(city.getValue().get("high").asInt() + delta));
                temperature.put("low", String.valueOf(city.getValue().get("low").asInt() + delta));
                ArrayNode icons = day.putArray("icon");
                for (int i = 0; i < dayTemplate.get("times").size(); i++) {
                    // Shift the icon types per city so that all of 1..42 occur.
                    int type = (dayTemplate.get("icons").get(i).asInt() - 1 + cityIndex * 4) % 42 + 1;
                    ObjectNode icon = icons.addObject();
                    icon.put("time", dayTemplate.get("times").get(i).asText());
                    icon.put("type", String.valueOf(type));
                }
                dayIndex++;
            }
        }
        ArrayNode reports = d.putObject("reports").putArray("report");
        for (Iterator<Map.Entry<String, JsonNode>> it = template.get("reports").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> report = it.next();
            reports.addObject().put("id", report.getKey()).put("text", report.getValue().asText());
        }
        return DataFiles.toJson(root);
    }
}
