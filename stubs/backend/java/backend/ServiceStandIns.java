package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Stand-ins for the services behind the backend that can't be had, each answer made from the
 * request: the AI that writes texts from a prompt ("ai/write") and makes pictures ("ai/images":
 * pictures of one plain colour, PNGs that the backend serves), and the posting networks whose
 * profile and pages become the user's scheduler targets ("scheduler/targets").
 */
final class ServiceStandIns {
    /** The networks whose pages a user can post to (the program's {@code App.canPostToPages()}). */
    private static final Set<String> PAGE_NETWORKS = Set.of("FACEBOOK");

    private ServiceStandIns() {
    }

    /** Texts written from the "prompt" of [request]: a headline, a call and a line about it. */
    static JsonObject aiTexts(JsonObject request) {
        String prompt = request.get("prompt").getAsString().trim();
        String headline = Character.toUpperCase(prompt.charAt(0)) + prompt.substring(1);
        JsonArray texts = new JsonArray();
        texts.add(headline);
        texts.add(headline + "!");
        texts.add("All about " + prompt + ".");
        JsonObject answer = new JsonObject();
        answer.add("texts", texts);
        return answer;
    }

    /**
     * As many pictures as the "count" of [request] asks, each of one plain colour (its
     * "color", #RRGGBB, else grey): a 1024 px square PNG and a 256 px thumbnail, kept in [files]
     * under ai/images/ and served at [baseUrl].
     */
    static JsonObject aiImages(JsonObject request, Map<String, byte[]> files, String baseUrl) throws IOException {
        int rgb = request.has("color") ? Integer.parseInt(request.get("color").getAsString().substring(1), 16) : 0x808080;
        JsonArray images = new JsonArray();
        for (int i = 0; i < request.get("count").getAsInt(); i++) {
            String name = "ai/images/" + UUID.randomUUID();
            files.put(name + ".png", plainPng(rgb, 1024));
            files.put(name + "-thumb.png", plainPng(rgb, 256));
            JsonObject image = new JsonObject();
            image.addProperty("url", baseUrl + name + ".png");
            image.addProperty("thumb_url", baseUrl + name + "-thumb.png");
            image.addProperty("width", 1024);
            image.addProperty("height", 1024);
            images.add(image);
        }
        JsonObject answer = new JsonObject();
        answer.add("images", images);
        return answer;
    }

    /** A [size] px square PNG all of colour [rgb]. */
    private static byte[] plainPng(int rgb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The targets that [connected] holds (those the user connected before) with those of [network]
     * for the user [userId] named [name] that it lacks: his profile there, and his page where the
     * network has pages.
     */
    static JsonArray networkTargets(JsonElement connected, String network, String userId, String name) {
        JsonArray targets = connected instanceof JsonArray ? connected.deepCopy().getAsJsonArray() : new JsonArray();
        String id = network.toLowerCase() + "-" + userId;
        for (boolean page : PAGE_NETWORKS.contains(network) ? new boolean[] {false, true} : new boolean[] {false}) {
            JsonObject target = new JsonObject();
            target.addProperty("id", page ? id + "-page" : id);
            target.addProperty("network", network);
            target.addProperty("account_name", page ? name + "'s page" : name);
            target.addProperty("is_page", page);
            if (!targets.contains(target)) targets.add(target);
        }
        return targets;
    }
}
