// Stand-in for the broadcaster's servers: reads the data files under stubs/data and fills their
// placeholders at request time.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data directory and the template rules shared by all feeds.
 * <p>
 * In string values of a template, {@code {{base}}} becomes the server's http base URL,
 * {@code {{ws}}} its ws base URL, {@code {{station}}} the station key and {@code {{date:N}}} the
 * time N minutes from now as {@code yyyy-MM-dd'T'HH:mmZ} (the form the teaser code parses). An
 * object {@code {"@image": "name", ...}} becomes a full image object with every variant URL; its
 * other keys are kept.
 */
final class DataFiles {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    /** Teaser dates: minutes, numeric zone offset, no seconds. */
    static final DateTimeFormatter TEASER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmxx", Locale.ROOT);

    /** Every image variant the teaser code knows. */
    static final List<String> IMAGE_VARIANTS = List.of("16to9", "16to9_medium", "16to9_small", "16toX",
            "16toX_medium", "Xto9", "Xto9_medium", "4to3", "4to3_small", "4to3_medium", "4to3_retina", "1to1",
            "1to1_small", "1to1_medium", "image_small", "image_medium");

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{([a-zA-Z]+)(?::(-?\\d+))?}}");

    private final File dir;
    private final Map<String, JsonNode> jsonCache = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bytesCache = new ConcurrentHashMap<>();

    DataFiles(File dir) {
        this.dir = dir;
    }

    /** The system property {@code standin.data}, else {@code stubs/data} below the working directory. */
    static DataFiles locate() {
        String property = System.getProperty("standin.data");
        if (property != null) {
            return new DataFiles(new File(property));
        }
        File fromCwd = new File("stubs/data");
        if (new File(fromCwd, "config.json").isFile()) {
            return new DataFiles(fromCwd.getAbsoluteFile());
        }
        throw new IllegalStateException("stubs/data not found; run from the project directory or set -Dstandin.data");
    }

    /** A parsed JSON data file (parsed once; callers copy before changing it). */
    JsonNode json(String name) {
        return jsonCache.computeIfAbsent(name, n -> {
            try {
                return MAPPER.readTree(new File(dir, n));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    byte[] bytes(String name) {
        return bytesCache.computeIfAbsent(name, n -> {
            try {
                return Files.readAllBytes(new File(dir, n).toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    String text(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    /** A deep copy of a JSON template with its placeholders and image objects filled in. */
    JsonNode render(String name, Vars vars) {
        return fill(json(name), vars);
    }

    static JsonNode fill(JsonNode node, Vars vars) {
        if (node.isTextual()) {
            return TextNode.valueOf(vars.apply(node.textValue()));
        }
        if (node.isArray()) {
            ArrayNode out = NODES.arrayNode();
            for (JsonNode child : node) {
                out.add(fill(child, vars));
            }
            return out;
        }
        if (node.isObject()) {
            if (node.has("@image")) {
                ObjectNode image = image(vars.base, vars.apply(node.get("@image").asText()), null);
                for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> e = it.next();
                    if (!e.getKey().equals("@image")) {
                        image.set(e.getKey(), fill(e.getValue(), vars));
                    }
                }
                return image;
            }
            ObjectNode out = NODES.objectNode();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                out.set(e.getKey(), fill(e.getValue(), vars));
            }
            return out;
        }
        return node.deepCopy();
    }

    /** An image object whose variants all point at this server's generated placeholders. */
    static ObjectNode image(String base, String name, String title) {
        ObjectNode image = NODES.objectNode();
        image.put("sophora:id", "img-" + name);
        image.put("hr:title", title != null ? title : name);
        image.put("hr:copyright", "Platzhalter");
        image.put("sophora-extension:caption", "Platzhalterbild");
        image.put("sophora-extension:captionHtml", "<p>Platzhalterbild</p>");
        ObjectNode variants = image.putObject("imageVariantUrls");
        for (String variant : IMAGE_VARIANTS) {
            variants.put(variant, base + "/img/" + name + "_" + variant + ".png");
        }
        return image;
    }

    /** Lower-case ASCII words joined by '-', for ids and image names. */
    static String slug(String s) {
        String ascii = Normalizer.normalize(s.replace("ß", "ss"), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return ascii.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static String toJson(JsonNode node) {
        try {
            return MAPPER.writeValueAsString(node);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The values a template may use. */
    static final class Vars {
        final String base;
        final String ws;
        final String station;
        final long nowMs;
        final ZoneId zone;

        Vars(String base, String ws, String station, long nowMs, ZoneId zone) {
            this.base = base;
            this.ws = ws;
            this.station = station;
            this.nowMs = nowMs;
            this.zone = zone;
        }

        String apply(String s) {
            if (s.indexOf("{{") < 0) {
                return s;
            }
            Matcher m = PLACEHOLDER.matcher(s);
            StringBuilder out = new StringBuilder();
            while (m.find()) {
                String value;
                switch (m.group(1)) {
                    case "base": value = base; break;
                    case "ws": value = ws; break;
                    case "station": value = station != null ? station : ""; break;
                    case "date":
                        long minutes = m.group(2) != null ? Long.parseLong(m.group(2)) : 0;
                        value = TEASER_DATE.format(Instant.ofEpochMilli(nowMs + minutes * 60_000L).atZone(zone));
                        break;
                    default: value = m.group(); break;
                }
                m.appendReplacement(out, Matcher.quoteReplacement(value));
            }
            m.appendTail(out);
            return out.toString();
        }
    }
}
