package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's photo grids ("grid/fetch"): for each photo count from "min_photos" to
 * "max_photos", the grids of that many photos in rows, in columns and in their mixes (photos spread
 * as evenly as can be over 1 to n rows or columns), ordered by photo count. Each grid answers its
 * "arrangement" (each photo slot's place, as fractions of the page), the SVG "defs" of its slots
 * and the "svg" that shows the placeholder picture in each, in a "width" × "height" view box.
 */
final class GridLayouts {
    private GridLayouts() {
    }

    static JsonObject fetch(Map<String, String> form) {
        int min = Integer.parseInt(form.getOrDefault("min_photos", "1"));
        int max = Integer.parseInt(form.getOrDefault("max_photos", String.valueOf(min)));
        double width = Double.parseDouble(form.getOrDefault("width", "300"));
        double height = Double.parseDouble(form.getOrDefault("height", "300"));
        JsonArray grids = new JsonArray();
        for (int n = Math.max(1, min); n <= max; n++)
            for (List<double[]> slots : layouts(n)) grids.add(grid(slots, width, height));
        JsonObject result = new JsonObject();
        result.addProperty("STATUS", "SUCCESS");
        result.add("MESSAGE", grids);
        return result;
    }

    /** The distinct grids of [n] slots, each slot {x, y, width, height} as fractions of the page. */
    private static List<List<double[]>> layouts(int n) {
        Set<String> seen = new HashSet<>();
        List<List<double[]>> grids = new ArrayList<>();
        for (boolean inRows : new boolean[] {true, false})
            for (int lines = 1; lines <= n; lines++)
                for (boolean fullerFirst : new boolean[] {true, false}) {
                    List<double[]> slots = new ArrayList<>();
                    for (int line = 0; line < lines; line++) {
                        int rank = fullerFirst ? line : lines - 1 - line;
                        int count = n / lines + (rank < n % lines ? 1 : 0);
                        for (int i = 0; i < count; i++) {
                            double along = (double) i / count, across = (double) line / lines;
                            slots.add(inRows ? new double[] {along, across, 1.0 / count, 1.0 / lines}
                                : new double[] {across, along, 1.0 / lines, 1.0 / count});
                        }
                    }
                    StringBuilder key = new StringBuilder();
                    slots.stream().map(s -> String.format(Locale.ROOT, "%.4f,%.4f,%.4f,%.4f;", s[0], s[1], s[2], s[3]))
                        .sorted().forEach(key::append);
                    if (seen.add(key.toString())) grids.add(slots);
                }
        return grids;
    }

    /** A grid of [slots] drawn in a [width] × [height] box, the slots parted by a gap. */
    private static JsonObject grid(List<double[]> slots, double width, double height) {
        double gap = Math.min(width, height) * 0.03;
        JsonObject arrangement = new JsonObject();
        StringBuilder defs = new StringBuilder(), svg = new StringBuilder();
        for (int i = 0; i < slots.size(); i++) {
            double[] s = slots.get(i);
            JsonObject slot = new JsonObject();
            slot.addProperty("x", s[0]);
            slot.addProperty("y", s[1]);
            slot.addProperty("width", s[2]);
            slot.addProperty("height", s[3]);
            arrangement.add("photo_" + (i + 1), slot);
            double x = s[0] * width + gap / 2, y = s[1] * height + gap / 2, w = s[2] * width - gap, h = s[3] * height - gap;
            double icon = Math.min(w, h) * 0.4;
            defs.append(String.format(Locale.ROOT, "<rect id=\"slot_%d\" x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\"/>", i + 1, x, y, w, h));
            svg.append(String.format(Locale.ROOT, "<use xlink:href=\"#slot_%d\"/><image xlink:href=\"imageplaceholder_no_text.png\" x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\"/>",
                i + 1, x + (w - icon) / 2, y + (h - icon) / 2, icon, icon));
        }
        JsonObject grid = new JsonObject();
        grid.add("arrangement", arrangement);
        grid.addProperty("defs", defs.toString());
        grid.addProperty("svg", svg.toString());
        return grid;
    }
}
